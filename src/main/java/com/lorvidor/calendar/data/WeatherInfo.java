/*
 * Read-only wrapper over one JSON object. The top-level object and each element of its "days"
 * array are wrapped the same way, so the same getters serve the current weather and each coming
 * day. The getters use optString, so a missing key gives an empty string rather than an exception.
 * Only fromJson on malformed text and getDays on a non-object element throw.
 */
package com.lorvidor.calendar.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The weather the server answers and the city row caches; each coming day has the same form. */
public class WeatherInfo {
    private final JSONObject json;

    private WeatherInfo(JSONObject json) {
        this.json = json;
    }

    /** Null for a city never fetched (null or empty text). */
    public static WeatherInfo fromJson(String text) throws JSONException {
        // Only text that is present is parsed; malformed text throws JSONException to the caller.
        if (text == null || text.isEmpty()) {
            return null;
        }
        return new WeatherInfo(new JSONObject(text));
    }

    public String getDate() {
        return json.optString("date");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getTemperature() {
        return json.optString("temperature");
    }

    public String getTempHigh() {
        return json.optString("tempHigh");
    }

    public String getTempLow() {
        return json.optString("tempLow");
    }

    public String getWindDirection() {
        return json.optString("windDirection");
    }

    public String getWindLevel() {
        return json.optString("windLevel");
    }

    public String getHumidity() {
        return json.optString("humidity");
    }

    /**
     * Creates new wrappers on every call. A missing or non-array "days" gives an empty list, while
     * an element that is not an object throws.
     */
    public List<WeatherInfo> getDays() throws JSONException {
        List<WeatherInfo> days = new ArrayList<>();
        JSONArray array = json.optJSONArray("days");
        for (int i = 0; array != null && i < array.length(); i++) {
            days.add(new WeatherInfo(array.getJSONObject(i)));
        }
        return days;
    }
}
