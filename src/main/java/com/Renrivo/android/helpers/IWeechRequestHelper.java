/*
 * Runs two authenticated HTTP calls through the app's shared Volley queue on new background
 * threads. A GET fetches a vehicle's status and maps the JSON to IWeechClient, and a POST opens
 * the bike garage door. Both read a bearer token from LoginManager, take their URL from a
 * preference with a built-in default, block on a RequestFuture up to a timeout, and map failures
 * to enum codes. A counting overload retries door opening through a Handler with a 3 second delay.
 * Results arrive on the worker thread; early validation failures arrive on the caller's thread.
 */
package com.Renrivo.android.helpers;

import android.os.Handler;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.IWeechClient;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.facebook.internal.Utility;
import com.google.gson.JsonElement;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class IWeechRequestHelper {
    private final static String TAG = IWeechRequestHelper.class.getSimpleName();

    /**
     * Both URLs are only defaults; the preferences PREF_IWEECH_STATUS_URL and PREF_GARAGE_DOOR_URL
     * replace them each time a request is built.
     */
    private static final String getIWeechStatusUrl = "https://vehicle-api.example/vehicle/api/7/id";
    private static final String openGarageDoorUrl = "https://sharing-api.example/eSharingBackend/v2.0/000000/vehicleAction/00000000-0000-0000-0000-000000000000/door";

    /**
     * Lock for the lazy creation in getInstance, so concurrent first calls still create one
     * instance.
     */
    private static final Object syncInstance = new Object();
    private static IWeechRequestHelper instance = null;

    public interface IWeechStatusCallback {
        public void onSuccess(IWeechClient iweechClient);
        public void onFailed(IWeechStatusErrorCode errorCode);
    }

    public interface OpenDoorCallback {
        public void onSuccess();
        public void onFailed(OpenDoorErrorCode errorCode);
    }

    /**
     * NO_VEHICLE_ID and NO_TOBIT_AT are reported before any request. UNAUTHORIZED is HTTP 401 or
     * 403 and SERVICE_UNAVAILABLE is 503. PARSE_DATA_FAILED means the response did not map to
     * IWeechClient, and ONLINE_AUTH_FAILED covers every other failure, timeouts included.
     */
    public enum IWeechStatusErrorCode {
        NO_VEHICLE_ID, NO_TOBIT_AT, UNAUTHORIZED, SERVICE_UNAVAILABLE, ONLINE_AUTH_FAILED, PARSE_DATA_FAILED
    }

    /**
     * Same HTTP mapping as the status codes, with REQUEST_FAILED covering other statuses, timeouts
     * and exceptions; NO_TOBIT_AT is the one code the retrying overload does not retry.
     */
    public enum OpenDoorErrorCode {
        NO_TOBIT_AT, UNAUTHORIZED, SERVICE_UNAVAILABLE, REQUEST_FAILED
    }

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, which must have
     * one; delayed door retries run on that thread.
     */
    private final Handler openDoorHandler = new Handler();

    private IWeechRequestHelper() {
    }

    /**
     * The first caller's thread also becomes the owner of openDoorHandler, since the instance is
     * built there.
     */
    public static IWeechRequestHelper getInstance() {
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new IWeechRequestHelper();
            }
            return instance;
        }
    }

    /**
     * Request an online check of the status of the given iweech (vehicle) id.
     *
     * @param iWeechId The id of the iweech to check.
     * @param callback A callback that will be called on success or fail.
     */
    public void requestIWeechStatus(final String iWeechId, IWeechStatusCallback callback) {
        // Without a callback no result could be reported, so nothing is requested.
        if (callback == null) {
            Log.w(TAG, "callback is null");
            return;
        }

        if (Utility.isNullOrEmpty(iWeechId)) {
            Log.w(TAG, "requestIWeechStatus failed, no tobitAt");
            callback.onFailed(IWeechStatusErrorCode.NO_VEHICLE_ID);
            return;
        }

        // The token is read on the caller's thread and captured for the worker; a missing one
        // fails before any network call.
        final String tobitAt = LoginManager.getInstance().getWebToken();
        if (Utility.isNullOrEmpty(tobitAt)) {
            Log.w(TAG, "requestIWeechStatus failed, no tobitAt");
            callback.onFailed(IWeechStatusErrorCode.NO_TOBIT_AT);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    try {
                        // The app's one Volley queue is shared by all requests.
                        RequestQueue queue = SlitteApp.getRequestQueue();

                        // Example: with the default base and id "abc" the GET goes to the base URL
                        // followed by "/abc".
                        final String url = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_IWEECH_STATUS_URL", getIWeechStatusUrl) + "/" + iWeechId;

                        RequestFuture<JSONObject> future = RequestFuture.newFuture();
                        // The future is both the success and the error listener, so future.get
                        // either returns the JSON body or throws an ExecutionException wrapping
                        // the VolleyError.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> paramList = new HashMap<>();
                                // Built on each header request from the token captured when
                                // requestIWeechStatus was called.
                                paramList.put("Authorization", "Bearer " + tobitAt);
                                return paramList;
                            }
                        };
                        // After queuing, this thread blocks on the future; a timeout after 10 s
                        // throws TimeoutException, which the generic catch reports as
                        // ONLINE_AUTH_FAILED.
                        queue.add(request);

                        // wait for server answer (max 10 seconds)
                        JSONObject response = future.get(10000, TimeUnit.MILLISECONDS);
                        try {
                            // The body is turned back into text, parsed by the shared
                            // BaseUtil.gson into a JsonElement, then mapped onto IWeechClient; any
                            // failure here reports PARSE_DATA_FAILED.
                            JsonElement json = BaseUtil.gson.fromJson(response.toString(), JsonElement.class);
                            IWeechClient iWeechClient = BaseUtil.gson.fromJson(json, IWeechClient.class);

                            LogData logData = new LogData();
                            logData.add("iweechClient", iWeechClient);
                            Log.i(TAG, "requestIWeechStatus OK", logData);

                            // callback
                            callback.onSuccess(iWeechClient);
                        } catch (Exception ex) {
                            callback.onFailed(IWeechStatusErrorCode.PARSE_DATA_FAILED);
                        }
                    } catch (ExecutionException e) {
                        // -1 means no HTTP response was received, as with a connection error; any
                        // status read below is non-negative.
                        int httpStatus = -1;
                        Throwable inner = e.getCause();
                        // Only a VolleyError carrying a networkResponse yields a status; 401 and
                        // 403 become UNAUTHORIZED and 503 SERVICE_UNAVAILABLE, each returning at
                        // once.
                        if (inner != null && VolleyError.class.isAssignableFrom(inner.getClass())) {
                            VolleyError volleyError = (VolleyError) inner;
                            if (volleyError.networkResponse != null) {
                                httpStatus = volleyError.networkResponse.statusCode;

                                if (httpStatus == 401 || httpStatus == 403) {
                                    Log.w(TAG, "requestIWeechStatus failed, unauthorized (httpStatus: " + httpStatus + ")");
                                    callback.onFailed(IWeechStatusErrorCode.UNAUTHORIZED);
                                    return;
                                } else if (httpStatus == 503) {
                                    Log.w(TAG, "requestIWeechStatus failed, server is unavailable (httpStatus: " + httpStatus + ")");
                                    callback.onFailed(IWeechStatusErrorCode.SERVICE_UNAVAILABLE);
                                    return;
                                }
                            }
                        }
                        // Other statuses, such as 500, and errors without a response are logged
                        // with the elapsed time and reported as ONLINE_AUTH_FAILED.
                        if (httpStatus >= 0) {
                            Log.w(TAG, e, "requestIWeechStatus, authenticateUser error, httpStatus: " + httpStatus + ", execTime:  " + (System.currentTimeMillis() - startTime) + " ms");
                        } else {
                            Log.w(TAG, e, "requestIWeechStatus, authenticateUser error, execTime:  " + (System.currentTimeMillis() - startTime) + " ms");
                        }
                        callback.onFailed(IWeechStatusErrorCode.ONLINE_AUTH_FAILED);
                    } catch (Exception e) {
                        Log.w(TAG, e, "requestIWeechStatus, authenticateUser error, execTime:  " + (System.currentTimeMillis() - startTime) + " ms");
                        callback.onFailed(IWeechStatusErrorCode.ONLINE_AUTH_FAILED);
                    }
                } catch (Exception ex) {
                    // Outer guard, so an exception escaping the inner handlers is still reported
                    // instead of silently ending the thread.
                    Log.w(TAG, ex, "requestIWeechStatus, authenticateUser error , unhandled exception");
                    callback.onFailed(IWeechStatusErrorCode.ONLINE_AUTH_FAILED);
                }
            }
        }.start();
    }

    /**
     * Try open door background
     *
     * @param tryCount Number of tries to open door
     * @param callback A callback that will be called on success or fail.
     */
    public void openBikeGarageDoor(final int tryCount, final OpenDoorCallback callback) {
        // Wraps one attempt in a callback that decides on a retry: success passes straight
        // through, and any failure other than NO_TOBIT_AT with tries left schedules this method
        // again with tryCount - 1 after 3000 ms. Example: tryCount 3 with every attempt failing
        // gives three attempts about 3 s apart, after which the third error reaches callback;
        // tryCount 1 or less gives a single attempt.
        try {

            openBikeGarageDoor(new OpenDoorCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailed(OpenDoorErrorCode errorCode) {

                    if (tryCount > 1 && errorCode != OpenDoorErrorCode.NO_TOBIT_AT) {

                        // Clearing pending runnables first keeps at most one retry queued on
                        // openDoorHandler.
                        cancelRemainingOpenDoorRequests();
                        // The retry runs on openDoorHandler's Looper, not on the worker thread
                        // that reported the failure.
                        openDoorHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openBikeGarageDoor(tryCount - 1, callback);
                            }
                        }, 3000);

                    } else {
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            // Only logged; the caller's callback is not notified from here.
            Log.w(TAG, ex, "garage door, unhandled exception");
        }
    }

    /**
     * Cancels the remaining tries
     */
    public void cancelRemainingOpenDoorRequests() {
        // Passing null drops every pending runnable on this handler, and door retries are the only
        // runnables posted to it.
        openDoorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Open the bike garage door.
     *
     * @param callback A callback that will be called on success or fail.
     */
    public void openBikeGarageDoor(final OpenDoorCallback callback) {
        try {
            // A new attempt cancels any retry still waiting, so starting a fresh open stops an
            // older retry sequence.
            cancelRemainingOpenDoorRequests();

            // Without a token the failure is reported on the caller's thread, and the retrying
            // overload passes it on without retrying.
            final String tobitAt = LoginManager.getInstance().getWebToken();
            if (Utility.isNullOrEmpty(tobitAt)) {
                Log.w(TAG, "openBikeGarageDoor failed, no tobitAt");
                if (callback != null) {
                    callback.onFailed(OpenDoorErrorCode.NO_TOBIT_AT);
                }
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    try {
                        long startTime = System.currentTimeMillis();
                        try {
                            RequestQueue queue = SlitteApp.getRequestQueue();

                            RequestFuture<JSONObject> future = RequestFuture.newFuture();
                            // POST with no body to the preference URL or the default; success is
                            // any response Volley accepts and parses as a JSONObject, and its
                            // content is not read.
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_GARAGE_DOOR_URL", openGarageDoorUrl), null, future, future) {
                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> paramList = new HashMap<>();
                                    paramList.put("Authorization", "Bearer " + tobitAt);
                                    return paramList;
                                }
                            };
                            // Blocks this thread for at most 5 s; a timeout throws
                            // TimeoutException, which the generic catch reports as REQUEST_FAILED.
                            queue.add(request);

                            // wait for server answer (max 5 seconds)
                            JSONObject response = future.get(5000, TimeUnit.MILLISECONDS);

                            //if we got an error we would have been redirected to the fail already
                            //so if we are here then the response is success code, so just Log and run callback
                            Log.i(TAG, "eBike door opened by ble service");

                            //callback if available
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (ExecutionException e) {
                            // Same status mapping as the status request: 401 or 403 give
                            // UNAUTHORIZED, 503 gives SERVICE_UNAVAILABLE, anything else gives
                            // REQUEST_FAILED, and -1 remains when Volley had no network response.
                            int httpStatus = -1;
                            Throwable inner = e.getCause();
                            if (inner != null && VolleyError.class.isAssignableFrom(inner.getClass())) {
                                VolleyError volleyError = (VolleyError) inner;
                                if (volleyError.networkResponse != null) {
                                    httpStatus = volleyError.networkResponse.statusCode;

                                    if (httpStatus == 401 || httpStatus == 403) {
                                        Log.w(TAG, "open garage door failed, unauthorized (httpStatus: " + httpStatus + ")");
                                        if (callback != null) {
                                            callback.onFailed(OpenDoorErrorCode.UNAUTHORIZED);
                                        }
                                        return;
                                    } else if (httpStatus == 503) {
                                        Log.w(TAG, "open garage door failed, server is unavailable (httpStatus: " + httpStatus + ")");
                                        if (callback != null) {
                                            callback.onFailed(OpenDoorErrorCode.SERVICE_UNAVAILABLE);
                                        }
                                        return;
                                    }
                                }
                            }
                            if (httpStatus >= 0) {
                                Log.w(TAG, e, "garage door, authenticateUser error, httpStatus: " + httpStatus + ", execTime:  " + (System.currentTimeMillis() - startTime) + " ms");
                            } else {
                                Log.w(TAG, e, "garage door, authenticateUser error, execTime:  " + (System.currentTimeMillis() - startTime) + " ms");
                            }
                            if (callback != null) {
                                callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, e, "garage door, request failed, execTime:  " + (System.currentTimeMillis() - startTime) + " ms");
                            if (callback != null) {
                                callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                            }
                        }
                    } catch (Exception ex) {
                        // Outer guard, so an exception escaping the inner handlers still reports
                        // REQUEST_FAILED.
                        Log.w(TAG, ex, "garage door, unhandled exception");
                        if (callback != null) {
                            callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            // Exceptions while starting the attempt are only logged, and the callback is not
            // called.
            Log.w(TAG, ex, "garage door, unhandled exception (outer)");
        }
    }
}
