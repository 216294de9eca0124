package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mellelix.co.model.Cookie;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Link;
import com.mellelix.co.model.Season;
import com.mellelix.co.scrape.MovieScraper;
import com.mellelix.co.scrape2.MediaItem;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.moddroid.primevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import replacement.ReplacementServer;

/** Every scraper lists its links for a movie and an episode; a tap resolves and plays. */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest extends AppTestBase {
    /**
     * The host labels a movie must list. The waits use containsAll, so extra or repeated hosts do
     * not fail a test.
     */
    private static final List<String> MOVIE_HOSTS = Arrays.asList("Fplay - vidsrc", "Fplay - gdrive", "Fplay - Mixdrop",
            "Fplay - Sbp", "Fplay - 123movie", "Wed - Vip", "Wed - Fembed", "Wed - Sbp", "Mixdrop", "Streamtape",
            "Cld - Stream", "Mrd - jawcloud", "Mrd - vidlox");
    /**
     * Hosts whose scrapers need a stored site cookie. They are kept apart so a test can wait on
     * these alone.
     */
    private static final List<String> COOKIE_HOSTS = Arrays.asList("Cov - vidlox", "Cov - userload", "Cov - mixdrop",
            "Sie - Vidnext", "Sie - Terra", "Sie - GG");

    /** The sites' cookies, stored beforehand. */
    private void storeCookies() {
        // Each site is keyed by its address exactly as written, one with a trailing slash and one
        // without. The lookups below use the same strings.
        for (String domain : new String[]{"https://crocovid.com/", "https://ww3.series9.ac"}) {
            JsonObject cookie = new JsonObject();
            cookie.addProperty("domain", domain);
            cookie.addProperty("cookie", "cf_clearance=ok");
            cookie.addProperty("useragent", "Mozilla/5.0");
            AppUtils.saveCookie(prefs, cookie, domain);
        }
    }

    /** The extras the detail and episode screens pass, for a catalogue title (episode > 0: that episode of season 1). */
    private Intent linksOf(JsonObject title, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class);
        // Movies carry "title" and shows carry "name". With neither present, getAsString is called
        // on null and throws.
        intent.putExtra("com.mellelix.co.commons.aa2", (title.has("title") ? title.get("title") : title.get("name")).getAsString());
        intent.putExtra("com.mellelix.co.commons.aa7", title.get("imdb_id").getAsString());
        intent.putExtra("com.mellelix.co.commons.aa4", "http://image.tmdb.org/t/p/w342" + title.get("poster_path").getAsString());
        // Only the year is known, so January 1 fills the date: year 2019 gives "2019-01-01".
        intent.putExtra("com.mellelix.co.commons.aa8", title.get("year").getAsString() + "-01-01");
        // 1 marks a show and 0 a movie. The season and episode extras are added only for a show.
        intent.putExtra("com.mellelix.co.commons.aa3", episode > 0 ? 1 : 0);
        if (episode > 0) {
            Season season = new Season();
            season.setNumber(1);
            Episode ep = new Episode();
            ep.setEpisode_number(episode);
            intent.putExtra("com.mellelix.co.commons.ab8", season);
            intent.putExtra("com.mellelix.co.commons.ab6", ep);
        }
        return intent;
    }

    private LinkActivity open(JsonObject title, int episode) {
        // setup() runs create through resume, so the scrapers have started before this returns.
        return Robolectric.buildActivity(LinkActivity.class, linksOf(title, episode)).setup().get();
    }

    private static List<Link> links(LinkActivity activity) {
        ListView list = activity.findViewById(R.id.listLinks);
        List<Link> links = new ArrayList<>();
        // Reads the adapter, not the visible rows, so links scrolled out of view still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) links.add((Link) list.getAdapter().getItem(i));
        return links;
    }

    private static List<String> hosts(LinkActivity activity) {
        List<String> hosts = new ArrayList<>();
        for (Link link : links(activity)) hosts.add(link.getHost());
        return hosts;
    }

    private boolean requested(String host, String pathPart) {
        // The server threads add to this list while the test reads it. Iterating a synchronized
        // list needs its lock, or a concurrent add throws ConcurrentModificationException.
        synchronized (server.calls) {
            for (ReplacementServer.Call call : server.calls) {
                if (call.host.equals(host) && call.path.contains(pathPart)) return true;
            }
        }
        return false;
    }

    /** Taps the link whose URL holds urlPart and picks "Play"; returns the player intent. */
    private Intent play(LinkActivity activity, String urlPart) throws InterruptedException {
        // Links arrive asynchronously. Without this wait, the loop may find nothing to click.
        waitFor(() -> links(activity).stream().anyMatch(l -> l.getUrl().contains(urlPart)));
        ListView list = activity.findViewById(R.id.listLinks);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every matching row is clicked, not only the first. Only the latest dialog is used
            // below.
            if (((Link) list.getAdapter().getItem(i)).getUrl().contains(urlPart)) list.performItemClick(null, i, i);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Resolving may fetch pages first, so the player start is awaited rather than read at
        // once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a second call sees the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first request to host whose path holds pathPart, or null. */
    private ReplacementServer.Call call(String host, String pathPart) {
        synchronized (server.calls) {
            for (ReplacementServer.Call call : server.calls) {
                if (call.host.equals(host) && call.path.contains(pathPart)) return call;
            }
        }
        return null;
    }

    /** A scraper's query: the first episode of a season (season > 0) or a movie of 2019. */
    private static EpisodeInfo query(String title, int season) {
        EpisodeInfo info = new EpisodeInfo();
        info.setTitle(title);
        info.setYear("2019");
        // 1 is a show and 0 a movie, as with the extra set in linksOf.
        info.setType(season > 0 ? 1 : 0);
        info.setSeason(season);
        // Always episode 1. A season of 10 therefore asks for season 10, episode 1.
        info.setEpisode(1);
        return info;
    }

    /** Records each listener call (the link's host, or "list"), marked when it came off the main thread. */
    private static class Recorder implements com.mellelix.co.links2.LinkListener, com.mellelix.co.resolve.LinkListener {
        /**
         * Scrapers call back from several threads. The synchronized list keeps concurrent adds
         * from being lost.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        private void record(String call) {
            // The thread mark is kept in the string, so one contains check on the list's text
            // finds any call made off the main thread.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main thread");
        }

        @Override
        public void onListLoaded(ArrayList<MediaItem> result) {
            record("list");
        }

        @Override
        public void onLinkFound(Link link) {
            record(link.getHost());
        }
    }

    /** The visit to a site's root page, or null. */
    private ReplacementServer.Call rootVisit(String host) {
        synchronized (server.calls) {
            for (ReplacementServer.Call call : server.calls) {
                // Matches "/" exactly, so search or page requests to the same host do not count as
                // the root visit.
                if (call.host.equals(host) && call.path.equals("/")) return call;
            }
        }
        return null;
    }

    @Test
    public void movieListsTheLinksOfEveryScraper() throws Exception {
        LinkActivity activity = open(server.catalogue.byId(false, 101), 0);
        waitFor(() -> hosts(activity).containsAll(MOVIE_HOSTS) && hosts(activity).containsAll(COOKIE_HOSTS));
        assertTrue(requested("www.primewire.li", "/movie/"));
        // the playlist address ends where the page's line goes on
        for (Link link : links(activity)) {
            // The link must end at the playlist file name. Anything after it on the page's line
            // must be cut off.
            if (link.getHost().endsWith(" - Sbp")) assertTrue(link.getUrl(), link.getUrl().endsWith("/index-v1-a1.m3u8"));
        }
        // the cookie each site set on the first visit is stored with the user agent that visit sent
        for (String[] site : new String[][]{{"crocovid.com", "https://crocovid.com/"}, {"ww3.series9.ac", "https://ww3.series9.ac"}}) {
            Cookie cookie = AppUtils.getCookie(prefs, site[1]);
            assertTrue(cookie.getCookie().startsWith("cf_clearance="));
            // The saved agent must equal the one the root visit sent, since the cookie was issued
            // to that agent.
            assertEquals(rootVisit(site[0]).request.getHeader("User-Agent"), cookie.getUserAgent());
        }
    }

    @Test
    public void episodeListsTheLinksOfEveryScraperOnce() throws Exception {
        LinkActivity activity = open(server.catalogue.byId(true, 201), 2);
        assertEquals("Harbour Lights - S1E2", ((android.widget.TextView) activity.findViewById(R.id.tvLinkTitle)).getText().toString());
        waitFor(() -> hosts(activity).containsAll(MOVIE_HOSTS) && hosts(activity).containsAll(COOKIE_HOSTS)
                && hosts(activity).containsAll(Arrays.asList("vidoza", "mixdrop")));
        // The sleep and idle let late duplicate links arrive and be posted before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // the series9 player page holds two sources: each is listed once
        assertEquals(2, Collections.frequency(hosts(activity), "Sie - Terra"));
        assertTrue(links(activity).stream().anyMatch(l -> l.getUrl().equals("https://v2.vidsrc.me/stream/tt0000201-1-2/1080.mp4")));
    }

    @Test
    public void storedCookiesAreUsedAsTheyAre() throws Exception {
        storeCookies();
        LinkActivity activity = open(server.catalogue.byId(false, 101), 0);
        waitFor(() -> hosts(activity).containsAll(COOKIE_HOSTS));
        // With cookies already stored, neither site's root page is visited to get new ones.
        assertNull(rootVisit("crocovid.com"));
        assertNull(rootVisit("ww3.series9.ac"));
        synchronized (server.calls) {
            for (ReplacementServer.Call call : server.calls) {
                if (call.host.equals("crocovid.com")) assertEquals("cf_clearance=ok", call.request.getHeader("Cookie"));
            }
        }
    }

    @Test
    public void directLinkPlaysInTheDefaultPlayer() throws Exception {
        // With the external player as default, the intent names AppConfig.videoPlayerPackage.
        prefs.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.externalPlayer);
        Intent player = play(open(server.catalogue.byId(false, 101), 0), "v2.vidsrc.me/stream/");
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://v2.vidsrc.me/stream/tt0000101/1080.mp4", player.getDataString());
        assertEquals(AppConfig.videoPlayerPackage, player.getPackage());
    }

    @Test
    public void getVideoLinkIsFollowedToTheVideo() throws Exception {
        Intent player = play(open(server.catalogue.byId(false, 101), 0), "get_video");
        assertEquals("https://vidembed.net/video/tt0000101/720.mp4", player.getDataString());
        // No default player is set in this test, so the intent names no package.
        assertNull(player.getPackage());
    }

    @Test
    public void hostPageIsResolvedOnTap() throws Exception {
        Intent player = play(open(server.catalogue.byId(true, 201), 2), "vidoza.net/embed-");
        assertEquals("https://str.vidoza.net/tt0000201-1-2/v.mp4", player.getDataString());
    }

    @Test
    public void unknownTitleListsNothingAndShowsNoError() throws Exception {
        JsonObject unknown = server.catalogue.byId(false, 101).deepCopy();
        unknown.addProperty("title", "No Such Film");
        unknown.addProperty("imdb_id", "tt0009999");
        LinkActivity activity = open(unknown, 0);
        // Waits until each search-based scraper has asked its site, so the empty list below is
        // final and not merely not yet filled.
        waitFor(() -> requested("fsapi.xyz", "/movie/") && requested("watchserieshd.co", "/film/")
                && requested("crocovid.com", "/search/") && requested("5movies.cloud", "/movie/search/")
                && requested("miradetodo.co", "/"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(links(activity).isEmpty());
        // A title no site has is not an error: no toast and no dialog are shown.
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingCancelsTheScrapers() throws Exception {
        // every scheduled request waits until the screen is left
        CountDownLatch left = new CountDownLatch(1);
        // Every task Rx schedules blocks on the latch until the activity is destroyed. Any request
        // that destroy did not cancel would run after countDown.
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            try {
                left.await();
            } catch (InterruptedException cancelled) {
                // a disposed request is interrupted: it then finds itself disposed
            }
            task.run();
        });
        try {
            // Created but never resumed, then destroyed. Destroy must dispose whatever the
            // scrapers scheduled.
            Robolectric.buildActivity(LinkActivity.class, linksOf(server.catalogue.byId(false, 101), 0)).create().destroy();
            left.countDown();
        } finally {
            // Reset in finally, so the blocking handler cannot carry into later tests.
            RxJavaPlugins.reset();
        }
        // Gives the released tasks time to run. A request that outlived destroy would reach the
        // server here.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void titleIsSearchedWhole() throws Exception {
        JsonObject title = server.catalogue.byId(false, 101).deepCopy();
        // "&" and "#" would split a query or start a fragment if sent unencoded. Each site must
        // receive the whole title.
        title.addProperty("title", "Tom & Jerry #2");
        open(title, 0);
        waitFor(() -> requested("crocovid.com", "/search/") && requested("5movies.cloud", "/movie/search/") && requested("miradetodo.co", "/"));
        // This site's query has the year appended: "Tom & Jerry #2" becomes "Tom & Jerry #2 2019".
        assertEquals("Tom & Jerry #2 2019", call("crocovid.com", "/search/").query("query"));
        assertEquals("/movie/search/Tom & Jerry #2", call("5movies.cloud", "/movie/search/").path);
        assertEquals("Tom & Jerry #2", call("miradetodo.co", "/").query("s"));
    }

    @Test
    public void seasonTenIsNotTakenForSeasonOne() throws Exception {
        // Season 10 must not match a season-1 entry, so no episode list may be requested.
        MovieScraper scraper = new MovieScraper(query("Harbour Lights", 10));
        scraper.setListener(new Recorder());
        scraper.search();
        waitFor(() -> requested("5movies.cloud", "/movie/search/"));
        // The first sleep lets the search answer arrive, the idle runs what it posted, and the
        // second sleep lets any follow-up request go out.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertFalse(requested("5movies.cloud", "/ajax/movie_episodes/"));
    }

    @Test
    public void wedAndSieReportOnTheMainThreadAndWedAlwaysAnswersItsList() throws Exception {
        storeCookies();
        Recorder recorder = new Recorder();
        // a movie, a season whose page lists no servers, a title the site does not have
        for (EpisodeInfo info : new EpisodeInfo[]{query("The Quiet Harbour", 0), query("Harbour Lights", 3), query("No Such Film", 0)}) {
            com.mellelix.co.links2.LinkScraper wed = new com.mellelix.co.links2.LinkScraper(info);
            wed.setListener(recorder);
            wed.loadEpisodes();
        }
        com.mellelix.co.resolve.LinkScraper sie = new com.mellelix.co.resolve.LinkScraper();
        sie.setListener(recorder);
        sie.loadMovieLinks(query("The Quiet Harbour", 0), RuntimeEnvironment.getApplication());
        waitFor(() -> Collections.frequency(recorder.calls, "list") == 3
                && recorder.calls.containsAll(Arrays.asList("Wed - Vip", "Wed - Fembed", "Wed - Sbp", "Sie - Fembed")));
        // The list's text is the failure message, so a failure shows which call came off the main
        // thread.
        assertFalse(recorder.calls.toString(), recorder.calls.toString().contains("off the main thread"));
    }

    @Test
    public void wedCancelStopsEveryServersRequest() throws Exception {
        // once the page is read, the servers' requests wait until the scraper is cancelled
        AtomicBoolean hold = new AtomicBoolean();
        CountDownLatch cancelled = new CountDownLatch(1);
        // Only tasks scheduled from the main thread after hold is set are held. The page request
        // is scheduled before that, so it runs.
        RxJavaPlugins.setScheduleHandler(task -> !hold.get() || Looper.myLooper() != Looper.getMainLooper() ? task : () -> {
            try {
                cancelled.await();
            } catch (InterruptedException disposed) {
                // a disposed request is interrupted: it then finds itself disposed
            }
            task.run();
        });
        try {
            Recorder recorder = new Recorder();
            com.mellelix.co.links2.LinkScraper wed = new com.mellelix.co.links2.LinkScraper(query("The Quiet Harbour", 0));
            wed.setListener(recorder);
            wed.loadEpisodes();
            hold.set(true);
            waitFor(() -> recorder.calls.contains("list"));
            // Cancel comes before the release, so the held tasks find themselves disposed when
            // they run.
            wed.cancel();
            cancelled.countDown();
        } finally {
            RxJavaPlugins.reset();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A server request that outlived cancel would have reached load.php during the sleep.
        assertFalse(requested("watchserieshd.co", "/load.php"));
    }
}
