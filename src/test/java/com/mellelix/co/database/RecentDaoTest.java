package com.mellelix.co.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.Recent;
import com.mellelix.co.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resume positions of movies and episodes. */
@RunWith(RobolectricTestRunner.class)
public class RecentDaoTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        PreferenceStore.instance = null;
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Every row has the same duration of 5000.
     */
    private static Recent recent(long id, String type, int season, int episode, long position) {
        Recent r = new Recent();
        r.setmMovieId(id);
        r.setTitle("t" + id);
        r.setType(type);
        r.setSeason_number(season);
        r.setEpisode_number(episode);
        r.setPositionDuration(position);
        r.setDuration(5000);
        return r;
    }

    @Test
    public void moviesAndEpisodesResumeWhereLeft() {
        // A missing movie gives a null row and position 0.
        assertNull(RecentDao.getMovieRecent(1, db));
        assertEquals(0, RecentDao.getMoviePositionDuration(1, db));
        RecentDao.saveMovieRecent(recent(1, "0", 0, 0, 100), db);
        // The first save wrote 100; this update leaves 200.
        RecentDao.saveMovieRecent(recent(1, "0", 0, 0, 200), db); // existing row, position > 0: updated
        assertEquals(200, RecentDao.getMoviePositionDuration(1, db));
        Recent movie = RecentDao.getMovieRecent(1, db);
        assertEquals("t1", movie.getTitle());
        assertEquals(5000, movie.getDuration());

        RecentDao.saveEpisodeRecent(recent(2, "1", 1, 3, 40), db);
        // The episode row exists and the position is above 0, so 40 becomes 50. Episode 4 gets its
        // own row.
        RecentDao.saveEpisodeRecent(recent(2, "1", 1, 3, 50), db);
        RecentDao.saveEpisodeRecent(recent(2, "1", 1, 4, 60), db);
        assertEquals(50, RecentDao.getEpisodePositionDuration(2, 1, 3, db));
        // An episode with no row reads as position 0.
        assertEquals(0, RecentDao.getEpisodePositionDuration(2, 2, 1, db));
        assertTrue(RecentDao.existsEpisodeRecent(2, 1, 4, db));
        assertEquals(2, RecentDao.getEpisodeRecent(2, db).getmMovieId());

        // one entry per title; by type
        assertEquals(2, RecentDao.getAllRecent(db).size());
        // Only the show's rows, type "1", are returned.
        assertEquals(1, RecentDao.queryByFilmType("1", db).size());

        // a zero position adds another row instead of updating
        RecentDao.saveMovieRecent(recent(1, "0", 0, 0, 0), db);
        // Two rows for tmdb_id 1: the position-200 one and the new zero-position one.
        assertEquals(2, db.rawQuery("select * from " + RecentDao.TABLE_NAME + " where tmdb_id=1", null).getCount());

        // Deletes both type-"0" rows of id 1; the show's rows stay.
        RecentDao.deleteByMovieAndType(1, "0", db);
        assertFalse(RecentDao.existsMovieRecent(1, db));
        assertTrue(RecentDao.existsEpisodeRecent(2, 1, 3, db));
    }

    @Test
    public void listShowsEachShowsLatestEpisode() {
        // Rows are written directly with time_stamp 300 and 400, so episode 4 is the later one.
        for (int episode : new int[]{3, 4}) { // watched in this order
            ContentValues row = new ContentValues();
            row.put("tmdb_id", 2);
            row.put("film_type", "1");
            row.put("episode_number", episode);
            row.put("position_duration", "1");
            row.put("count_duration", "1");
            row.put("time_stamp", episode * 100);
            db.insert(RecentDao.TABLE_NAME, null, row);
        }
        // Both list queries pick the row with the latest time_stamp, not the first one inserted.
        assertEquals(4, RecentDao.getAllRecent(db).get(0).getEpisode_number());
        assertEquals(4, RecentDao.queryByFilmType("1", db).get(0).getEpisode_number());
    }
}
