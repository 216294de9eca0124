package com.mellelix.co.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.Favorites;
import com.mellelix.co.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Favourites of both types read back through getAllFavorites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTableTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Resetting the singleton keeps preference state from carrying over between tests.
        PreferenceStore.instance = null;
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private void add(long id, int type) {
        Favorites f = new Favorites();
        f.setTmdbId(id);
        // The tvdb id is the tmdb id plus 100, so 5 gives the 105 checked below.
        f.setTvdbId(id + 100);
        f.setName("n" + id);
        f.setType(type);
        FavoritesTable.addFavorite(f, db);
    }

    @Test
    public void sameIdKeptPerType() {
        // Id 5 goes in as type 1, type 0 and type 1 again. The repeat is dropped, leaving two rows
        // with the type-0 one second.
        add(5, 1);
        add(5, 0);
        add(5, 1);
        ArrayList<Favorites> all = FavoritesTable.getAllFavorites(db);
        assertEquals(2, all.size());
        assertEquals(5, all.get(1).getTmdbId());
        assertEquals(105, all.get(1).getTvdbId());
        assertEquals(0, all.get(1).getType());
        // Removal is keyed by id and type, so the type-1 row stays.
        FavoritesTable.removeFavorite(5, 0, db);
        assertEquals(1, FavoritesTable.getFavoritesByType(db, 1).size());
        assertTrue(FavoritesTable.getFavoritesByType(db, 0).isEmpty());
        // A null cursor gives an empty list.
        assertTrue(FavoritesTable.fromCursor(null).isEmpty());
    }
}
