/*
 * Both methods write under one fixed tag and check MyApplication.debugMode on every call, so a
 * change to the flag takes effect at the next message.
 */
package com.mileria.emojikeyboard.util;

import android.util.Log;

import com.mileria.emojikeyboard.MyApplication;

/**
 * Writes to the Android log only while MyApplication.debugMode is set.
 */
public class DebugLog {

    private static final String TAG = "EmojiKeyboard";

    public static void logVerbose(String message) {
        if (MyApplication.debugMode) {
            Log.v(TAG, message);
        }
    }

    public static void logDebug(String message) {
        if (MyApplication.debugMode) {
            Log.d(TAG, message);
        }
    }
}
