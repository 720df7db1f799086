package com.Renrivo.android.slitte.thread;

import android.webkit.CookieManager;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Removes all cookies of the web views (at logout, so no page keeps the user's session) off the
 * UI thread, and tells the callback whether that worked.
 */
public class RemoveCookiesThread extends Thread {

    private final IValueCallback<Boolean> m_callback;

    public RemoveCookiesThread(IValueCallback<Boolean> callback) {
        super("RemoveCookiesThread");
        m_callback = callback;
    }

    @Override
    public void run() {
        boolean success;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Success only means no call threw. With null callbacks, the removals' own results are
            // not awaited.
            cookieManager.removeAllCookies(null);
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Called on this background thread, not on the UI thread.
        if (m_callback != null) {
            m_callback.callback(success);
        }
    }
}
