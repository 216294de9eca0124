package com.mellelix.co.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.WatchList;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Watch-list rows and season / episode bookmarks in trakt_bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDaoTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Resetting the singleton keeps preference state from carrying over between tests.
        PreferenceStore.instance = null;
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * tmdbType "0" is stored as the movie type and "1" as the show type, as the checks below show.
     */
    private static WatchList item(String id, String tmdbType, int season, int episode) {
        WatchList w = new WatchList();
        w.setmMovieId(id);
        w.setName("n" + id);
        w.setYear("2001");
        w.setTmdb_type(tmdbType);
        w.setSeason_number(season);
        w.setEpisode_number(episode);
        return w;
    }

    @Test
    public void watchListAndBookmarks() {
        BookmarkDao.insertIfAbsent(item("10", "0", 0, 0), db);
        // The repeat insert leaves one row for id 10.
        BookmarkDao.insertIfAbsent(item("10", "0", 0, 0), db); // already there: skipped
        BookmarkDao.insertIfAbsent(item("20", "1", 0, 0), db);
        assertTrue(BookmarkDao.existsBookmarkOfTraktType("10", AppConfig.traktTypeMovie, db));
        assertTrue(BookmarkDao.existsBookmarkOfTraktType("20", AppConfig.traktTypeShow, db));
        assertEquals(1, BookmarkDao.getBookmarksByType(db, 0).size());

        BookmarkDao.insertEpisodeBookmark(item("30", "1", 2, 5), db);
        assertTrue(BookmarkDao.existsEpisodeBookmark("30", 2, 5, db));
        assertFalse(BookmarkDao.existsEpisodeBookmark("30", 2, 6, db));

        // a season bookmark neither counts as the show's watch-list row nor as an episode
        BookmarkDao.insertSeasonBookmark(item("40", "1", 3, 7), db);
        assertTrue(BookmarkDao.existsSeasonBookmark("40", 3, db));
        assertFalse(BookmarkDao.existsSeasonBookmark("30", 2, db));
        assertFalse(BookmarkDao.existsBookmarkOfTraktType("40", AppConfig.traktTypeShow, db));
        // existsBookmark matches any row of the id, including a season row.
        assertTrue(BookmarkDao.existsBookmark("40", db));

        // Rows come back in insertion order: movie, show, episode, season.
        ArrayList<WatchList> all = BookmarkDao.getAllBookmarks(db);
        assertEquals(4, all.size());
        WatchList season = all.get(3);
        assertEquals("n40", season.getName());
        assertEquals(3, season.getSeason_number());
        // The season row keeps episode 0 even though the item had 7.
        assertEquals(0, season.getEpisode_number());
        assertEquals(5, all.get(2).getEpisode_number());

        // Deleting with the show type leaves the episode row; only the episode type removes it.
        BookmarkDao.deleteBookmark("30", AppConfig.traktTypeShow, db);
        assertTrue(BookmarkDao.existsBookmark("30", db));
        BookmarkDao.deleteBookmark("30", AppConfig.traktTypeEpisode, db);
        assertFalse(BookmarkDao.existsBookmark("30", db));
        // A null cursor gives an empty list.
        assertTrue(BookmarkDao.readBookmarks(null).isEmpty());
    }
}
