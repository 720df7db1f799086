package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver;
import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that open from the main screen, from the start as a person or a page opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScreensTest {
    private SlitteActivity main;

    @Before
    public void start() throws Exception {
        main = (SlitteActivity) StartApp.launch();
    }

    @After
    public void finish() {
        StartApp.finishAll();
    }

    @Test
    public void moreSheetShowsEachRowWithItsLabelAndIconAndItsSettingsRowOpensTheSettings() throws Exception {
        ListView rows = openMore();
        List<String> labels = new ArrayList<>();
        // Child 0 is not one of the rows compared, so each row's list position is its index in
        // labels plus one.
        for (int i = 1; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            labels.add(((TextView) row.findViewById(R.id.tapp_text)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.tapp_icon)).getDrawable());
        }
        assertEquals(List.of("Account", "Moretabs near sites", "Moretabs create sites", "Settings"), labels);

        // Adds the one back to get from the index in labels to the list position.
        int settings = labels.indexOf("Settings") + 1;
        rows.performItemClick(rows.getChildAt(settings), settings, settings);
        assertEquals(SlittePreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheirItemsAndEachClickWorks() throws Exception {
        ListView rows = openMore();
        // Settings is the last row, as the first test asserts.
        int settings = rows.getChildCount() - 1;
        rows.performItemClick(rows.getChildAt(settings), settings, settings);
        SlittePreferenceActivity screen = StartApp.open(SlittePreferenceActivity.class, shadowOf(main).getNextStartedActivity());
        StartApp.settle();
        ListView items = screen.findViewById(android.R.id.list);

        // a switch writes its preference
        Application app = RuntimeEnvironment.getApplication();
        // With no stored value the default true is read, so the switch starts on.
        assertTrue(Preferences.getPreference(app, "PREF_ENABLE_SYSTEMCOLORMODE", true));
        click(items, "Pref system theme title");
        assertFalse(Preferences.getPreference(app, "PREF_ENABLE_SYSTEMCOLORMODE", true));

        // the build version, three times, shows the ids
        for (int i = 0; i < 3; i++) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            click(items, "Title build version");
        }
        AlertDialog ids = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ids.isShowing());
        // The dialog's message must contain the site id that the app was launched with.
        assertTrue(shadowOf(ids).getMessage().toString().contains("SiteID: 12345-67890"));
    }

    @Test
    public void pageOpensTheIntercomScreenWithItsHeaderAndThreadPage() throws Exception {
        String thread = StartApp.server().address() + "/12345-67890/tapp/251441";
        StartApp.bridge(StartApp.tappPage(main, 100)).jsonCall("{\"action\":\"OpenCommunicationViewCall\",\"value\":{\"viewId\":\"chat-1\",\"url\":\"" + thread + "\","
                + "\"header\":{\"title\":{\"text\":\"Anna\",\"subText\":\"online\"},\"options\":[{\"button\":{\"text\":\"Call\",\"type\":0},\"action\":\"startCall\"}]}}}");
        StartApp.settle();
        IntercomThreadActivity intercom = StartApp.open(IntercomThreadActivity.class, shadowOf(main).getNextStartedActivity());
        StartApp.settle();

        View header = intercom.findViewById(R.id.customActionBar);
        assertEquals("Anna", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("online", ((TextView) header.findViewById(R.id.subTitle)).getText().toString());
        Button call = (Button) ((LinearLayout) header.findViewById(R.id.llButtonsHolder)).getChildAt(0);
        assertEquals("Call", call.getText().toString());
        IntercomThreadFragment fragment = (IntercomThreadFragment) intercom.getSupportFragmentManager().findFragmentByTag("chat-1");
        ChaynsWebView page = ((NewURLFragment) fragment.getNewUrlFragment()).getWebView();
        assertEquals(thread, shadowOf(page).getLastLoadedUrl());

        call.performClick();
        // The header button's action name is run on the thread page as a call with no arguments.
        assertEquals("javascript:startCall()", shadowOf(page).getLastLoadedUrl());

        // a night-mode switch reaches the thread instead of recreating the screen
        assertSame(intercom, StartApp.controllerOf(intercom).configurationChange(night(intercom)).get());
    }

    @Test
    public void twoDownloadsInARowBothShowTheirInfoBar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two downloads in a row check that the bar shows again after the first one has hidden it.
        for (String name : new String[]{"first.txt", "second.txt"}) {
            StartApp.bridge(StartApp.tappPage(main, 100)).getCallInterface().downloadFile(name, "data:text/plain;base64,SGVsbG8h", "text/plain", false);
            StartApp.settle();
            View bar = main.findViewById(R.id.bottom_download_info);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(name, ((TextView) bar.findViewById(R.id.bottom_download_info_fileName)).getText().toString());
            // the bar hides itself after five seconds
            for (int i = 0; i < 3; i++) {
                StartApp.settle();
            }
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    @Test
    public void runningScreenIsInTheForegroundAndABeaconSwitchesIt() throws Exception {
        assertTrue(SlitteApp.isActivityInForeground());

        Application app = RuntimeEnvironment.getApplication();
        Intent beacon = new Intent(BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI).setPackage(app.getPackageName())
                .putExtra(BeaconNotiBroadcastReceiver.INTENT_EXTRA_BEACON_NOTI_ACTION, 1)
                .putExtra(BeaconNotiBroadcastReceiver.INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM, "250359");
        // the system hands the broadcast to the receivers of the manifest (Robolectric's binary
        // resources register none)
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(beacon, 0);
        // Exactly one receiver in the manifest must take the beacon action; the test creates it
        // and hands it the broadcast.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, beacon);
        StartApp.settle();

        // The action param is the id of the tapp that the running screen switches to.
        assertEquals(250359, main.getNavigationManager().getCurrentTappId());
        // No new activity may be started; the running screen itself shows the tapp.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nightModeSwitchReachesTheRunningScreensInsteadOfRecreatingThem() throws Exception {
        assertSame(main, StartApp.controllerOf(main).configurationChange(night(main)).get());
        assertEquals(ColorManager.MODE.DARK, main.getLocationColorMode());
    }

    private static Configuration night(Activity activity) {
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        // Only the night bits of uiMode are replaced; the UI type bits are kept.
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        return night;
    }

    /** Opens the "More" sheet as a person does, by its bottom bar item; gives its list. */
    private ListView openMore() throws Exception {
        // The "More" item's first child takes the click, as a tap on it does.
        StartTest.labelled(StartApp.views(main.getWindow().getDecorView(), CustomBottomNavigationMenuItem.class), "More").getChildAt(0).performClick();
        StartApp.settle();
        MoreBottomTabs more = StartApp.views(main.getWindow().getDecorView(), MoreBottomTabs.class).get(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        return StartApp.views(more, ListView.class).get(0);
    }

    /** Clicks the settings item of that title, as a tap on its row does. */
    private static void click(ListView items, String title) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            // getTitle gives a CharSequence, so contentEquals compares its text whatever its type.
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                // The row view is built from the adapter because the clicked view need not be on
                // screen.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        // A missing title fails the test instead of passing without a click.
        throw new AssertionError("no settings item " + title);
    }
}
