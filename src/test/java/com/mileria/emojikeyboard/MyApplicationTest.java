/*
 * Tests MyApplication's start-up against a local HTTP server serving the files in
 * stubs/data-server. On launch, both remote files must be fetched and stored byte for byte, the
 * install time recorded once and the daily refresh job scheduled. The job's onStartJob must fetch
 * again and finish. The server runs for the whole class and is up before Robolectric creates the
 * application for the first test.
 */
package com.mileria.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mileria.emojikeyboard.util.GcmScheduleService;
import com.mileria.emojikeyboard.util.LoyaltyTracker;
import com.mileria.emojikeyboard.util.RemoteDataClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private static final Path DATA = Paths.get("stubs/data-server");
    private static HttpServer server;

    /** The files of stubs/data-server, served where R.string.data_server_url points. */
    @BeforeClass
    public static void startDataServer() throws Exception {
        // Binds the local port the test's data_server_url names; a backlog of 0 leaves the queue
        // length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(DATA.resolve(exchange.getRequestURI().getPath().substring(1)));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopDataServer() {
        server.stop(0);
    }

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Polls up to 100 times at 50 ms (about 5 s) for the background fetch, then requires the
     * stored string to equal the file's UTF-8 text exactly. A timeout shows up as a mismatch
     * against null.
     */
    private void awaitStored(String key) throws Exception {
        for (int i = 0; i < 100 && !prefs.contains(key); i++) {
            Thread.sleep(50);
        }
        assertEquals(new String(Files.readAllBytes(DATA.resolve(key + ".json")), "UTF-8"),
                prefs.getString(key, null));
    }

    @Test
    public void firstLaunchFetchesRemoteDataAndStartUpRecordsInstallTimeOnce() throws Exception {
        // Relies on the launch fetch started by the application Robolectric created for this test.
        awaitStored(RemoteDataClient.ACTION_KEYWORDS);
        awaitStored(RemoteDataClient.ANALYTICS_CONFIG);
        assertTrue(prefs.getLong(LoyaltyTracker.INSTALLATION_TIME, 0) > 0);

        // A second onCreate must leave this stored 42 untouched, because recordInstallationTime
        // writes only when the key is missing.
        prefs.edit().putLong(LoyaltyTracker.INSTALLATION_TIME, 42).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(42, prefs.getLong(LoyaltyTracker.INSTALLATION_TIME, 0));

        // The refresh job must be pending, with a one-day period and any network type.
        JobInfo job = shadowOf(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class))
                .getPendingJob(GcmScheduleService.REFRESH_JOB_ID);
        assertEquals(AlarmManager.INTERVAL_DAY, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    @Test
    public void scheduledJobFetchesTheDataAgain() throws Exception {
        // Waits for the launch fetch first, so a late write from it can't refill the cleared store
        // and pass for the job's work.
        awaitStored(RemoteDataClient.ANALYTICS_CONFIG);
        prefs.edit().clear().commit();
        GcmScheduleService service = Robolectric.buildService(GcmScheduleService.class).create().get();
        // Null parameters suffice here; true means the work continues on the background thread.
        assertTrue(service.onStartJob(null));
        awaitStored(RemoteDataClient.ACTION_KEYWORDS);
        awaitStored(RemoteDataClient.ANALYTICS_CONFIG);
        // jobFinished runs after both fetches, so the test waits for it the same way, for up to
        // about 5 s.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
