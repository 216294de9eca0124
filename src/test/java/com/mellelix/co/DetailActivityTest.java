package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.land.MovieGridLandFragment;
import com.mellelix.co.land.SeasonsLandFragment;
import com.mellelix.co.model.Season;
import com.mellelix.co.util.AppConfig;
import com.moddroid.primevideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import replacement.DownloadsHandler;

/** The detail screens, phone (DetailActivityMobile) and TV (DetailActivityLand). */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends AppTestBase {
    private static final String TV = "television";
    /**
     * Static, so all tests in the class share one temporary directory; configurePlayer explains
     * why.
     */
    private static Path storage;
    private TerraDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // The same token is sent by trakt() below, so the server files the favourites and history
        // under the user these queries read.
        prefs.putString(AppConfig.traktToken, "detail-token");
        // Marks the player check as done, so no player dialog opens. configurePlayer turns it off
        // again for the tests that want the dialog.
        prefs.putBoolean(AppConfig.isCheckInstallPlayer, true);
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** The screen for the title, once its details have built the tabs. */
    private <T extends Activity> T open(Class<T> screen, long id, int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // aa1 carries the title id as a long. aa3 carries the type: these tests pass 0 for the
        // movie 101 and 1 for the show 201.
        intent.putExtra("com.mellelix.co.commons.aa1", id);
        intent.putExtra("com.mellelix.co.commons.aa3", type);
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The tabs are built only once the details have loaded, so waiting for them means the
        // screen has its data.
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() > 0);
        return activity;
    }

    private static Intent started(final Activity activity) throws Exception {
        // peek leaves the intent queued, so the get below returns the same one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <F> F fragment(Activity activity, Class<F> type) {
        // The first fragment of the type wins; the error names the type that is missing.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The Trakt list (collection or history) of the token's user, as the server holds it. */
    private String trakt(String list, String type) throws Exception {
        // The replacement server serves api.trakt.tv as a path under base. Authorization selects
        // the user, matching the token set in setUp.
        Request request = new Request.Builder().url(base + "/api.trakt.tv/sync/" + list + "/" + type)
                .header("trakt-api-version", "2").header("trakt-api-key", "test")
                .header("Authorization", "Bearer detail-token").build();
        // A blocking call made off the looper; the body is the JSON list, "[]" when it is empty.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private static String tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        // Every title is followed by ';', so two tabs give "Overview;See Also;".
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(';');
        return titles.toString();
    }

    @Test
    public void movieOpensWithDetailsAndTabsOnPhone() throws Exception {
        final DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        assertEquals("Overview;See Also;", tabs(activity));
        assertEquals("The Quiet Harbour", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        View overview = fragment(activity, com.mellelix.co.mobile.OverviewFragment.class).getView();
        assertEquals("2019 • Drama • Romance", ((TextView) overview.findViewById(R.id.tvInfo)).getText().toString());
        assertEquals("7.1/10", ((TextView) overview.findViewById(R.id.tvImdb)).getText().toString());
    }

    @Test
    @Config(qualifiers = TV)
    public void showOpensOnItsSeasonsWithTheFirstSeasonsEpisodesOnTv() throws Exception {
        DetailActivityLand activity = open(DetailActivityLand.class, 201, 1);
        assertEquals("Overview;Season;See Also;", tabs(activity));
        // A show opens on page 1, its Season tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // The watched box is hidden for a show.
        assertEquals(View.GONE, activity.findViewById(R.id.cbWatched).getVisibility());
        final GridView seasons = fragment(activity, SeasonsLandFragment.class).getView().findViewById(R.id.grData);
        assertEquals(2, seasons.getAdapter().getCount());
        // Only the first season's episodes are expected to be requested.
        waitFor(() -> server.calls.stream().anyMatch(c -> c.path.equals("/3/tv/201/season/1")));
    }

    @Test
    public void starAddsAndRemovesTheFavouriteLocallyAndOnTrakt() throws Exception {
        DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        View star = activity.findViewById(R.id.imgStar);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        assertTrue(star.isActivated());
        assertTrue(db.isFavorite(101, 1));
        // The sync with Trakt runs in the background, so the server's list is polled rather than
        // read once.
        waitFor(() -> call(() -> trakt("collection", "movies").contains("\"tmdb\":101")));
        star.performClick();
        assertFalse(db.isFavorite(101, 1));
        // An exact match: the second tap must leave the collection empty, not just drop one entry.
        waitFor(() -> call(() -> trakt("collection", "movies").equals("[]")));
    }

    @Test
    @Config(qualifiers = TV)
    public void watchedBoxAddsAndRemovesHistoryLocallyAndOnTrakt() throws Exception {
        DetailActivityLand activity = open(DetailActivityLand.class, 101, 0);
        CheckBox watched = activity.findViewById(R.id.cbWatched);
        watched.performClick();
        assertTrue(db.isHistory(101));
        waitFor(() -> call(() -> trakt("history", "movies").contains("\"tmdb\":101")));
        watched.performClick();
        assertFalse(db.isHistory(101));
        waitFor(() -> call(() -> trakt("history", "movies").equals("[]")));
    }

    @Test
    public void playOpensTheLinksScreenWithTheTitleAndMarksItWatched() throws Exception {
        DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        activity.findViewById(R.id.fbPlay).performClick();
        Intent links = started(activity);
        assertEquals(LinkActivity.class.getName(), links.getComponent().getClassName());
        assertEquals(101, links.getLongExtra("com.mellelix.co.commons.aa1", 0));
        assertEquals("The Quiet Harbour", links.getStringExtra("com.mellelix.co.commons.aa2"));
        assertEquals("tt0000101", links.getStringExtra("com.mellelix.co.commons.aa7"));
        assertEquals("2019-05-10", links.getStringExtra("com.mellelix.co.commons.aa8"));
        // Play also ticks the watched box and records the history entry.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbWatched)).isChecked());
        assertTrue(db.isHistory(101));
        waitFor(() -> call(() -> trakt("history", "movies").contains("\"tmdb\":101")));
    }

    @Test
    public void trailerOnPhoneOpensTheTrailerScreenWhichHandsTheVideoToYoutube() throws Exception {
        DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        activity.findViewById(R.id.vTrailer).performClick();
        Intent trailer = started(activity);
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("yt101AAAAAA", trailer.getStringExtra(TrailerActivity.EXTRA_YOUTUBE_ID));
        TrailerActivity screen = Robolectric.buildActivity(TrailerActivity.class, trailer).setup().get();
        Intent youtube = started(screen);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=yt101AAAAAA", youtube.getDataString());
        // The trailer screen finishes once it has handed the video on.
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = TV)
    public void trailerOnTvOpensYoutube() throws Exception {
        DetailActivityLand activity = open(DetailActivityLand.class, 102, 0);
        fragment(activity, com.mellelix.co.land.OverviewLandFragment.class).getView().findViewById(R.id.btnPlaytrailer).performClick();
        Intent youtube = started(activity);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=yt102BBBBBB", youtube.getDataString());
    }

    @Test
    public void seeAlsoOnPhoneListsRelatedTitlesAndTapOpensOne() throws Exception {
        DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        final RecyclerView grid = fragment(activity, com.mellelix.co.mobile.MovieGridFragment.class).getView().findViewById(R.id.grData);
        // A view holder exists only after layout, so the wait covers both the item count and the
        // first holder.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = started(activity);
        assertEquals(DetailActivityMobile.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, detail.getLongExtra("com.mellelix.co.commons.aa1", 0));
    }

    @Test
    @Config(qualifiers = TV)
    public void seeAlsoOnTvListsRelatedTitlesAndTapOpensOne() throws Exception {
        DetailActivityLand activity = open(DetailActivityLand.class, 201, 1);
        final GridView grid = fragment(activity, MovieGridLandFragment.class).getView().findViewById(R.id.grData);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent detail = started(activity);
        assertEquals(DetailActivityLand.class.getName(), detail.getComponent().getClassName());
        assertEquals(202, detail.getLongExtra("com.mellelix.co.commons.aa1", 0));
        // The related title opens with type 1, as a show.
        assertEquals(1, detail.getIntExtra("com.mellelix.co.commons.aa3", 0));
    }

    @Test
    public void seasonsOnPhoneSwapAndTapOpensTheEpisodeScreen() throws Exception {
        DetailActivityMobile activity = open(DetailActivityMobile.class, 201, 1);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The swap button is checked on the Season page, which the line above selects.
        View swap = activity.findViewById(R.id.imgSwap);
        assertEquals(View.VISIBLE, swap.getVisibility());
        // Swapping reverses the order of the seasons, so Season 2 comes first.
        swap.performClick();
        final RecyclerView list = fragment(activity, com.mellelix.co.mobile.SeasonsFragment.class).getView().findViewById(R.id.rcData);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Season 2", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent episodes = started(activity);
        assertEquals(EpisodeMobileActivity.class.getName(), episodes.getComponent().getClassName());
        // ab4 is the tapped position and ab2 the seasons in their shown order; position 0 now
        // holds season 2.
        assertEquals(0, episodes.getIntExtra("com.mellelix.co.commons.ab4", -1));
        ArrayList<Season> seasons = episodes.getParcelableArrayListExtra("com.mellelix.co.commons.ab2");
        assertEquals(2, seasons.get(0).getNumber());
        assertEquals(201, episodes.getLongExtra("com.mellelix.co.commons.aa1", 0));
    }

    @Test
    @Config(qualifiers = TV)
    public void seasonsOnTvSwapAndTapOpensTheEpisodeScreen() throws Exception {
        DetailActivityLand activity = open(DetailActivityLand.class, 201, 1);
        activity.findViewById(R.id.imgSwap).performClick();
        GridView grid = fragment(activity, SeasonsLandFragment.class).getView().findViewById(R.id.grData);
        assertEquals(2, ((Season) grid.getAdapter().getItem(0)).getNumber());
        // After the swap, position 1 holds season 1.
        grid.performItemClick(null, 1, 1);
        Intent episodes = started(activity);
        assertEquals(EpisodeLandActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals(1, episodes.getIntExtra("com.mellelix.co.commons.ab4", -1));
        assertEquals("Harbour Lights", episodes.getStringExtra("com.mellelix.co.commons.aa2"));
    }

    private void configurePlayer(boolean installed) throws Exception {
        // as on a device, the external storage stays in one place (FileProvider keeps the roots it found first)
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // With the check not done, the first visit opens the player dialog.
        prefs.putBoolean(AppConfig.isCheckInstallPlayer, false);
        prefs.putBoolean("enable_install_player", true);
        prefs.putString("package_name_player", "com.example.player");
        // The player is downloaded from the replacement server's download host.
        prefs.putString("link_download_player", "https://" + DownloadsHandler.HOST + "/player/latest");
        if (installed) {
            // Registering the package makes the player count as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.player";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void firstVisitWithThePlayerInstalledSavesTheChosenDefaultPlayer() throws Exception {
        configurePlayer(true);
        open(DetailActivityMobile.class, 101, 0);
        // Item 1 picks the external player, which is stored as the default; the check is then
        // marked done.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(AppConfig.externalPlayer, prefs.getInt(AppConfig.defaultPlayerFilmplus, 0));
        assertTrue(prefs.getBoolean(AppConfig.isCheckInstallPlayer, false));
    }

    @Test
    public void firstVisitOnPhoneDownloadsThePlayerAndHandsItToTheInstaller() throws Exception {
        configurePlayer(false);
        DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = started(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file lies under Download in external storage, reached through the FileProvider
        // "external" root.
        assertEquals("content://com.mellelix.co.fileprovider/external/Download/oneplayer.apk", install.getDataString());
        // Without the read grant the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    @Config(qualifiers = TV)
    public void firstVisitOnTvDownloadsThePlayerAndHandsItToTheInstaller() throws Exception {
        configurePlayer(false);
        DetailActivityLand activity = open(DetailActivityLand.class, 101, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = started(activity);
        // On television the install intent uses ACTION_INSTALL_PACKAGE instead of VIEW with the
        // package-archive type.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.mellelix.co.fileprovider/external/Download/oneplayer.apk", install.getDataString());
    }

    @Test
    public void leavingCountsExitsAndStartsOverAfterTheFourth() throws Exception {
        // Starting at 4, the next exit wraps the count to 1 instead of going to 5.
        prefs.putInt("count_exit_detail", 4);
        DetailActivityMobile activity = open(DetailActivityMobile.class, 101, 0);
        activity.onBackPressed();
        assertEquals(1, prefs.getInt("count_exit_detail", 0));
        // The first back press already finishes the screen.
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(2, prefs.getInt("count_exit_detail", 0));
    }

    /**
     * Like a Supplier, but it may throw checked exceptions, as OkHttp calls do.
     */
    interface Check {
        boolean get() throws Exception;
    }

    private static boolean call(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            // Wrapped so the lambdas given to waitFor can call it; a failed request fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
