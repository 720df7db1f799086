package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Airdentify (being recognised by the site's devices nearby): the range the user allows, kept on
 * the Airdentify server (address: setting {@code PREF_AIRDENTIFY_URL}, else string {@code airdentify_url}). 0 switches it off.
 */
public enum AirdentifyManager {
    INSTANCE;

    /** The server's answer: the range the user allows (0: off). */
    public static class AirdentifyStatus {
        private final int m_range;

        public AirdentifyStatus(int range) {
            m_range = range;
        }

        public int getRange() {
            return m_range;
        }
    }

    /** Sends the range; the callback gets whether the server took it. */
    public void setAirdentifyRange(int range, IValueCallback<Boolean> callback) {
        Context context = SlitteApp.getAppContext();
        String body;
        try {
            body = new JSONObject().put("range", range).toString();
        } catch (JSONException e) {
            callback.callback(false);
            return;
        }
        // Same address rule as requestAirdentifyStatus: the setting overrides the bundled string;
        // the user's web token goes along.
        ServerRequest.send("PUT", Preferences.getPreference(context, "PREF_AIRDENTIFY_URL", context.getString(R.string.airdentify_url)), body, LoginManager.getInstance().getWebToken(), callback);
    }

    /** Asks the server for the range; the callback is called only when the server answered. */
    public void requestAirdentifyStatus(IValueCallback<AirdentifyStatus> callback) {
        Context context = SlitteApp.getAppContext();
        ServerRequest.get(Preferences.getPreference(context, "PREF_AIRDENTIFY_URL", context.getString(R.string.airdentify_url)), LoginManager.getInstance().getWebToken(), body -> {
            // No answer: the callback is not called at all, so callers must not wait on it.
            if (body == null) {
                return;
            }
            try {
                // A missing range field reads as 0, i.e. off; a body that is not JSON calls
                // nothing.
                callback.callback(new AirdentifyStatus(new JSONObject(body).optInt("range", 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
