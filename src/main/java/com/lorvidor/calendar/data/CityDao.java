/*
 * Opens city.db at version 1 and wraps the few operations its callers use on the single city
 * table. postID is UNIQUE, and insert relies on that through CONFLICT_IGNORE. orderIndex records
 * the order of adding, which ManagerCityActivity sorts by. Each method opens the database through
 * the helper when called.
 */
package com.lorvidor.calendar.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The stored cities, in SQLite. */
public class CityDao extends SQLiteOpenHelper {
    private static final String TABLE = "city";

    public CityDao(Context context) {
        super(context, "city.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and onUpgrade is empty, so editing
        // this statement alone leaves tables already created unchanged.
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "postID TEXT UNIQUE, orderIndex INTEGER, refreshTime INTEGER, pubTime INTEGER, "
                + "weatherInfo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(TABLE, columns, selection, selectionArgs, null, null, orderBy);
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(TABLE, values, where, whereArgs);
    }

    /** Stores the city after the others, unless its code is stored already. */
    public void insert(String name, String postId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("postID", postId);
        // The next index is one past the highest. On an empty table MAX is null and IFNULL gives
        // -1, so the first city gets 0. With 0 and 3 stored the next gets 4, and gaps left by
        // deletes are never filled.
        values.put("orderIndex", DatabaseUtils.longForQuery(db,
                "SELECT IFNULL(MAX(orderIndex), -1) + 1 FROM city", null));
        // A code already stored makes this a no-op, so the existing row keeps its place and cached
        // weather.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void delete(String postId) {
        getWritableDatabase().delete(TABLE, "postID=?", new String[] {postId});
    }
}
