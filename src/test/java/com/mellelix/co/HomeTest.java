package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.fragment.HomeFragment;
import com.mellelix.co.model.Category;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.Movie;
import com.mellelix.co.react.ReactEventBus;
import com.mellelix.co.react.event.ReactEvent;
import com.mellelix.co.util.AppConfig;
import com.moddroid.primevideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** SplashActivity and the home screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Used in place of the inherited waitFor within this class. Each 20 ms poll first idles the
     * main looper so posted results are delivered, and it fails after 5 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Scans from the end for the newest call to the path, or null if none. It takes the list's
     * lock because the server adds to it as requests arrive.
     */
    private ReplacementServer.Call lastCall(String path) {
        synchronized (server.calls) {
            for (int i = server.calls.size() - 1; i >= 0; i--) {
                if (server.calls.get(i).path.equals(path)) return server.calls.get(i);
            }
        }
        return null;
    }

    private ReplacementServer.Call awaitCall(String path) throws InterruptedException {
        waitFor(() -> lastCall(path) != null);
        // This may be a newer call than the one that ended the wait.
        return lastCall(path);
    }

    private MainActivity startHome() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.grData);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return main;
    }

    /**
     * Selects the dialog item whose text equals item. It fails if none matches, so the label must
     * be exact.
     */
    private static void pick(int buttonId, MainActivity main, String item) {
        main.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        fail("no item " + item);
    }

    @Test
    public void launcherShowsSplashThenHomeGridOfCatalogueTitles() throws Exception {
        // The manifest's launcher entry must be the splash screen.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        // The app name is expected as the first child of the splash layout's root.
        TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(ctx.getString(R.string.app_name), name.getText().toString());

        // Home is built from the intent the splash started, following the real hand-off.
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        GridView grid = main.findViewById(R.id.grData);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // no default tab saved: TV shows, Discover
        assertNotNull(awaitCall("/3/discover/tv"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Movie movie = (Movie) grid.getAdapter().getItem(i);
            // TV entries carry their title in "name", and each grid title must match it.
            assertEquals(server.catalogue.byId(true, movie.getId()).get("name").getAsString(), movie.getTitle());
        }
        // The splash keeps static state and receivers that later tests would otherwise see.
        splash.destroy();
    }

    @Test
    public void launchExtrasAreKeptInStaticFields() {
        Intent detail = new Intent(ctx, SplashActivity.class)
                .putExtra("com.mellelix.co.commons.ac5", true)
                .putExtra("com.mellelix.co.commons.ac6", 2)
                .putExtra("com.mellelix.co.commons.ab7", true)
                .putExtra("com.mellelix.co.commons.aa1", 201L)
                .putExtra("com.mellelix.co.commons.aa3", "1")
                .putExtra("com.mellelix.co.commons.aa7", "Harbour Lights");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, detail).setup();
        assertTrue(SplashActivity.openedFromIntent);
        assertEquals(2, SplashActivity.startSeason);
        // No extra carries an episode, and startEpisode is still 1.
        assertEquals(1, SplashActivity.startEpisode);
        assertTrue(SplashActivity.autoPlay);
        assertEquals(201L, SplashActivity.movieId);
        assertEquals("1", SplashActivity.mediaType);
        assertEquals("Harbour Lights", SplashActivity.movieTitle);
        splash.destroy();
        // Destroying the splash clears the flag, so it lasts only while the splash lives.
        assertFalse(SplashActivity.openedFromIntent);

        Intent plain = new Intent(ctx, SplashActivity.class).putExtra("download", true)
                .putExtra("title", "Paper Moons").putExtra("content", "c").putExtra("url", "https://example.org/v.mp4")
                .putExtra("type", "movie").putExtra("id", "103").putExtra("year", "2021").putExtra("type_data", "0");
        splash = Robolectric.buildActivity(SplashActivity.class, plain).setup();
        assertTrue(SplashActivity.downloadRequested);
        assertEquals("Paper Moons", SplashActivity.title);
        assertEquals("https://example.org/v.mp4", SplashActivity.url);
        assertEquals("103", SplashActivity.id);
        assertEquals("2021", SplashActivity.year);
        assertEquals("0", SplashActivity.typeData);
        splash.destroy();
    }

    @Test
    public void installingTheSavedPlayerResetsTheDefaultPlayer() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // An unrelated package leaves the default player at 0. Only videoPlayerPackage sets it to
        // externalPlayer.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt(AppConfig.defaultPlayerFilmplus, 0));
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AppConfig.videoPlayerPackage)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConfig.externalPlayer, prefs.getInt(AppConfig.defaultPlayerFilmplus, 0));
        splash.destroy();
    }

    @Test
    public void postedReactEventsAreEmittedToJavaScriptWhileSplashLives() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // EMITTED is static and shared across tests. It is cleared after setup so that anything
        // sent during start is not counted.
        DeviceEventManagerModule.EMITTED.clear();
        // The event name and payload are joined with no separator: "awesome_getlink" plus the url.
        ReactEventBus.getInstance().post(new ReactEvent("awesome_getlinkhttps://example.org/1"));
        ReactEventBus.getInstance().post(new ReactEvent("awesome_cancelhttps://example.org/2"));
        assertEquals(Pair.create("awesome_getlink", (Object) "https://example.org/1"), DeviceEventManagerModule.EMITTED.get(0));
        assertEquals(Pair.create("awesome_cancel", (Object) "https://example.org/2"), DeviceEventManagerModule.EMITTED.get(1));
        splash.destroy();
        ReactEventBus.getInstance().post(new ReactEvent("awesome_cancelhttps://example.org/3"));
        // After destroy, posts are no longer emitted, so the count stays at 2.
        assertEquals(2, DeviceEventManagerModule.EMITTED.size());
    }

    @Test
    public void categoryYearAndModeReloadTheGridWithTheirRequest() throws Exception {
        // A favourite 103 and a watched 102 are seeded before start, so the movie cells' markers
        // can be checked.
        TerraDatabaseHelper database = new TerraDatabaseHelper(ctx);
        Favorites favorite = new Favorites();
        favorite.setTmdbId(103);
        favorite.setName("Paper Moons");
        favorite.setType(1);
        database.addFavorite(favorite);
        database.addHistory(102, "Iron Valley");
        MainActivity main = startHome();
        GridView grid = main.findViewById(R.id.grData);
        // The TV genre list must arrive before the category menu is opened.
        waitFor(() -> lastCall("/3/genre/tv/list") != null);
        // the TV menu offers the genres of shows, not those of movies only
        main.findViewById(R.id.btnCategory).performClick();
        ListAdapter genres = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        for (int i = 0; i < genres.getCount(); i++) assertNotEquals("Action", genres.getItem(i));
        ShadowDialog.getLatestDialog().dismiss();

        // Clearing first means awaitCall sees only the request from the next pick.
        server.calls.clear();
        pick(R.id.btnCategory, main, "Drama");
        ReplacementServer.Call call = awaitCall("/3/discover/tv");
        // Drama is sent as genre 18. The word-boundary match accepts 18 in genre_ids but not 118
        // or 180.
        assertEquals("18", call.query("with_genres"));
        waitFor(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            long id = ((Movie) grid.getAdapter().getItem(i)).getId();
            assertTrue(server.catalogue.byId(true, id).getAsJsonArray("genre_ids").toString().matches(".*\\b18\\b.*"));
        }
        assertEquals(18, prefs.getInt(AppConfig.tvCategoryId, 0));

        server.calls.clear();
        pick(R.id.btnYear, main, "2021");
        call = awaitCall("/3/discover/tv");
        // Picking a year keeps the genre already chosen.
        assertEquals("2021", call.query("first_air_date_year"));
        assertEquals("18", call.query("with_genres"));

        server.calls.clear();
        main.findViewById(R.id.btnMode).performClick();
        // Switching mode to movies drops the TV genre but keeps the year, under the movie
        // parameter name.
        call = awaitCall("/3/discover/movie");
        assertEquals("2021", call.query("primary_release_year"));
        assertEquals(null, call.query("with_genres"));
        waitFor(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Movie movie = (Movie) grid.getAdapter().getItem(i);
            assertEquals("2021", server.catalogue.byId(false, movie.getId()).get("year").getAsString());
            // A fresh cell is built for each title so its markers reflect the seeded database.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(movie.getId() == 103, cell.findViewById(R.id.tvFavorite).getVisibility() == View.VISIBLE);
            assertEquals(movie.getId() == 102, cell.findViewById(R.id.tvWatched).getVisibility() == View.VISIBLE);
        }
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void homeFragmentRoutesEachCategoryToItsList() throws Exception {
        // With this set to 1, home opens on movies, so the first requests go to /3/discover/movie.
        prefs.putInt(AppConfig.defaultTabNewOne, 1);
        MainActivity main = startHome();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        // each page fits on the screen, so its end is in view and the next page follows, until
        // one comes back empty (catalogue: 5 movies, 3 a page)
        GridView grid = main.findViewById(R.id.grData);
        // Five movies at three a page: page 1 gives 3, page 2 gives 2, and page 3 comes back
        // empty.
        waitFor(() -> grid.getAdapter().getCount() == 5 && "3".equals(lastCall("/3/discover/movie").query("page")));
        // The pause and idle give any further request time to arrive, so the count of 3 shows
        // paging stopped after the empty page.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.calls.stream().filter(c -> c.path.equals("/3/discover/movie")).count());
        // 35 is a genre id sent as with_genres to discover; 7001, marked as config, is fetched as
        // a list.
        int[] ids = {AppConfig.categoryDiscover, AppConfig.categoryDefault, AppConfig.categoryPopular, AppConfig.categoryTopRated, AppConfig.categoryNowPlaying, 35, 7001};
        String[] paths = {"/3/discover/movie", "/3/trending/movie/week", "/3/movie/popular", "/3/movie/top_rated",
                "/3/movie/now_playing", "/3/discover/movie", "/4/list/7001"};
        for (int i = 0; i < ids.length; i++) {
            server.calls.clear();
            Category category = new Category(ids[i], "c");
            category.setConfig(ids[i] == 7001);
            home.setCategory(category);
            // Paging is reset before each load so page 1 is requested again.
            home.resetPaging();
            home.loadMovies();
            ReplacementServer.Call call = awaitCall(paths[i]);
            assertEquals(ids[i] == 35 ? "35" : null, call.query("with_genres"));
        }
        // In mode 1, now playing is fetched from TV airing today.
        home.setMode(1);
        home.setCategory(new Category(AppConfig.categoryNowPlaying, "c"));
        home.resetPaging();
        home.loadMovies();
        assertNotNull(awaitCall("/3/tv/airing_today"));
    }

    @Test
    public void aReloadDropsThePageStillLoadingAndARecreatedViewKeepsItsTitles() throws Exception {
        MainActivity main = startHome();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        // picking a category twice in a row: the first pick's page is still loading
        server.calls.clear();
        // The second reset and load begin while the first page is still in flight.
        for (int i = 0; i < 2; i++) {
            home.resetPaging();
            home.loadMovies();
        }
        waitFor(() -> lastCall("/3/discover/tv") != null && "2".equals(lastCall("/3/discover/tv").query("page")));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid holds 2 titles, with the dropped load's page not added on top.
        assertEquals(2, ((GridView) main.findViewById(R.id.grData)).getAdapter().getCount());

        server.calls.clear();
        // Detach and attach rebuild the fragment's view. It must reuse its titles without a new
        // request and with the spinner hidden.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        Thread.sleep(300);
        assertEquals(null, lastCall("/3/discover/tv"));
        assertEquals(2, ((GridView) main.findViewById(R.id.grData)).getAdapter().getCount());
        assertEquals(View.GONE, home.getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void tappingATitleOpensItsPhoneDetailScreen() throws Exception {
        MainActivity main = startHome();
        GridView grid = main.findViewById(R.id.grData);
        Movie movie = (Movie) grid.getAdapter().getItem(1);
        // Position 1 is used so the tapped item's own id is checked, not the first item's.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivityMobile.class.getName(), detail.getComponent().getClassName());
        assertEquals(movie.getId(), detail.getLongExtra("com.mellelix.co.commons.aa1", -1));
        // Home opens on TV shows here, and the detail screen gets 1 under this extra.
        assertEquals(1, detail.getIntExtra("com.mellelix.co.commons.aa3", -1));
    }

    @Test
    @Config(qualifiers = "television")
    public void tappingATitleOnTvOpensTheLandDetailScreen() throws Exception {
        MainActivity main = startHome();
        GridView grid = main.findViewById(R.id.grData);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivityLand.class.getName(), detail.getComponent().getClassName());
        assertEquals(((Movie) grid.getAdapter().getItem(0)).getId(), detail.getLongExtra("com.mellelix.co.commons.aa1", -1));
    }

    @Test
    public void homeButtonsOpenTheOtherScreens() throws Exception {
        // No wait for the grid, since only the buttons are checked. Each click's started screen is
        // read back in the same order as buttons.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnSearch, R.id.btnFavorite, R.id.btnSetting, R.id.btnDownload, R.id.btnDownloadList};
        String[] screens = {"com.mellelix.co.SearchActivity", "com.mellelix.co.FavoriteActivity", "com.mellelix.co.SettingActivity",
                "com.mellelix.co.download_manager.download.ui.DownloadActivity",
                "com.mellelix.co.download_manager.download.ui.DownloadListActivity"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
