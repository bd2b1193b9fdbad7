/*
 * Checked exception carrying a text message; WeatherApi starts each message with one ErrorType
 * name.
 */
package com.lorvidor.calendar.util;

public class WeatherException extends Exception {
    public enum ErrorType {
        resultIllegal, noneNetwork, requestFailed, cityNotFound
    }

    public WeatherException(String message) {
        super(message);
    }
}
