/*
 * Process-wide startup: turns on WebView debugging for debuggable builds on KitKat and later, then
 * starts a background lookup of the advertising id and sets up Crashlytics. It also schedules
 * background tasks, keeps static references to the application and its context, and records the
 * install time. On the first launch it fetches remote keyword and analytics data on a worker
 * thread. getInstance returns null until onCreate has run.
 */
package com.mileria.emojikeyboard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.appnext.tracking.AppnextTrack;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mileria.emojikeyboard.util.DebugLog;
import com.mileria.emojikeyboard.util.DeviceTokenStore;
import com.mileria.emojikeyboard.util.GcmScheduleService;
import com.mileria.emojikeyboard.util.LoyaltyTracker;
import com.mileria.emojikeyboard.util.RemoteDataClient;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

	public static boolean debugMode = false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set in onCreate before the first-launch thread starts, which reads it.
	 */
	private static Context appContext;
	private static MyApplication instance;
    public static String advertisingId = "";
    private DeviceTokenStore settingsStore;

	@Override
	public void onCreate() {
		super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        fetchAdvertisingId();

        Fabric.with(this, new Crashlytics());
		appContext = getApplicationContext();
		DebugLog.logDebug("MyApplication");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		GcmScheduleService.scheduleAllTasks(this);


		MyApplication.instance = this;
		this.settingsStore = new DeviceTokenStore(
				getSharedPreferences("emoji_keyboard.prefs", Context.MODE_PRIVATE));
		LoyaltyTracker.recordInstallationTime();


		if (prefs.getBoolean("isFirstTime", true)) {
			// The flag is written before the fetch thread starts, so the fetch is started at most
			// once for these preferences, whatever its outcome.
			prefs.edit().putBoolean("isFirstTime", false).apply();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DebugLog.logDebug("getDataForActionsWords From MyApplication");
						RemoteDataClient.fetchActionKeywords(appContext);
						RemoteDataClient.fetchAnalyticsConfig(appContext);

					} catch (Throwable throwable) {

					}
				}
			});
			thread.start();

		}

		AppnextTrack.track(this);


	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

    private void fetchAdvertisingId() {
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on its
        // own thread; until it finishes, or if it fails, advertisingId keeps its initial value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo;

                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                    adInfo = null;
                }

                // A failed lookup leaves adInfo null, so getId throws NullPointerException, which
                // is caught here.
                try {
                    advertisingId = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
