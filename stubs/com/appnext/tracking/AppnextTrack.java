/*
 * Stand-in for the Appnext tracking SDK, which no registry serves: each event is written to the
 * Android log instead of being sent.
 */
package com.appnext.tracking;

import android.content.Context;
import android.util.Log;

public class AppnextTrack {

    public static void postInstall(Context context, String event) {
        Log.i("AppnextTrack", event);
    }

    public static void track(Context context) {
        Log.i("AppnextTrack", "track " + context.getPackageName());
    }
}
