package com.mellelix.co.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.mellelix.co.AppTestBase;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.TestObserver;

/** ApiClient reaching the replacement server through the server-URL setting; RetryPolicy's limit. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends AppTestBase {
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void discoverPageComesBackParsedIntoTheCataloguesTitles() {
        // blockingFirst waits for the test server's reply.
        JsonElement page = ApiRequests.discoverTmdb(context, 1, "2021", "movie").blockingFirst();
        ArrayList<Movie> movies = ResponseParser.parseFilteredMovies(false, page, 0, new TerraDatabaseHelper(context));
        List<String> titles = new ArrayList<>();
        for (Movie movie : movies) titles.add(movie.getTitle());
        assertEquals(Arrays.asList("Iron Valley", "Paper Moons"), titles);
        // The request reaches the replacement server with the original host as the first path
        // segment.
        assertEquals("/api.themoviedb.org/3/discover/movie", server.calls.get(0).url.encodedPath());
    }

    @Test
    public void rewriteMovesTheHostIntoThePathOnlyWhenTheSettingIsSet() {
        // With the server-URL setting as the test base leaves it, the result is base plus the
        // original host and path, with the query kept.
        assertEquals(base + "/api.trakt.tv/sync/collection/movies?a=1", ApiClient.rewrite("https://api.trakt.tv/sync/collection/movies?a=1"));
        // An empty setting leaves URLs unchanged.
        PreferenceStore.getInstance(context).putString(AppConfig.serverUrl, "");
        assertEquals("https://api.trakt.tv/x?a=1", ApiClient.rewrite("https://api.trakt.tv/x?a=1"));
    }

    @Test
    public void embedSourceOfAMovieAsksForTheMovieEmbed() throws InterruptedException {
        // await blocks until the request completes, so the recorded call is there to read.
        ApiRequests.getEmbedSource("https://embed.example.net/", "7", "", "0").test().await();
        assertTrue(server.calls.get(0).body, server.calls.get(0).body.contains("action=getMovieEmb"));
    }

    @Test
    public void retryPolicyResubscribesUpToItsLimitThenGivesUp() throws InterruptedException {
        final AtomicInteger subscriptions = new AtomicInteger();
        final IOException failure = new IOException("down");
        Observable<String> failing = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() {
                // Fails while the count is below 3: subscriptions 1 and 2 fail, and 3 emits "up".
                return subscriptions.incrementAndGet() < 3 ? Observable.<String>error(failure) : Observable.just("up");
            }
        });
        // RetryPolicy(2, ...) allows two retries, so three subscriptions are enough to reach "up".
        TestObserver<String> recovered = failing.retryWhen(new RetryPolicy(2, 10)).test();
        recovered.await();
        recovered.assertValue("up");

        // From -10 the counts run -9, -8, -7, all below 3, so every attempt fails. After two
        // retries the error passes through and the counter stops at -7.
        subscriptions.set(-10);
        TestObserver<String> gaveUp = failing.retryWhen(new RetryPolicy(2, 10)).test();
        gaveUp.await();
        gaveUp.assertError(failure);
        assertTrue(subscriptions.get() == -7);
    }
}
