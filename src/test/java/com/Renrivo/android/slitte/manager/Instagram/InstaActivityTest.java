package com.Renrivo.android.slitte.manager.Instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstaActivityTest {

    /**
     * The redirect_uri is the address whose loading ends the login.
     */
    private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/?client_id=ID"
            + "&redirect_uri=https://login.portal.example/redirect/v3/index.html&response_type=code";

    /**
     * The listener is registered before and unregistered after each test, so only this test's
     * events are counted.
     */
    private final List<OnInstaLoggedInEvent> m_events = new ArrayList<>();
    private final Object m_listener = new Object() {
        @Subscribe
        public void onLoggedIn(OnInstaLoggedInEvent event) {
            m_events.add(event);
        }
    };

    @Before
    public void setUp() {
        EventBus.getInstance().register(m_listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(m_listener);
    }

    /**
     * A main-frame GET redirect, the shape in which the provider sends the browser back.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadsTheProviderPageAndHandsBackTheRedirectsCode() {
        InstaActivity activity = Robolectric.buildActivity(InstaActivity.class,
                new Intent().putExtra("INSTA_URL_EXTERN", AUTH_URL)).setup().get();
        WebView webView = activity.findViewById(R.id.wvProviderLogin);
        assertEquals(AUTH_URL, shadowOf(webView).getLastLoadedUrl());

        // the provider's own pages stay in the web view
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("https://api.instagram.com/accounts/login/")));
        assertTrue(m_events.isEmpty());

        // true means the client took the redirect over; the code is read from the query, so "#_"
        // is not part of it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("https://login.portal.example/redirect/v3/index.html?code=AQB12#_")));
        // The event and the finish can be posted, so the looper is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, m_events.size());
        assertEquals("AQB12", m_events.get(0).getAccessCode());
        assertFalse(m_events.get(0).getCanceled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOrAnErrorRedirectCancels() {
        InstaActivity activity = Robolectric.buildActivity(InstaActivity.class,
                new Intent().putExtra("INSTA_URL_EXTERN", AUTH_URL)).setup().get();
        // Back is a cancel: it sends an event with no code and finishes.
        activity.onBackPressed();

        InstaActivity denied = Robolectric.buildActivity(InstaActivity.class,
                new Intent().putExtra("INSTA_URL_EXTERN", AUTH_URL)).setup().get();
        WebView webView = denied.findViewById(R.id.wvProviderLogin);
        // An error parameter in place of a code is a cancel as well.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("https://login.portal.example/redirect/v3/index.html?error=access_denied"));
        shadowOf(Looper.getMainLooper()).idle();

        // Both activities report to the same listener, so there is one canceled event for each.
        assertEquals(2, m_events.size());
        for (OnInstaLoggedInEvent event : m_events) {
            assertTrue(event.getCanceled());
            assertNull(event.getAccessCode());
        }
        assertTrue(activity.isFinishing() && denied.isFinishing());
    }
}
