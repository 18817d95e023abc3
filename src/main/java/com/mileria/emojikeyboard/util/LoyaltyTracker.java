/*
 * Stores the wall-clock time, in milliseconds, of the app's first launch under INSTALLATION_TIME
 * in the default shared preferences of MyApplication's instance.
 */
package com.mileria.emojikeyboard.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mileria.emojikeyboard.MyApplication;

/**
 * Remembers when the app was first launched.
 */
public class LoyaltyTracker {

    public static final String INSTALLATION_TIME = "installation_time";

    /**
     * Stores the current time on the first launch only; a stored time is never overwritten.
     */
    public static void recordInstallationTime() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.getInstance());
        // The check uses contains rather than a zero default, so any stored value counts as
        // recorded. apply writes in the background.
        if (!prefs.contains(INSTALLATION_TIME)) {
            prefs.edit().putLong(INSTALLATION_TIME, System.currentTimeMillis()).apply();
        }
    }
}
