package com.Renrivo.android.slitte.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrBubbleServiceTest {

    @Test
    public void aBubbleTappedAwayIsOpaqueWhenShownAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        QrBubbleService service = Robolectric.buildService(QrBubbleService.class).create().get();
        service.onBind(null);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View bubble = ((ShadowWindowManagerImpl) shadowOf(windows)).getViews().get(0);

        // a tap opens the scanner and hides the bubble; later the app shows it again
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.hideShowQrBubble(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(1f, bubble.getAlpha(), 0f);
    }
}
