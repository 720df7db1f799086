package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.google.gson.Gson;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A page's call, from its JSON through the dispatcher to the app's factory, and the JavaScript
 * that the page gets back; the web view joins the parts itself (ChaynsLocationWebView).
 */
@RunWith(RobolectricTestRunner.class)
public class ChaynsWebBridgeTest {
    /**
     * Kept in a field so tearDown can destroy it whatever the test did.
     */
    private ChaynsLocationWebView webView;

    @After
    public void tearDown() {
        // the web view listens on the app's event bus until it is destroyed
        if (webView != null) {
            webView.destroy();
        }
    }

    private void open(Activity activity) {
        webView = new ChaynsLocationWebView(activity);
    }

    private void open() {
        open(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Runs the page's call as the page does (its JS object); returns the last script it got. */
    private String call(String json) {
        // The page's JS object is the interface registered under JS_INTERFACE_NAME. Calling
        // jsonCall on it is what the page does.
        BaseCallsInterface bridge = (BaseCallsInterface) shadowOf(webView).getJavascriptInterface(ChaynsLocationCallsInterface.JS_INTERFACE_NAME);
        bridge.jsonCall(json);
        // Answers may be posted to the main looper; idling first makes them reach the web view.
        idle();
        return lastScript();
    }

    private String lastScript() {
        idle();
        // Answers are loaded as "javascript:" URLs, so the last loaded URL is the last script the
        // page got.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void uiTappAndLoginCallsAnswerThePage() {
        open();
        // UIFactory: no radio stream is set up
        assertEquals("javascript:radio({\"retVal\":{\"errorType\":1,\"description\":\"no radio source\"}});",
                call("{\"action\":\"GetRadioInfoCall\",\"value\":{\"callback\":\"radio\"}}"));

        // TappFactory: the page hears when its tapp is shown
        call("{\"action\":\"OnTappVisibilityChanged\",\"value\":{\"callback\":\"visible\"}}");
        // "onFocus" is what the test expects the page to hear as ON_SHOW.
        webView.getChaynsWebView().tappVisibilityChanged("onFocus");
        assertEquals("javascript:visible({\"retVal\":\"ON_SHOW\"});", lastScript());

        // LoginFactory: the page waits for the login and gets its result
        call("{\"action\":\"TobitLoginCall\",\"value\":{\"callback\":\"loggedIn\"}}");
        // The login result is handed straight to the web view's handler, as the bus would deliver
        // it.
        webView.onLoggedInEvent(new OnLoggedInEvent(TobitLoginCall.STATES.SUCCESS));
        assertEquals("javascript:loggedIn({\"retVal\":{\"loginState\":\"SUCCESS\"}});", lastScript());
    }

    @Test
    public void qrCodeScanAnswersWithTheScannedCode() {
        // The sliding-scanner flag is static app state. It is saved here and restored in finally
        // so it does not leak into other tests.
        boolean slidingScanner = SlitteApp.isEnableSlidingQrScanner();
        SlitteApp.setEnableSlidingQrScanner(true);
        try {
            open();
            // "param" is echoed back beside retVal in the answer.
            call("{\"action\":\"QRScanCall\",\"value\":{\"callback\":\"scanned\",\"param\":7}}");
            webView.fireQRCodeResult("4711", null);
            assertEquals("javascript:scanned({\"param\":7,\"retVal\":{\"resultType\":0,\"qrCode\":\"4711\",\"status\":0}});", lastScript());
        } finally {
            SlitteApp.setEnableSlidingQrScanner(slidingScanner);
        }
    }

    @Test
    public void dataDialogAndNavigationCallsAnswerThePage() {
        open();
        // DataFactory: the site's tapps
        TabGroup group = new Gson().fromJson("{\"id\":1,\"tapps\":[{\"id\":42,\"internalName\":\"news\",\"showName\":\"News\"}]}", TabGroup.class);
        TabManager tabManager = TabManager.getINSTANCE();
        // TabManager is shared. Its groups and timestamp are saved and put back right after the
        // call, before any assertion can fail.
        ArrayList<TabGroup> groups = tabManager.getTabGroups();
        int timestamp = tabManager.getTimestamp();
        tabManager.setTabGroups(new ArrayList<>(Collections.singletonList(group)), 1);
        String tapps = call("{\"action\":\"GetTappsCall\",\"value\":{\"callback\":\"tapps\"}}");
        tabManager.setTabGroups(groups, timestamp);
        // Flags absent from the input JSON still appear in the answer with their default false.
        assertEquals("javascript:tapps({\"retVal\":[{\"id\":42,\"internalName\":\"news\",\"showName\":\"News\",\"isChaynsIdTapp\":false,\"injectHeader\":false,\"hideTitleImage\":false,\"hideBackgroundIcon\":false}]});",
                tapps);

        // DialogFactory: the button the user pressed
        call("{\"action\":\"ShowDialogCall\",\"value\":{\"callback\":\"pressed\",\"dialog\":{\"title\":\"Delete?\",\"buttons\":[{\"text\":\"Yes\",\"type\":\"POSITIVE\"},{\"text\":\"No\",\"type\":\"NEGATIVE\"}]}}}");
        // The negative button is pressed, so the answer names "NEGATIVE", not the first button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:pressed({\"retVal\":\"NEGATIVE\"});", lastScript());

        // UiActionFactory: a screenshot as Base64 PNG
        String screenshot = call("{\"action\":\"ScreenshotCall\",\"value\":{\"callback\":\"shot\",\"base64\":true}}");
        // The script is the assertion's message, so a failure shows what the page got.
        assertTrue(screenshot, screenshot.startsWith("javascript:shot({\"retVal\":{\"image\":\"iVBORw0KGgo"));

        // a required field missing: the page gets the error
        assertEquals("javascript:chaynsCallError({\"action\":\"ScreenshotCall\",\"code\":3,\"message\":\"required field missing: callback\"});",
                call("{\"action\":\"ScreenshotCall\",\"value\":{\"base64\":true}}"));
    }

    @Test
    public void bleCallsRunThroughTheirFactories() throws Exception {
        // DeviceControlApp is a process-wide singleton: start without the modules of other tests
        Field instance = DeviceControlApp.class.getDeclaredField("deviceControlApp");
        instance.setAccessible(true);
        instance.set(null, null);
        // Location and Bluetooth permissions are granted, and the adapter enabled, before the
        // activity exists, so the BLE calls do not fail on them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The activity is only constructed; no lifecycle callbacks run on it.
        open(Robolectric.buildActivity(SlitteActivity.class).get());
        // BluetoothFactory: the BLE server is stopped
        assertEquals("javascript:server({\"retVal\":{\"bleStatus\":3}});",
                call("{\"action\":\"BleServerCall\",\"value\":{\"callback\":\"server\",\"enable\":false}}"));

        // BleDevicesFactory: a V2 lock search runs on the lock modules of the DeviceControlApp,
        // which reports the search and, with no lock around, its end
        call("{\"action\":\"BleLockActionCallV2\",\"value\":{\"callback\":\"lock\",\"multiSearchType\":1}}");
        // Duration.ZERO polls without first moving the clock; progressType 1 is the search start.
        assertEquals("javascript:lock({\"retVal\":{\"lockInfos\":[],\"bleConnected\":false,\"progressType\":1}});", awaitScript("lock", Duration.ZERO));
        // The clock first runs the full 10 s scan duration. The prefix, with progressType 0, skips
        // the earlier start script until the end arrives.
        assertEquals("javascript:lock({\"retVal\":{\"lockInfos\":[],\"bleConnected\":false,\"progressType\":0,"
                + "\"lockException\":{\"exceptionType\":2,\"message\":\"stopped scan because scan duration reached after 10000 ms\"}}});",
                awaitScript("lock({\"retVal\":{\"lockInfos\":[],\"bleConnected\":false,\"progressType\":0", Duration.ofSeconds(10)));
    }

    @Test
    public void tappPageThatFailsOrLoadsTooLongCountsAsFailed() {
        ChaynsWebView tappView = new ChaynsWebView(Robolectric.buildActivity(Activity.class).setup().get());
        try {
            ArrayList<Boolean> loaded = new ArrayList<>();
            // Each load outcome is appended: true for a finished page, false for a failed one.
            tappView.setWebviewLoadedCallback(loaded::add);
            WebViewClient client = shadowOf(tappView).getWebViewClient();

            client.onPageStarted(tappView, "https://chayns.net/1", null);
            client.onPageFinished(tappView, "https://chayns.net/1");
            // The second page starts and never finishes.
            client.onPageStarted(tappView, "https://chayns.net/2", null);
            assertTrue(tappView.isWebViewLoading());
            // Advancing by exactly LONG_LOAD_TIMEOUT_MS must fire the timeout, which reports the
            // page as failed and ends loading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChaynsWebView.LONG_LOAD_TIMEOUT_MS));

            assertEquals(Arrays.asList(true, false), loaded);
            assertTrue(tappView.didWebViewLoadErrorOccur());
            assertFalse(tappView.isWebViewLoading());
        } finally {
            tappView.destroy();
        }
    }

    /**
     * Lets the clock run by the time given, then on in steps of 100 ms (up to 5 s; the device
     * library also works on a thread of its own) until the page gets a script that starts so.
     */
    private String awaitScript(String start, Duration clock) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(clock);
        // That is at most 50 rounds of 100 ms of virtual time (5 s). Each 20 ms real sleep lets
        // the library's own thread run, about 1 s of real time in all.
        for (int i = 0; i < 50 && !lastScript().startsWith("javascript:" + start); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return lastScript();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
