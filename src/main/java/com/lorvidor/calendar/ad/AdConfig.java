/*
 * Mutable switches for the pages, held in public static fields, plus the advert address built from
 * WeatherApi.server. Any code can change the flags, and each getter returns the value current at
 * that moment. Nothing here saves them, so they start from these defaults in every new process.
 */
package com.lorvidor.calendar.ad;

import com.lorvidor.calendar.util.WeatherApi;

/**
 * The advert settings the pages read. No advert service is rebuilt: these settings and the page
 * that the stand-in server answers at the advert address are its plain stand-in.
 */
public class AdConfig {
    public static boolean adEnabled = true;
    public static boolean externalBrowser = false;
    public static boolean cleanAdVisible = true;
    public static boolean feedbackHidden = false;

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static boolean isExternalBrowser() {
        return externalBrowser;
    }

    /**
     * "ad" is appended to WeatherApi.server exactly as is, with no separator added.
     */
    public static String getAdUrl() {
        return WeatherApi.server + "ad";
    }

    public static boolean isCleanAdVisible() {
        return cleanAdVisible;
    }

    public static boolean isFeedbackHidden() {
        return feedbackHidden;
    }
}
