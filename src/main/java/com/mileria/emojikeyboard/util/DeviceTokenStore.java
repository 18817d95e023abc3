/*
 * Holds the SharedPreferences given at construction in a final field that is never reassigned.
 */
package com.mileria.emojikeyboard.util;

import android.content.SharedPreferences;

/**
 * Keeps the settings store that the application hands it.
 */
public class DeviceTokenStore {

    private final SharedPreferences preferences;

    public DeviceTokenStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
