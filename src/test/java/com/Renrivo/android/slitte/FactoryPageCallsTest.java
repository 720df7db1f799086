package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The calls of the UI, Tapp, QR code and Login factories, sent as JSON by the page of the main
 * screen's first tapp, as the running app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FactoryPageCallsTest {
    private SlitteActivity activity;
    private ChaynsWebView page;

    @Before
    public void start() throws Exception {
        activity = (SlitteActivity) StartApp.launch();
        page = StartApp.tappPage(activity, 100);
    }

    @After
    public void finish() {
        StartApp.finishAll();
    }

    /** Sends the call through the page's JS object; gives the last script the page got. */
    private String call(String json) {
        StartApp.bridge(page).jsonCall(json);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void uiCalls() {
        call("{\"action\":\"SetScreenOrientationCall\",\"value\":{\"orientation\":0}}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("javascript:orientation({\"retVal\":0});", call("{\"action\":\"GetScreenOrientationCall\",\"value\":{\"callback\":\"orientation\"}}"));

        call("{\"action\":\"SetKeepScreenOnCall\",\"value\":{\"enabled\":true}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.getKeepScreenOn());

        call("{\"action\":\"DisableSwipeBackGestureCall\",\"value\":{\"disable\":true,\"callback\":\"back\"}}");
        activity.onBackPressed();
        assertEquals("javascript:back({});", shadowOf(page).getLastLoadedUrl());

        assertEquals("javascript:settings({\"retVal\":true});", call("{\"action\":\"OpenSettingsActivityCall\",\"value\":{\"callback\":\"settings\"}}"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlittePreferenceActivity.class.getName(), settings.getComponent().getClassName());

        assertEquals("javascript:chaynsCallError({\"action\":\"SetScreenOrientationCall\",\"code\":3,\"message\":\"required field missing: orientation\"});",
                call("{\"action\":\"SetScreenOrientationCall\",\"value\":{}}"));

        // a redraw keeps the page at its full size
        call("{\"action\":\"ForceRerenderWebviewCall\",\"value\":{}}");
        View refreshView = (View) page.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, refreshView.getLayoutParams().width);
    }

    @Test
    public void tappCalls() throws Exception {
        call("{\"action\":\"SetWebViewBackgroundColorCall\",\"value\":{\"color\":-16776961}}");
        assertEquals("javascript:color({\"retVal\":-16776961});", call("{\"action\":\"GetWebViewBackgroundColorCall\",\"value\":{\"callback\":\"color\"}}"));

        // the page selects its own tapp with params: they go to the page instead of a reload (the selection's task runs in the background)
        call("{\"action\":\"SetTappActionCallbackCall\",\"value\":{\"callback\":\"action\"}}");
        call("{\"action\":\"SelectTappCall\",\"value\":{\"id\":100,\"params\":[\"a=1\"]}}");
        StartApp.await(() -> !shadowOf(page).getLastLoadedUrl().startsWith("javascript:color("));
        assertEquals("javascript:action({\"retVal\":{\"a\":\"1\"}});", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void qrCodeCalls() throws Exception {
        String code = call("{\"action\":\"GenerateQRCodeCall\",\"value\":{\"content\":\"4711\",\"callback\":\"qr\"}}");
        assertTrue(code, code.startsWith("javascript:qr({\"retVal\":\"iVBORw0KGgo"));

        call("{\"action\":\"ShowQRCodeCall\",\"value\":{\"content\":\"4711\"}}");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("4711", shown.getStringExtra(BarcodeActivity.INTENT_QR_CODE_DATA));

        // a logged-in user's pay-by-app card, for the private account that the account service gives
        StartApp.logIn();
        StartApp.await(() -> AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) != null);
        call("{\"action\":\"ShowOPMQRCodeCall\"}");
        PayByAppCardActivity card = StartApp.open(PayByAppCardActivity.class, shadowOf(activity).getNextStartedActivity());
        assertFalse(card.isFinishing());
        assertEquals("Ada Lovelace", ((TextView) card.findViewById(R.id.tvQRCodeUserName)).getText().toString());
    }

    @Test
    public void loginCalls() throws Exception {
        String isLoggedIn = "{\"action\":\"IsLoggedInCall\",\"value\":{\"callback\":\"loggedIn\"}}";
        assertEquals("javascript:loggedIn({\"retVal\":false});", call(isLoggedIn));
        StartApp.logIn();
        assertEquals("javascript:loggedIn({\"retVal\":true});", call(isLoggedIn));

        // the logout reaches the page that listens for changes of the login (the main app hands it the tab's information)
        call("{\"action\":\"RegisterAccessTokenChangeCall\",\"value\":{\"callback\":\"token\"}}");
        assertEquals("javascript:token({\"retVal\":{\"siteId\":\"12345-67890\",\"locationId\":378,\"tappId\":100,\"appVersion\":\"1\"}});",
                call("{\"action\":\"LogoutUserCall\"}"));
        assertEquals("javascript:loggedIn({\"retVal\":false});", call(isLoggedIn));
    }
}
