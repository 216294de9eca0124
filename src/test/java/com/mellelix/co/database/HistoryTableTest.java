package com.mellelix.co.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.History;
import com.mellelix.co.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Film and episode rows of history_table read back through getAllHistory. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTableTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        PreferenceStore.instance = null;
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @Test
    public void filmAndEpisodeRows() {
        HistoryTable.addHistory(1, "Film", db);
        // A second add of the same film is ignored.
        HistoryTable.addHistory(1, "Film", db);
        HistoryTable.addHistoryEpisode(2, "tv", "Show", 3, 4, db);
        // any row of the film, an episode one too, blocks a film-level row
        HistoryTable.addHistory(2, "Show", db);

        ArrayList<History> rows = HistoryTable.getAllHistory(db);
        assertEquals(2, rows.size());
        History film = rows.get(0);
        assertEquals(1, film.getmFilmId());
        // addHistory stores type "0" and season 0.
        assertEquals("0", film.getmType());
        assertEquals(0, film.getSeasonNumber());
        History episode = rows.get(1);
        assertEquals("tv", episode.getmType());
        assertEquals(3, episode.getSeasonNumber());
        assertEquals(4, episode.getEpisodeNumber());
        // Film 1's row does not count as an episode, even when asked for season 0, episode 0.
        assertFalse(HistoryTable.hasHistoryEpisode(1, 0, 0, db));

        // removing a film removes its episode rows too
        HistoryTable.addHistoryEpisode(2, "tv", "Show", 3, 5, db);
        // Removes film 2's episode rows, both seasons' worth.
        HistoryTable.removeHistory(2, db);
        assertFalse(HistoryTable.hasHistory(2, db));
        assertTrue(HistoryTable.hasHistory(1, db));
        // A null cursor gives an empty list.
        assertTrue(HistoryTable.fromCursor(null).isEmpty());
    }
}
