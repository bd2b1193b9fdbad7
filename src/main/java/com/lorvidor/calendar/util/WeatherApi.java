/*
 * Sends a GET request for one city's weather to the address in the static server field. That field
 * is read afresh on every call, so tests can point it elsewhere. Every failure becomes a
 * WeatherException whose message starts with an ErrorType name. A successful body is read whole
 * through CityFragment.readStream and returned as text.
 */
package com.lorvidor.calendar.util;

import com.lorvidor.calendar.city.CityFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Fetches a city's weather JSON from the weather server. */
public class WeatherApi {
    /**
     * The one setting for the server's address: the weather server, the information tabs and the
     * advert all come from it. By default the stand-in of stubs/server on this machine.
     */
    public static String server = System.getProperty("weather.server", "http://localhost:8765/");

    private static final WeatherApi INSTANCE = new WeatherApi();

    public static WeatherApi getInstance() {
        return INSTANCE;
    }

    /**
     * Examples: a 404 gives the message cityNotFound and a 500 gives requestFailed 500. A refused
     * connection or a five-second connect or read timeout gives requestFailed plus the
     * IOException's message. The WeatherExceptions thrown inside the try are not IOExceptions, so
     * the catch never rewraps them. server must end in a slash, since weather?city= is appended
     * directly.
     */
    public String fetchWeather(String cityName) throws WeatherException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "weather?city="
                    + URLEncoder.encode(cityName, "UTF-8")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new WeatherException(WeatherException.ErrorType.cityNotFound.toString());
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new WeatherException(WeatherException.ErrorType.requestFailed + " " + code);
            }
            return CityFragment.readStream(connection.getInputStream());
        } catch (IOException e) {
            throw new WeatherException(WeatherException.ErrorType.requestFailed + " " + e.getMessage());
        }
    }
}
