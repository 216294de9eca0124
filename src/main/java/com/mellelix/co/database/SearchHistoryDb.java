package com.mellelix.co.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for the search-keyword history, stored in its own database file.
 */
public class SearchHistoryDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "history_search.db";
    /**
     * onUpgrade is empty, so raising this version changes nothing in the existing schema.
     */
    private static final int DB_VERSION = 15;
    private final String idColumn = "id";
    private final String keywordText;
    private final String timeSearchColumn;
    private final String keywordColumn = "keyword";

    public SearchHistoryDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.keywordText = "keyword";
        this.timeSearchColumn = "time_search";
    }

    /**
     * Iterates with moveToNext from the initial position before the first row, and always closes
     * the cursor.
     */
    private List<String> toKeywordList(Cursor cursor) {
        ArrayList<String> keywords = new ArrayList<String>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                keywords.add(cursor.getString(cursor.getColumnIndex(this.keywordColumn)));
            }
        }

        cursor.close();
        return keywords;
    }

    private boolean hasKeywordId(int id) {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM keyword WHERE id=?", new String[]{Integer.toString(id)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE keyword (id INTEGER PRIMARY KEY, keyword TEXT, time_search INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public List<String> getRecentKeywords(int limit) {
        // limit is concatenated directly, so it must be a plain integer.
        return this.toKeywordList(this.getReadableDatabase().rawQuery("SELECT * FROM keyword ORDER BY time_search DESC  LIMIT " + limit, null));
    }

    public List<String> searchKeywords(String key, int limit) {
        // The key is wrapped in % wildcards for a substring match. A % or _ character inside key
        // also acts as a wildcard.
        return this.toKeywordList(this.getReadableDatabase().rawQuery("SELECT * FROM keyword WHERE keyword LIKE ? ORDER BY time_search DESC  LIMIT " + limit, new String[]{"%" + key + "%"}));
    }

    public void clearHistory() {
        this.getWritableDatabase().execSQL("delete from keyword");
    }

    /**
     * The row id is the keyword's String.hashCode. Repeat searches only refresh the timestamp, and
     * two different keywords with the same hash share one row, keeping the first keyword text.
     */
    public void saveKeyword(String key) {
        ContentValues values = new ContentValues();
        if (this.hasKeywordId(key.hashCode())) {
            values.put(this.timeSearchColumn, System.currentTimeMillis() / 1000L);
            this.getWritableDatabase().update("keyword", values, "id=?", new String[]{Integer.toString(key.hashCode())});
        } else {
            values.put(this.idColumn, key.hashCode());
            values.put(this.keywordText, key);
            values.put(this.timeSearchColumn, System.currentTimeMillis() / 1000L);
            // idColumn is passed as the null-column hack, which applies only when values is empty.
            this.getWritableDatabase().insert("keyword", this.idColumn, values);
        }

    }
}
