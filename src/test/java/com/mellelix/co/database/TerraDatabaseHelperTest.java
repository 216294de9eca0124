package com.mellelix.co.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.Recent;
import com.mellelix.co.model.WatchList;
import com.mellelix.co.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The favourite star and the watched marks: rows written and read back. */
@RunWith(RobolectricTestRunner.class)
public class TerraDatabaseHelperTest {
    private TerraDatabaseHelper db;

    @Before
    public void setUp() {
        PreferenceStore.instance = null;
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesRoundTrip() {
        Favorites movie = new Favorites();
        // The id is above Integer.MAX_VALUE (2147483647), so it only round-trips if stored as a
        // long.
        movie.setTmdbId(3000000000L);
        movie.setImdbId("tt1");
        movie.setName("Movie");
        movie.setType(1);
        movie.setYear(2001);
        movie.setPosterUrl("/p.jpg");
        movie.setTimeSave(1600000000L);
        db.addFavorite(movie);
        db.addFavorite(movie); // a second add of the same id and type is ignored
        Favorites show = new Favorites();
        show.setTmdbId(7);
        show.setName("Show");
        show.setType(0);
        db.addFavorite(show);

        // The same id under the other type is not a favourite.
        assertTrue(db.isFavorite(3000000000L, 1));
        assertFalse(db.isFavorite(3000000000L, 0));
        ArrayList<Favorites> movies = db.getFavoritesByType(1);
        assertEquals(1, movies.size());
        assertEquals("Movie", movies.get(0).getName());
        assertEquals("tt1", movies.get(0).getImdbId());
        assertEquals(2001, movies.get(0).getYear());
        // The URL set through setPosterUrl comes back from getPosterOrigin unchanged.
        assertEquals("/p.jpg", movies.get(0).getPosterOrigin());
        assertEquals(1600000000L, movies.get(0).getTimeSave());
        // Counts both types: the movie once and the show.
        assertEquals(2, db.getFavorites().size());

        db.removeFavorite(3000000000L, 1);
        assertFalse(db.isFavorite(3000000000L, 1));
        assertTrue(db.isFavorite(7, 0));
    }

    @Test
    public void historyRoundTrip() {
        db.addHistory(5, "Movie");
        assertTrue(db.isHistory(5));
        assertFalse(db.isHistory(6));
        db.removeHistory(5);
        assertFalse(db.isHistory(5));

        // Here the name comes before the type, the reverse of HistoryTable.addHistoryEpisode. The
        // identical second add is ignored.
        db.addHistoryEpisode(6, "Show", "tv", 1, 2);
        db.addHistoryEpisode(6, "Show", "tv", 1, 2);
        db.addHistoryEpisode(6, "Show", "tv", 2, 1);
        assertTrue(db.isHistoryEpisode(6, 1, 2));
        assertFalse(db.isHistoryEpisode(6, 1, 3));
        // Two episode rows; film 5's row was removed above.
        assertEquals(2, db.getHistory().size());
        // Removes only season 1, episode 2 of the show.
        db.removeHistoryEpisode(6, 1, 2);
        assertFalse(db.isHistoryEpisode(6, 1, 2));
        assertTrue(db.isHistoryEpisode(6, 2, 1));
    }

    @Test
    public void deletesRemoveTheirRows() {
        WatchList show = new WatchList();
        show.setmMovieId("9");
        show.setTmdb_type("1");
        db.saveWatchList(show);
        db.deleteWatchList(show);
        assertFalse(db.isWatchListed("9"));

        // Movie 5 is type "0" and show 6 is type "1", both at season 1, episode 2, position 40.
        for (String type : new String[]{"0", "1"}) {
            Recent recent = new Recent();
            recent.setmMovieId(type.equals("0") ? 5 : 6);
            recent.setType(type);
            recent.setSeason_number(1);
            recent.setEpisode_number(2);
            recent.setPositionDuration(40);
            db.saveRecent(recent);
        }
        // Removes show 6's episode row, after which its position reads 0.
        assertTrue(db.deleteRecent(6, 1, 2));
        assertEquals(0, db.getEpisodePosition(6, 1, 2));
        // Removes movie 5's row, so getRecent finds nothing.
        assertTrue(db.removeRecentById(5));
        assertNull(db.getRecent(5));
    }
}
