package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.fragment.FavoritesFragment;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.util.AppConfig;
import com.moddroid.primevideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourites tabs with posters, sorting, removal and Trakt sync. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest extends AppTestBase {
    /**
     * The same token is stored for the app and passed to direct API calls, so both see one Trakt
     * collection.
     */
    private static final String TOKEN = "trakt-token";
    private TerraDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * A favourite of type 1 lands in the tab whose fragment extra is 0, and type 0 lands in the
     * extra-1 tab.
     */
    private void save(long tmdbId, int type, String name, long timeSave) {
        Favorites favorite = new Favorites();
        favorite.setTmdbId(tmdbId);
        favorite.setType(type);
        favorite.setName(name);
        favorite.setTimeSave(timeSave);
        db.addFavorite(favorite);
    }

    /** The tab whose fragment got the given extra: 1 for shows, 0 for movies. */
    private static GridView tab(FavoriteActivity activity, int shows) {
        return page(activity, shows).findViewById(R.id.grData);
    }

    /**
     * Fragments are matched by their argument, not position, so tab order does not matter. Every
     * FavoritesFragment is assumed to have arguments.
     */
    private static View page(FavoriteActivity activity, int shows) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment && fragment.getArguments().getInt("com.mellelix.co.commons.aa3") == shows) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + shows);
    }

    private static List<Long> ids(GridView grid) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((Favorites) grid.getAdapter().getItem(i)).getTmdbId());
        return ids;
    }

    /**
     * Builds [{"ids":{"tmdb":101}}, ...], the shape addCollection sends.
     */
    private static JsonArray body(long... tmdbIds) {
        JsonArray array = new JsonArray();
        for (long id : tmdbIds) {
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", id);
            JsonObject item = new JsonObject();
            item.add("ids", ids);
            array.add(item);
        }
        return array;
    }

    /**
     * Blocks on the first emission. Each entry nests its ids under "movie" or "show", depending on
     * the type asked for.
     */
    private static List<Long> remote(String type) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : ApiRequests.getTraktWithAuth(type, TOKEN).blockingFirst().getAsJsonArray()) {
            ids.add(e.getAsJsonObject().getAsJsonObject(type.equals("movies") ? "movie" : "show")
                    .getAsJsonObject("ids").get("tmdb").getAsLong());
        }
        return ids;
    }

    @Test
    public void savedFavoritesShowInTheirTabWithPosters() throws Exception {
        save(101, 1, "The Quiet Harbour", 10);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        final GridView movies = tab(activity, 0);
        assertEquals(Arrays.asList(101L), ids(movies));
        // Posters are filled in after the list shows; for id 101 the server's path is "/p101.png".
        waitFor(() -> "/p101.png".equals(((Favorites) movies.getAdapter().getItem(0)).getPosterOrigin()));
        assertEquals(0, tab(activity, 1).getAdapter().getCount());
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.tvNoData).getVisibility());
        // No Trakt token is stored in this test, and the sync button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.imgSync).getVisibility());
    }

    @Test
    public void sortByNameAndDateBothWays() throws Exception {
        save(101, 1, "The Quiet Harbour", 200);
        save(102, 1, "Iron Valley", 300);
        save(103, 1, "Paper Moons", 100);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        GridView movies = tab(activity, 0);
        // sortMenu is private and is read after each click, since the click may create it anew.
        Field field = FavoriteActivity.class.getDeclaredField("sortMenu");
        field.setAccessible(true);
        int[] items = {R.id.nameAscending, R.id.nameDescending, R.id.dateAscending, R.id.dateDescending};
        // By name: Iron Valley 102, Paper Moons 103, The Quiet Harbour 101. By save time: 100 is
        // 103, 200 is 101, 300 is 102.
        long[][] orders = {{102, 103, 101}, {101, 103, 102}, {103, 101, 102}, {102, 101, 103}};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.imgMenu).performClick();
            ((PopupMenu) field.get(activity)).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(Arrays.asList(orders[i][0], orders[i][1], orders[i][2]), ids(movies));
        }
    }

    @Test
    public void postersArrivingAfterASortGoToTheirOwnTitles() throws Exception {
        save(101, 1, "The Quiet Harbour", 1);
        save(102, 1, "Iron Valley", 2);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        Field field = FavoriteActivity.class.getDeclaredField("moviesFragment");
        field.setAccessible(true);
        FavoritesFragment fragment = (FavoritesFragment) field.get(activity);
        // Sorting straight after a reload reorders the list while posters are still loading; each
        // poster must then reach its own id, not the old position.
        fragment.reloadFavorites();
        fragment.sort(1);
        final GridView movies = tab(activity, 0);
        assertEquals(Arrays.asList(101L, 102L), ids(movies));
        waitFor(() -> {
            for (int i = 0; i < 2; i++) {
                Favorites f = (Favorites) movies.getAdapter().getItem(i);
                if (!("/p" + f.getTmdbId() + ".png").equals(f.getPosterOrigin())) return false;
            }
            return true;
        });
    }

    @Test
    public void sortAfterRecreationStillReordersTheTabs() throws Exception {
        save(101, 1, "The Quiet Harbour", 1);
        save(102, 1, "Iron Valley", 2);
        // recreate rebuilds the activity and restores its fragments, and the sort menu must reach
        // the restored ones.
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().recreate().get();
        activity.findViewById(R.id.imgMenu).performClick();
        Field field = FavoriteActivity.class.getDeclaredField("sortMenu");
        field.setAccessible(true);
        ((PopupMenu) field.get(activity)).getMenu().performIdentifierAction(R.id.nameDescending, 0);
        assertEquals(Arrays.asList(101L, 102L), ids(tab(activity, 0)));
    }

    @Test
    public void longPressConfirmRemovesLocallyAndFromTrakt() throws Exception {
        prefs.putString(AppConfig.traktToken, TOKEN);
        ApiRequests.addCollection(body(101, 102), TOKEN, "movies").blockingFirst();
        save(101, 1, "The Quiet Harbour", 1);
        save(102, 1, "Iron Valley", 2);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        GridView movies = tab(activity, 0);
        // The default order puts the newest save first: 102, saved at 2, comes before 101.
        assertEquals(Arrays.asList(102L, 101L), ids(movies));
        movies.getOnItemLongClickListener().onItemLongClick(movies, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the removal posted by the confirm click before checking the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(101L), ids(movies));
        assertFalse(db.isFavorite(102, 1));
        // The toast follows the remote removal, so the remote list is checked only after it.
        waitFor(() -> "Remove favorite success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(101L), remote("movies"));
    }

    @Test
    public void syncImportsTraktCollectionAndPushesLocalBack() throws Exception {
        prefs.putString(AppConfig.traktToken, TOKEN);
        // Remote has movie 102 and show 202, and local has movie 101. Sync must merge both ways.
        ApiRequests.addCollection(body(102), TOKEN, "movies").blockingFirst();
        ApiRequests.addCollection(body(202), TOKEN, "shows").blockingFirst();
        save(101, 1, "The Quiet Harbour", 1);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        activity.findViewById(R.id.imgSync).performClick();
        final GridView movies = tab(activity, 0), shows = tab(activity, 1);
        waitFor(() -> movies.getAdapter().getCount() == 2 && shows.getAdapter().getCount() == 1);
        assertTrue(db.isFavorite(102, 1) && db.isFavorite(202, 0));
        assertEquals("Kitchen Wars", ((Favorites) shows.getAdapter().getItem(0)).getName());
        waitFor(() -> remote("movies").contains(101L));
    }

    @Test
    public void failedSyncShowsTheListAgainWithAMessage() throws Exception {
        prefs.putString(AppConfig.traktToken, TOKEN);
        save(101, 1, "The Quiet Harbour", 1);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // The URL is changed after start to a port that refuses connections, so only the sync
        // request fails.
        prefs.putString(AppConfig.serverUrl, "http://127.0.0.1:1");
        activity.findViewById(R.id.imgSync).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Arrays.asList(101L), ids(tab(activity, 0)));
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.loading).getVisibility());
    }
}
