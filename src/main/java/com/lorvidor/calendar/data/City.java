/*
 * Immutable value for one row of the city table, passed between components as a Parcelable.
 * writeToParcel and createFromParcel must handle the three strings in the same order, name,
 * postId, weatherInfo, which is also the constructor's order; reordering one side would swap
 * fields without any error. toString returns only the name, which is the text ArrayAdapter rows
 * show.
 */
package com.lorvidor.calendar.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A stored city: its name, its code (postId) and its cached weather JSON. */
public class City implements Parcelable {
    private final String name;
    private final String postId;
    /**
     * Null for a city whose weather was never stored; WeatherInfo.fromJson turns that into a null
     * result.
     */
    private final String weatherInfo;

    public City(String name, String postId, String weatherInfo) {
        this.name = name;
        this.postId = postId;
        this.weatherInfo = weatherInfo;
    }

    public String getName() {
        return name;
    }

    public String getPostId() {
        return postId;
    }

    public String getWeatherInfo() {
        return weatherInfo;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(postId);
        dest.writeString(weatherInfo);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads follow the write order
            // above.
            return new City(in.readString(), in.readString(), in.readString());
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
