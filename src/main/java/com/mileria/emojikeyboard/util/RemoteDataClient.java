/*
 * Each public method fetches one JSON file from the server and stores its body, unparsed, under
 * its own key; SoftKeyboard parses the keywords later. fetch builds the URL by appending the file
 * name to the base string, so the base must end with a slash.
 */
package com.mileria.emojikeyboard.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mileria.emojikeyboard.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the app's data from the server named by R.string.data_server_url and keeps each answer,
 * as sent, in the default shared preferences.
 */
public class RemoteDataClient {

    /** A JSON array of the words that the suggestion strip offers. */
    public static final String ACTION_KEYWORDS = "action_keywords";
    public static final String ANALYTICS_CONFIG = "analytics_config";

    public static void fetchActionKeywords(Context context) throws IOException {
        fetch(context, "action_keywords.json", ACTION_KEYWORDS);
    }

    public static void fetchAnalyticsConfig(Context context) throws IOException {
        fetch(context, "analytics_config.json", ANALYTICS_CONFIG);
    }

    private static void fetch(Context context, String file, String key) throws IOException {
        URL url = new URL(context.getString(R.string.data_server_url) + file);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status other than 200 throws before anything is stored, so the previous value
            // stays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            // The \A delimiter makes the whole stream one token, so next() returns the entire
            // body. An empty body makes next() throw NoSuchElementException instead of an
            // IOException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, body).apply();
        } finally {
            // Runs on success and on any failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
