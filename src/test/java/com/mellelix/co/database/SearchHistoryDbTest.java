package com.mellelix.co.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellelix.co.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Search keywords, newest first, a repeat search refreshing its keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDbTest {
    private SearchHistoryDb db;

    @Before
    public void setUp() {
        PreferenceStore.instance = null;
        // Resetting the singleton keeps preference state from carrying over between tests.
        db = new SearchHistoryDb(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keywordsNewestFirst() throws InterruptedException {
        db.saveKeyword("matrix");
        Thread.sleep(1100); // the time is kept in seconds
        db.saveKeyword("alien");
        Thread.sleep(1100);
        // The repeat refreshes matrix's time, putting it ahead of alien without adding a second
        // entry.
        db.saveKeyword("matrix");
        assertEquals(Arrays.asList("matrix", "alien"), db.getRecentKeywords(10));
        // The argument caps how many keywords come back.
        assertEquals(Arrays.asList("matrix"), db.getRecentKeywords(1));
        // Matching is by substring: "lie" lies inside alien.
        assertEquals(Arrays.asList("alien"), db.searchKeywords("lie", 10));
        db.clearHistory();
        assertTrue(db.getRecentKeywords(10).isEmpty());
    }
}
