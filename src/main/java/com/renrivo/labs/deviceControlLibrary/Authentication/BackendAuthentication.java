package com.renrivo.labs.deviceControlLibrary.Authentication;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Decides whether a command may run: commands of actions allowed without auth run at once; others
 * have their booking checked by the backend at the module's validateBookingUrl when online
 * authorization is required (or forced, or no key is held). The module keeps the key the backend
 * hands out.
 */
public class BackendAuthentication {

    private static final String TAG = BaseUtil.createTag(BackendAuthentication.class);

    private final DeviceControlModule module;
    /**
     * Guarded by this object's monitor, like getKey and deleteKey.
     */
    private DeviceKey key;

    public BackendAuthentication(DeviceControlModule module) {
        this.module = module;
    }

    public synchronized DeviceKey getKey() {
        return key;
    }

    public synchronized void deleteKey() {
        key = null;
    }

    /**
     * Runs on the calling thread (the module's worker thread) and answers through the callback.
     */
    public void authenticateUser(DeviceCommand cmd, CheckUserBookingCallback callback) {
        // These actions skip the backend and get the key held now, which may be null.
        if (module.allActionsAreAllowedWithoutAuth(cmd)) {
            callback.onAuthenticated(false, getKey(), false, false);
            return;
        }
        String url = module.getSettings().getValidateBookingUrl();
        boolean onlineRequired = cmd.getSettings().isForceAuthentificationRequest()
                || module.onlineAuthorizationRequired(cmd)
                || getKey() == null;
        // A missing or empty URL means no backend check. The command goes ahead with whatever key
        // is held.
        if (url == null || url.isEmpty() || !onlineRequired) {
            callback.onAuthenticated(false, getKey(), false, false);
            return;
        }
        try {
            // This blocks the calling thread on the network. Connect and read each wait up to
            // timeoutMs.
            String newKey = validateBooking(url, cmd.getBooking(), cmd.getSettings().getAuthenticateTimeoutMs());
            boolean keyCreated = false;
            boolean keyUpdated = false;
            // With no key in the answer the held key stays. The result still reports the backend
            // as connected, with both flags false.
            if (newKey != null) {
                synchronized (this) {
                    // keyCreated holds only when no key was held. keyUpdated holds only when a
                    // different key replaces one. An equal key sets neither, yet the key object is
                    // still rebuilt with the booking's device id.
                    keyCreated = key == null;
                    keyUpdated = key != null && !newKey.equals(key.getKey());
                    key = new DeviceKey(cmd.getBooking().getDeviceId(), newKey);
                }
            }
            callback.onAuthenticated(true, getKey(), keyCreated, keyUpdated);
        } catch (DeviceException e) {
            // On failure only onError is called, never onAuthenticated.
            callback.onError(e);
        }
    }

    /**
     * POSTs the booking as JSON; returns the "key" of the answer, or null when it holds none.
     */
    private String validateBooking(String url, DeviceBooking booking, int timeoutMs) throws DeviceException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] body = booking.getJsonBody().toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // A rejected booking (401/403) is told apart from other failures by UNAUTHORIZED.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new DeviceException(ProgressErrorType.UNAUTHORIZED, "booking not valid (httpStatus: " + status + ")");
            }
            // Every other non-2xx status counts as a failed check, not as a rejection.
            if (status < 200 || status >= 300) {
                throw new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "booking check failed (httpStatus: " + status + ")");
            }
            String answer = read(connection.getInputStream());
            LogUtil.d(TAG, "booking validated", LogUtil.createLogData("httpStatus: " + status));
            if (answer.trim().isEmpty()) {
                return null;
            }
            String newKey = new JSONObject(answer).optString("key", "");
            return newKey.isEmpty() ? null : newKey;
        } catch (DeviceException e) {
            throw e;
        } catch (Exception e) {
            // Bad URLs, I/O errors, timeouts and unparsable JSON all end up here, with the cause
            // attached.
            throw new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "booking check failed", e);
        } finally {
            // The connection is released on every path, including thrown errors.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = input.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return buffer.toString("UTF-8");
        }
    }
}
