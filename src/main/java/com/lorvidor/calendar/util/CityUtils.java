/*
 * Turns the city rows of a cursor into City objects.
 */
package com.lorvidor.calendar.util;

import android.database.Cursor;

import com.lorvidor.calendar.data.City;

import java.util.ArrayList;
import java.util.List;

public class CityUtils {
    /** The rows as cities, in the cursor's order; closes the cursor. */
    public static List<City> toCityList(Cursor cursor) {
        List<City> cities = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the cursor must include name, postID and
            // weatherInfo; a null column list in the query covers all three.
            cities.add(new City(cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("postID")),
                    cursor.getString(cursor.getColumnIndex("weatherInfo"))));
        }
        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
        return cities;
    }
}
