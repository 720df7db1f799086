package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * Lets the screen of an activity blink in colours a web page chose (e.g. to be found in a crowd):
 * a view over the whole content shows the colours one after the other, 250 ms each.
 */
public class ScreenBlinkManager {

    private static final long STEP_MS = 250;

    private final Activity m_activity;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private View m_overlay;
    private Callback<Object> m_callback;
    private ArrayList<Integer> m_colors;
    private int m_steps;
    private int m_step;

    public ScreenBlinkManager(Activity activity) {
        m_activity = activity;
    }

    /**
     * With {@code start}, blinks through {@code colors} {@code flashCount} times (0 or less: until
     * ended), else ends a blinking. The callback gets true when the blinking ran out and false when
     * it was ended before. {@code sequence} (the page's name of the pattern) doesn't change the
     * blinking here: every step shows the next colour.
     */
    public void startScreenBlinker(boolean start, ArrayList<Integer> colors, int flashCount, String sequence, Callback<Object> callback) {
        // All work runs on the main thread, so the overlay and the fields are only touched there.
        m_handler.post(() -> {
            // A blinking that is still running is ended first, and its callback gets false.
            endAnimation(false);
            if (!start || colors == null || colors.isEmpty()) {
                if (callback != null) {
                    callback.callback(false);
                }
                return;
            }
            m_colors = new ArrayList<>(colors);
            // Example: 3 flashes with 2 colours give 6 steps, 1.5 s. 0 steps means no end.
            m_steps = flashCount > 0 ? flashCount * colors.size() : 0;
            m_step = 0;
            m_callback = callback;
            m_overlay = new View(m_activity);
            ViewGroup content = m_activity.findViewById(android.R.id.content);
            // Added last to the content, so it is drawn over everything else.
            content.addView(m_overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            step();
        });
    }

    public boolean isAnimationActive() {
        return m_overlay != null;
    }

    /** Ends the blinking; the waiting callback gets {@code completed}. */
    public void endAnimation(boolean completed) {
        // Drops every post on this handler, the next step included.
        m_handler.removeCallbacksAndMessages(null);
        if (m_overlay != null && m_overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_overlay.getParent()).removeView(m_overlay);
        }
        m_overlay = null;
        // Cleared before it is called, so each callback is called at most once.
        Callback<Object> callback = m_callback;
        m_callback = null;
        if (callback != null) {
            callback.callback(completed);
        }
    }

    private void step() {
        if (m_overlay == null) {
            return;
        }
        // Checked before the next colour is shown, so the last colour stays 250 ms before the end.
        if (m_steps > 0 && m_step >= m_steps) {
            endAnimation(true);
            return;
        }
        m_overlay.setBackgroundColor(m_colors.get(m_step % m_colors.size()));
        m_step++;
        m_handler.postDelayed(this::step, STEP_MS);
    }
}
