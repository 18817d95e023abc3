/*
 * Robolectric tests of MainActivity's setup screen. Each step button must start the right screen
 * or picker. A poll must read the system's enabled and default input-method settings, light the
 * matching rows and log tracking events, and it must stop on Back or destroy. The share menu must
 * open a chooser, and the rating prompt must appear on the tenth launch. setUp builds a fully
 * started activity for each test, and tearDown presses Back so no poll outlives its test.
 */
package com.mileria.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Back is what stops the poll, unless the screen is already gone.
        if (!activity.isDestroyed()) {
            activity.onBackPressed();
        }
    }

    /**
     * Clicks the view with this id and returns the intent of the activity it started, or null if
     * none.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the drawable resource a view's background came from, so a row can be checked as lit
     * (selector_btn) or not (selector_btn_deactive).
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Gives the poll real time to run, then runs whatever it queued on the main looper, so its row
     * changes and log lines exist before the asserts.
     */
    private void awaitPoll() throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachStepStartsWhatItNames() throws Exception {
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                clickAndGetStarted(R.id.btnEnableEmoji).getAction());
        assertEquals(SelectThemeActivity.class.getName(),
                clickAndGetStarted(R.id.btnSelectTheme).getComponent().getClassName());
        assertEquals(TryNowActivity.class.getName(),
                clickAndGetStarted(R.id.btnTryNow).getComponent().getClassName());
        // The Default button must reach the system service's picker call, which SoftKeyboardTest's
        // recorder catches.
        List<String> calls = SoftKeyboardTest.recordInputMethodService();
        activity.findViewById(R.id.btnSetDefault).performClick();
        assertTrue(calls.contains("showInputMethodPickerFromClient"));
    }

    /** Lists this keyboard in the system and enables it. */
    private InputMethodInfo enableKeyboard() {
        InputMethodInfo ime = new InputMethodInfo(activity.getPackageName(),
                SoftKeyboard.class.getName(), "Emoji", MainActivity.class.getName());
        shadowOf(activity.getSystemService(InputMethodManager.class))
                .setInputMethodInfoList(Collections.singletonList(ime));
        // This keyboard is listed second, after another keyboard, in the colon-separated list, so
        // the poll must find it beyond the first entry.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.other/.Ime:" + ime.getId());
        return ime;
    }

    @Test
    public void pollLightsTheStepsFromTheSystemSettingsAndTracksThem() throws Exception {
        InputMethodInfo ime = enableKeyboard();
        ContentResolver settings = activity.getContentResolver();
        activity.findViewById(R.id.btnEnableEmoji).performClick();
        awaitPoll();
        // With the keyboard only enabled, the first row lights and the Default row stays inactive.
        assertEquals(R.drawable.selector_btn, background(R.id.llEnableEmoji));
        assertEquals(R.drawable.selector_btn_deactive, background(R.id.llSetDefault));

        // Now it is also the default input method, so all four rows must light.
        Settings.Secure.putString(settings, Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        activity.findViewById(R.id.btnSetDefault).performClick();
        awaitPoll();
        for (int row : new int[] { R.id.llEnableEmoji, R.id.llSetDefault, R.id.llSelectTheme,
                R.id.llTryNow }) {
            assertEquals(R.drawable.selector_btn, background(row));
        }
        // One more poll runs after the default was reached, yet KeyboardDefault must still appear
        // only once in the log.
        awaitPoll();
        List<String> events = new ArrayList<String>();
        // Event names are taken from every message logged under the tracker's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppnextTrack")) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.containsAll(List.of("AppSettingsOpened",
                "KeyboardEnaB", "KeyboardEna", "KeyboardDefB", "KeyboardDef", "KeyboardDefault")));
        assertEquals(events.toString(), 1, Collections.frequency(events, "KeyboardDefault"));
    }

    @Test
    public void pollStopsWhenTheScreenIsDestroyed() throws Exception {
        // The screen is destroyed before the keyboard is enabled, so a poll still running is the
        // only thing that could light the first row.
        controller.pause().stop().destroy();
        enableKeyboard();
        awaitPoll();
        assertEquals(R.drawable.selector_btn_deactive, background(R.id.llEnableEmoji));
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and its text must carry this app's
        // store listing link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.mileria.emojikeyboard"));
    }

    @Test
    public void ratingPromptShowsOnTheTenthLaunch() {
        // AppRate keeps one instance for the process; a fresh one with cleared counts stands for a
        // fresh install.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // clearSettingsParam resets the counts after setUp's launch, so the launches below count
        // from 1.
        AppRate.with(activity).clearSettingsParam();
        Dialog before = ShadowDialog.getLatestDialog();
        // Launches 1 to 9 must leave the latest dialog unchanged; the 10th, below, must show a new
        // one.
        for (int launch = 1; launch < 10; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }
}
