/*
 * Hosts the settings fragment, colors its background by app type and dark mode, and exposes the
 * live instance through a static getter set in onCreate and cleared in onDestroy. It also
 * implements a hidden gesture: taps on the app-mode menu item are counted, and reaching the tap
 * count from the app mode settings opens AppModePreferenceActivity, directly or after a password
 * dialog. A reset task posted 2000 ms after each tap zeroes the counter, so the taps must come in
 * quick succession. Rotation settings are applied on create and followed by a ContentObserver
 * until destroy.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.web.WebDialog;
import com.renrivo.utilities.logger.Log;

public class SlittePreferenceActivity extends BaseActivity {
    private static final String TAG = SlittePreferenceActivity.class.getName();
    private AppModeSettings m_appModeSettings;
    /**
     * Taps on the app-mode item; set back to zero when the threshold is reached or by
     * AppModeResetTask.
     */
    private int m_appModeClickCount;
    private MenuItem m_miDebug = null;
    /**
     * The pending reset, kept so the next tap can cancel it before posting a new one.
     */
    private AppModeResetTask m_appModeResetTask;
    private Handler m_handler;
    private ContentObserver rotationObserver;
    /**
     * Set at the end of onCreate and set to null in onDestroy.
     */
    private static SlittePreferenceActivity prefActivity;

    public static SlittePreferenceActivity getPrefActivity() {
        return prefActivity;
    }

    private boolean m_isColorModeReset;
    private ColorManager.MODE m_previousColorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");

        // Set current orientation
        SlitteApp.setActivityRotation(this);

        // Register ContentObserver for rotation settings
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                SlitteApp.setActivityRotation(SlittePreferenceActivity.this);
            }
        };
        SlitteApp.registerRotationSensor(this, rotationObserver);

        super.onCreate(savedInstanceState);

        // Display the fragment as the main content
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SlittePreferenceFragment(), "PREF_FRAGMANET").commit();
        setContentColor();

        m_handler = new Handler(getMainLooper());

        // An existing web dialog is restored to default values and reset, both here and after
        // destruction.
        if (WebDialog.getInstance().getWebViewDialog() != null) {
            WebDialog.getInstance().returnDefaultValue();
            WebDialog.getInstance().resetWebDialogs();
        }
        prefActivity = this;
    }

    /**
     * Recolors the content background, the action bar and the status bar in one call.
     */
    public void updateColorMode() {
        setContentColor();
        setActionBarColor();
        setStatusBarColor();
    }

    private void setContentColor() {
        // Outside the chayns app the color comes from ColorManager; inside it a dark gray is used
        // when the location color mode is DARK or system dark mode is on, and a near-white
        // otherwise.
        if (!SlitteApp.isChaynsApp()){
            findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        } else {
            // With no SlitteActivity instance, only the system dark mode check decides.
            if ((SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() ==  ColorManager.MODE.DARK ) ||
                    (SlitteApp.isDarkModeOn(this))){
                findViewById(android.R.id.content).setBackgroundColor(Color.parseColor("#1E1E1E"));
            } else {
                findViewById(android.R.id.content).setBackgroundColor(Color.parseColor("#F9F9F9"));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        prefActivity = null;
        if (rotationObserver != null) {
            getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
        }
        super.onDestroy();

        if (WebDialog.getInstance().getWebViewDialog() != null) {
            WebDialog.getInstance().returnDefaultValue();
            WebDialog.getInstance().resetWebDialogs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        m_miDebug = menu.findItem(R.id.menu_item_settings_debug);
        m_miDebug.setVisible(false);
        // Clearing removes every item inflated above, so this method leaves the menu empty.
        menu.clear();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out-to-right transition as this activity closes.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are reread on each resume, so the tap count and password used below are
        // current.
        m_appModeSettings = SlitteApp.getAppModeSettings();

        // Handle changes of fragment
        SlittePreferenceFragment fragment = (SlittePreferenceFragment) getFragmentManager().findFragmentByTag("PREF_FRAGMANET");

        if ((fragment != null) && (fragment.isVisible())) {
            fragment.onResume();
        }
    }

    /**
     * Consumes {@link MenuItem#getItemId() menu item ids} and handles them.
     *
     * @param item The pressed {@link MenuItem}
     * @return A {@link Boolean} indicating the consuming of the
     * {@link MenuItem#getItemId() menu item id}.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_item_settings_debug) {
            // The debug item opens DebugActivity only in debug builds of the app.
            if (SlitteApp.isDebug()) {
                Intent intent = new Intent(this, DebugActivity.class);
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.menu_item_settings_app_mode) {
            int clickCount = ++m_appModeClickCount;
            // Example: with a tap count of 5, the fifth tap with no gap over 2000 ms opens the app
            // mode screen; with null settings the counter only grows until the reset task clears
            // it.
            if ((m_appModeSettings != null) && (clickCount >= m_appModeSettings.getTapCount())) {
                m_appModeClickCount = 0;

                // A null or empty password opens the app mode screen without a dialog.
                if ((m_appModeSettings.getPassword() == null) || (m_appModeSettings.getPassword().length() <= 0)) {
                    // No password
                    Intent intent = new Intent(this, AppModePreferenceActivity.class);
                    startActivity(intent);
                } else {
                    // With password

                    DialogManager.showInputDialog(this, R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE, password -> {

                        // A null result from the dialog is ignored; a wrong password also does
                        // nothing.
                        if (password == null) {
                            return;
                        }

                        // contentEquals is an exact, case-sensitive comparison.
                        if (m_appModeSettings.getPassword().contentEquals(password)) {
                            Intent intent = new Intent(SlittePreferenceActivity.this, AppModePreferenceActivity.class);
                            startActivity(intent);
                        }
                    }, m_appModeSettings.getAutomaticClose());
                }
            }

            // Cancelling the earlier reset restarts the 2000 ms window at every tap: taps at 0,
            // 1500 and 3000 ms keep counting, while a gap over 2000 ms zeroes the counter.
            if (m_appModeResetTask != null) {
                m_handler.removeCallbacks(m_appModeResetTask);
                m_appModeResetTask = null;
            }

            m_appModeResetTask = new AppModeResetTask();
            m_handler.postDelayed(m_appModeResetTask, 2000);
        }

        // The result comes from the superclass whichever branch ran.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted on the main looper handler, so the counter is only changed on the main thread.
     */
    private class AppModeResetTask implements Runnable {
        /**
         * Resets the app mode tap counter.
         */
        @Override
        public void run() {
            Log.v(TAG, "AppModeResetTask");
            m_appModeClickCount = 0;
        }
    }

}
