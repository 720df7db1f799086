package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A page's call, from its JSON through the dispatcher to the app's factory, and the JavaScript
 * that the page gets back in its web view; the parts joined as ChaynsLocationWebView joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaynsWebBridgeTest {
    private Activity activity;
    private BaseChaynsWebView webView;
    private ChaynsCallsImpl chaynsWebView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new BaseChaynsWebView(activity);
        chaynsWebView = new ChaynsCallsImpl(webView, activity, null, null, null);
    }

    /** Joins the factories to the web view and runs the page's call; returns what the page got. */
    private String call(String json, Object... factories) {
        ChaynsCalls calls = new ChaynsCalls(new ArrayList<>(Arrays.asList(factories)));
        ChaynsLocationCallsInterface bridge = new ChaynsLocationCallsInterface(calls, chaynsWebView);
        bridge.jsonCall(json);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void callWithoutItsRequiredFieldIsAnsweredWithTheError() {
        assertEquals("javascript:chaynsCallError({\"action\":\"ScreenshotCall\",\"code\":3,\"message\":\"required field missing: callback\"});",
                call("{\"action\":\"ScreenshotCall\",\"value\":{\"base64\":true}}"));
    }
}
