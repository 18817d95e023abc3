/*
 * Setup screen that guides the user to enable this app's input method and make it the default,
 * with buttons to theme selection and a trial screen. A Timer started in onResume and after the
 * input method picker calls updateButtons every 500 ms on the UI thread. updateButtons reads the
 * system input method settings and switches the four step layouts between active and inactive
 * backgrounds. Click flags set by the first two buttons make it post a tracking event once that
 * step is seen done. The timer is cancelled on back press and in onDestroy.
 */
package com.mileria.emojikeyboard;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.tracking.AppnextTrack;
import com.mileria.emojikeyboard.util.DebugLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    public boolean ready = false;
    /**
     * Set by the enable and default buttons and cleared by updateButtons when it sees that step
     * done, so each click yields at most one tracking event.
     */
    private boolean enableClicked = false;
    private boolean defaultClicked = false;
    private TextView enableEmojiButton;
    private TextView setDefaultButton;
    private TextView selectThemeButton;
    private TextView tryNowButton;
    private LinearLayout enableEmojiLayout;
    private LinearLayout setDefaultLayout;
    private LinearLayout selectThemeLayout;
    private LinearLayout tryNowLayout;
    private InputMethodManager inputMethodManager;
    private Timer pollTimer;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppnextTrack.postInstall(getApplicationContext(), "AppSettingsOpened");
        context = this;
        initViews();
        showRatingDialog();
    }

    public void initViews() {
        enableEmojiButton = (TextView) findViewById(R.id.btnEnableEmoji);
        setDefaultButton = (TextView) findViewById(R.id.btnSetDefault);
        selectThemeButton = (TextView) findViewById(R.id.btnSelectTheme);
        tryNowButton = (TextView) findViewById(R.id.btnTryNow);

        enableEmojiLayout = (LinearLayout) findViewById(R.id.llEnableEmoji);
        setDefaultLayout = (LinearLayout) findViewById(R.id.llSetDefault);
        selectThemeLayout = (LinearLayout) findViewById(R.id.llSelectTheme);
        tryNowLayout = (LinearLayout) findViewById(R.id.llTryNow);
        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        enableEmojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enableClicked = true;
                AppnextTrack.postInstall(MainActivity.this, "KeyboardEnaB");
                // Opens the system input method settings; polling started in onResume picks up the
                // change when the user returns.
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });

        setDefaultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                defaultClicked = true;
                AppnextTrack.postInstall(MainActivity.this, "KeyboardDefB");
                showInputMethodPicker();
            }
        });

        selectThemeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent selectThemeIntent = new Intent(MainActivity.this,
                        SelectThemeActivity.class);
                startActivity(selectThemeIntent);
            }
        });

        tryNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent tryNowIntent = new Intent(MainActivity.this,
                        TryNowActivity.class);
                startActivity(tryNowIntent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The picker shows over this activity, so polling is started here as well; startPolling
     * creates a timer only if none exists.
     */
    private void showInputMethodPicker() {

        if (inputMethodManager != null) {
            inputMethodManager.showInputMethodPicker();
            startPolling();
        }
    }

    /**
     * True when an input method of this package has the id stored in the DEFAULT_INPUT_METHOD
     * secure setting.
     */
    private boolean isDefaultInputMethod() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> imi = imm.getInputMethodList();
        for (int i = 0; i < imi.size(); i++) {
            if (imi.get(i).getPackageName()
                    .equals(getApplication().getPackageName())) {
                String id = Settings.Secure
                        .getString(getContentResolver(),
                                Settings.Secure.DEFAULT_INPUT_METHOD);
                if (imi.get(i).getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ENABLED_INPUT_METHODS is a colon-separated list. Each entry is tested with contains rather
     * than equals, so an entry that holds an id of this package plus extra text still counts as
     * enabled.
     */
    private boolean isInputMethodEnabled() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> imi = imm.getInputMethodList();
        for (int i = 0; i < imi.size(); i++) {
            if (imi.get(i).getPackageName()
                    .equals(getApplication().getPackageName())) {
                String enables = Settings.Secure
                        .getString(getContentResolver(),
                                Settings.Secure.ENABLED_INPUT_METHODS);
                String[] entries = enables.split(":");
                for (int j = 0; j < entries.length; j++) {
                    if (entries[j].contains(imi.get(i).getId()))
                        return true;
                }
            }
        }
        return false;
    }

    public void showRatingDialog() {
        // Rating prompt: no install-days wait, at least 10 launches, a 3-day reminder interval and
        // a later button. monitor records this launch, and the next call shows the dialog only if
        // those conditions hold.
        AppRate.with(this)
                .setMessage("If you enjoy using Emoji Keyboard, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!")
                .setInstallDays(0).setLaunchTimes(10).setRemindInterval(3).setShowLaterButton(true).setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int stars) {
                        DebugLog.logVerbose(Integer.toString(stars));
                    }
                }).monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == R.id.action_share) {

            // Shares a text message with a store link built from this package name through a
            // system chooser; any exception while doing so is dropped.
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "\nLet me recommend you this application\n\n";
                shareBody = shareBody
                        + "https://play.google.com/store/apps/details?id="
                        + getPackageName() + " \n\n";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Emoji Keyboard App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "choose one"));
            } catch (Exception e) {
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * This method, called a couple times a second by timer, updates the state of the activity.
     */
    void updateButtons() {
        // Three states: not enabled makes all four steps inactive; enabled but not default makes
        // only the enable step active; enabled and default makes all four active.
        if (isInputMethodEnabled()) {
            // KeyboardEna is posted only on a poll that follows a click on the enable button, then
            // the flag is cleared.
            if (this.enableClicked) {
                this.enableClicked = false;
                AppnextTrack.postInstall(this, "KeyboardEna");
            }

            this.enableEmojiLayout
                    .setBackgroundResource(R.drawable.selector_btn);
            if (isDefaultInputMethod()) {

                if (this.defaultClicked) {
                    this.defaultClicked = false;
                    AppnextTrack.postInstall(this, "KeyboardDef");
                }

                this.setDefaultLayout
                        .setBackgroundResource(R.drawable.selector_btn);
                this.selectThemeLayout
                        .setBackgroundResource(R.drawable.selector_btn);
                this.tryNowLayout
                        .setBackgroundResource(R.drawable.selector_btn);
                // Posted once per screen, on the first poll that finds the setup ready.
                if (!this.ready) {
                    this.ready = true;
                    AppnextTrack.postInstall(getApplicationContext(), "KeyboardDefault");
                }

            } else {
                this.setDefaultLayout
                        .setBackgroundResource(R.drawable.selector_btn_deactive);
                this.selectThemeLayout
                        .setBackgroundResource(R.drawable.selector_btn_deactive);
                this.tryNowLayout
                        .setBackgroundResource(R.drawable.selector_btn_deactive);
            }
        } else {
            this.enableEmojiLayout
                    .setBackgroundResource(R.drawable.selector_btn_deactive);
            this.setDefaultLayout
                    .setBackgroundResource(R.drawable.selector_btn_deactive);
            this.selectThemeLayout
                    .setBackgroundResource(R.drawable.selector_btn_deactive);
            this.tryNowLayout
                    .setBackgroundResource(R.drawable.selector_btn_deactive);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
    }

    /**
     * Starts a timer that refreshes the button states every 500 ms.
     */
    private void startPolling() {
        // Once a timer exists, further calls do nothing, so onResume and the picker share one
        // timer.
        if (pollTimer == null) {
            pollTimer = new Timer();
            // First run at once, then every 500 ms until the timer is cancelled.
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer's own thread while updateButtons changes
                    // views, so each tick is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateButtons();
                        }
                    });
                }
            }, 0, 500);
        }

    }

    @Override
    public void onBackPressed() {
        // Stops polling before leaving; onDestroy cancels again if the back key was not used.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Rotation, finish or removal from recents skip the back key, so the timer stops here too.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroy();
    }
}
