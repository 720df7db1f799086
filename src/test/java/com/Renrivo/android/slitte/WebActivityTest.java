package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheGivenUrlAndClosesWithoutOne() {
        String url = "https://chayns.net/77892-10814/tapp/index/412464";
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, url)
                .putExtra(WebActivity.INTENT_EXTRA_TITLE, "")).setup().get();
        // Loading may be posted, so the main looper is drained before reading the last URL.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the prefix is compared, so anything added to the loaded URL does not fail this.
        assertTrue(shadowOf(activity.m_urlFragment.getWebView()).getLastLoadedUrl().startsWith(url));

        // Without the URL extra the activity finishes itself during setup.
        WebActivity empty = Robolectric.buildActivity(WebActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }
}
