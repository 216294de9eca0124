package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.Episode;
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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The episode screens, phone (EpisodeMobileActivity) and TV (EpisodeLandActivity). */
@RunWith(RobolectricTestRunner.class)
public class EpisodeActivityTest extends AppTestBase {
    /**
     * Id of the show passed to the screens; seeded history, database checks and the links extras
     * must all use this same value.
     */
    private static final long SHOW = 201;
    private TerraDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // The token is stored before any screen starts, and traktHistory sends the same bearer
        // value, so both read one Trakt user's history.
        prefs.putString(AppConfig.traktToken, "episode-token");
        // Used to seed watched episodes and to read back what the screens write when the box is
        // ticked or Play is pressed.
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** The screen on the season at index of seasons 1-3 (the server has episodes for 1 and 2). */
    private <T extends Activity> T start(Class<T> screen, int index) {
        // Seasons carry only their numbers; episodes come from the server. Season 3 has none
        // there, which playWithoutEpisodesOpensLinksForTheSeason relies on.
        ArrayList<Season> seasons = new ArrayList<>();
        for (int n = 1; n <= 3; n++) {
            Season season = new Season();
            season.setNumber(n);
            seasons.add(season);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("com.mellelix.co.commons.ab2", seasons);
        // This extra is an index into the list, not a season number: 0 is season 1 and 2 is season
        // 3.
        intent.putExtra("com.mellelix.co.commons.ab4", index);
        intent.putExtra("com.mellelix.co.commons.aa1", SHOW);
        intent.putExtra("com.mellelix.co.commons.aa2", "Harbour Lights");
        // Tabs are built after setup returns, once the episodes arrive, so callers that need them
        // go through open.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen on season 1, once its episode tabs are built. */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        final T activity = start(screen, 0);
        // Waiting for the exact titles rather than a tab count means all three season-1 episodes
        // have loaded.
        waitFor(() -> tabs(activity).equals("1x01;1x02;1x03;"));
        return activity;
    }

    /**
     * Each title is followed by ';', so three tabs give "1x01;1x02;1x03;" and no tabs give an
     * empty string.
     */
    private static String tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(';');
        return titles.toString();
    }

    private static int tabColour(Activity activity, int tab) {
        // The TabLayout's first child holds the tab views in order. The cast fails if a tab's
        // background is not a plain colour.
        View view = ((ViewGroup) ((TabLayout) activity.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(tab);
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int page(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** The episodes of the show in the Trakt history of the token's user, as the server holds it. */
    private String traktHistory() {
        Request request = new Request.Builder().url(base + "/api.trakt.tv/sync/history/shows")
                .header("trakt-api-version", "2").header("trakt-api-key", "test")
                .header("Authorization", "Bearer episode-token").build();
        try {
            return new OkHttpClient().newCall(request).execute().body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void opensWithOneTabPerEpisodeColouredByWatchedState(Class<? extends Activity> screen) throws Exception {
        // Only 1x01 is watched, so tab 0 gets the active colour and tab 1 has colour 0.
        db.addHistoryEpisode(SHOW, "Harbour Lights", "tv", 1, 1);
        Activity activity = open(screen);
        int watched = activity.getResources().getColor(R.color.active_episode);
        assertEquals(watched, tabColour(activity, 0));
        assertEquals(0, tabColour(activity, 1));
        assertTrue(((CheckBox) activity.findViewById(R.id.cbWatched)).isChecked());
        assertEquals("Season 1", ((TextView) activity.findViewById(R.id.tvSeason)).getText().toString());
        TextView name = ((ViewPager) activity.findViewById(R.id.viewpager)).findViewById(R.id.tvNameEpisode);
        assertEquals("Low Tide", name.getText().toString());
    }

    private void watchedBoxWritesDatabaseAndTraktHistory(Class<? extends Activity> screen) throws Exception {
        Activity activity = open(screen);
        CheckBox watched = activity.findViewById(R.id.cbWatched);
        assertFalse(watched.isChecked());
        // The database is written at once and the pager moves on to page 1. The Trakt push runs in
        // the background, hence the waitFor.
        watched.performClick();
        assertTrue(db.isHistoryEpisode(SHOW, 1, 1));
        assertEquals(1, page(activity));
        // This matches the server's compact JSON for season 1, episode 1; added spaces or
        // reordered fields would break it.
        waitFor(() -> traktHistory().contains("\"season\":1,\"number\":1"));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertTrue(watched.isChecked());
        watched.performClick();
        assertFalse(db.isHistoryEpisode(SHOW, 1, 1));
        // "[]" holds only because this test's Trakt history had no other episodes.
        waitFor(() -> traktHistory().equals("[]"));
    }

    private void playOpensLinksForTheEpisodeAndMarksItWatched(Class<? extends Activity> screen) throws Exception {
        Activity activity = open(screen);
        activity.findViewById(R.id.fbPlay).performClick();
        // Recorded right after Play so the later re-tick can be compared against the same colour.
        int played = tabColour(activity, 0);
        Intent links = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), links.getComponent().getClassName());
        assertEquals(SHOW, links.getLongExtra("com.mellelix.co.commons.aa1", 0));
        assertEquals("Harbour Lights", links.getStringExtra("com.mellelix.co.commons.aa2"));
        assertEquals(1, ((Season) links.getParcelableExtra("com.mellelix.co.commons.ab8")).getNumber());
        assertEquals(1, ((Episode) links.getParcelableExtra("com.mellelix.co.commons.ab6")).getEpisode_number());
        // All three season-1 episodes are passed on, not just the one played.
        assertEquals(3, links.getParcelableArrayListExtra("com.mellelix.co.commons.ab3").size());
        assertEquals(1, links.getIntExtra("com.mellelix.co.commons.aa3", 0));
        assertTrue(db.isHistoryEpisode(SHOW, 1, 1));
        waitFor(() -> traktHistory().contains("\"season\":1,\"number\":1"));
        // unticking after Play removes the episode again
        CheckBox watched = activity.findViewById(R.id.cbWatched);
        watched.performClick();
        assertFalse(watched.isChecked());
        assertFalse(db.isHistoryEpisode(SHOW, 1, 1));
        // Unlike the tick at page 0, unticking leaves the pager where it is.
        assertEquals(0, page(activity));
        // ticking it again colours the tab as Play did
        watched.performClick();
        assertEquals(played, tabColour(activity, 0));
    }

    private void playWithoutEpisodesOpensLinksForTheSeason(Class<? extends Activity> screen) throws Exception {
        // Season 3 has no episodes, so there are no tabs to wait for.
        Activity activity = start(screen, 2);
        activity.findViewById(R.id.fbPlay).performClick();
        Intent links = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, ((Season) links.getParcelableExtra("com.mellelix.co.commons.ab8")).getNumber());
        // With no episode, the episode extra is left out entirely and nothing is marked watched.
        assertFalse(links.hasExtra("com.mellelix.co.commons.ab6"));
        assertFalse(((CheckBox) activity.findViewById(R.id.cbWatched)).isChecked());
    }

    private void seasonMenuLoadsAnotherSeasonAndSwapJumps(Class<? extends Activity> screen, int opener) throws Exception {
        // 2x01 is watched and 2x02 is not, so the box flips when swap changes page.
        db.addHistoryEpisode(SHOW, "Harbour Lights", "tv", 2, 1);
        final Activity activity = open(screen);
        activity.findViewById(opener).performClick();
        PopupMenu popup = null;
        // The popup is private, so it is found by type. With several PopupMenu fields the last one
        // wins; with none, popup stays null.
        for (Field field : screen.getDeclaredFields()) {
            if (field.getType() == PopupMenu.class) {
                field.setAccessible(true);
                popup = (PopupMenu) field.get(activity);
            }
        }
        // Season items follow list order from index 0.
        assertEquals("Season 2", popup.getMenu().getItem(1).getTitle().toString());
        // an item inflated after the seasons, as popup_main's would be, picks no season
        popup.getMenuInflater().inflate(R.menu.popup_sort, popup.getMenu());
        popup.getMenu().performIdentifierAction(R.id.nameAscending, 0);
        // Identifier 1 is the item titled "Season 2". The sort item picked just before must not
        // change the season.
        popup.getMenu().performIdentifierAction(1, 0);
        waitFor(() -> tabs(activity).equals("2x01;2x02;"));
        assertEquals("Season 2", ((TextView) activity.findViewById(R.id.tvSeason)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbWatched)).isChecked());
        // With two episodes, swap goes from page 0 to 1 and back again.
        activity.findViewById(R.id.imgSwap).performClick();
        assertEquals(1, page(activity));
        assertFalse(((CheckBox) activity.findViewById(R.id.cbWatched)).isChecked());
        activity.findViewById(R.id.imgSwap).performClick();
        assertEquals(0, page(activity));
    }

    @Test
    public void phoneOpensWithColouredTabs() throws Exception {
        opensWithOneTabPerEpisodeColouredByWatchedState(EpisodeMobileActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvOpensWithColouredTabs() throws Exception {
        opensWithOneTabPerEpisodeColouredByWatchedState(EpisodeLandActivity.class);
    }

    @Test
    public void phoneWatchedBox() throws Exception {
        watchedBoxWritesDatabaseAndTraktHistory(EpisodeMobileActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvWatchedBox() throws Exception {
        watchedBoxWritesDatabaseAndTraktHistory(EpisodeLandActivity.class);
    }

    @Test
    public void phonePlay() throws Exception {
        playOpensLinksForTheEpisodeAndMarksItWatched(EpisodeMobileActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPlay() throws Exception {
        playOpensLinksForTheEpisodeAndMarksItWatched(EpisodeLandActivity.class);
    }

    @Test
    public void phonePlayWithoutEpisodes() throws Exception {
        playWithoutEpisodesOpensLinksForTheSeason(EpisodeMobileActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPlayWithoutEpisodes() throws Exception {
        playWithoutEpisodesOpensLinksForTheSeason(EpisodeLandActivity.class);
    }

    @Test
    public void phoneSeasonMenu() throws Exception {
        seasonMenuLoadsAnotherSeasonAndSwapJumps(EpisodeMobileActivity.class, R.id.vSeasons);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvSeasonMenu() throws Exception {
        // The TV screen opens the season menu from imgDropdown rather than vSeasons.
        seasonMenuLoadsAnotherSeasonAndSwapJumps(EpisodeLandActivity.class, R.id.imgDropdown);
    }
}
