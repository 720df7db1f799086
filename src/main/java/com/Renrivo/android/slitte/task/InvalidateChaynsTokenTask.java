package com.Renrivo.android.slitte.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.utilities.logger.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the auth server at logout that the user's tokens (long and short token) are no longer
 * valid: {@code DELETE} to the setting {@code PREF_INVALIDATE_TOKEN_URL} (else string {@code invalidate_token_url}) with each token as bearer. Gives the number of
 * tokens the server accepted.
 */
public class InvalidateChaynsTokenTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = InvalidateChaynsTokenTask.class.getSimpleName();
    /**
     * One client is shared by all tasks, so connections are reused across tokens.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    protected Integer doInBackground(String... tokens) {
        String url = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INVALIDATE_TOKEN_URL", SlitteApp.getAppContext().getString(R.string.invalidate_token_url));
        int invalidated = 0;
        for (String token : tokens) {
            // Null or empty tokens are skipped and not counted. For example, (long token, null)
            // gives at most 1.
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .delete()
                    .header("Authorization", "Bearer " + token)
                    .build();
            // Each token is a separate request, so one failure does not stop the rest. A non-2xx
            // answer counts as not invalidated.
            try (Response response = CLIENT.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    invalidated++;
                } else {
                    Log.w(TAG, "token not invalidated: HTTP " + response.code());
                }
            } catch (IOException e) {
                Log.w(TAG, e, "token not invalidated");
            }
        }
        return invalidated;
    }
}
