package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrivo.utilities.logger.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's uploads to its servers: pictures and files a page asked for, and this device's push
 * token. The calls block, so they run off the UI thread (the callers start them in a background
 * task); their outcome reaches the page through the event bus.
 */
public class SlitteDataConnector {

    private static final String TAG = SlitteDataConnector.class.getSimpleName();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Uploads a taken or chosen picture to the image server, with the page's upload options, and
     * posts {@link OnChoosePictureEvent} with the picture's URL from the server's answer
     * ({@code {"url": …}}), or with null when there is no picture or the upload failed.
     */
    public void sendTakenPicture(String imagePath, UploadImageCall.Options options) {
        String url = null;
        if (imagePath != null && new File(imagePath).isFile()) {
            MultipartBody.Builder body = filePart(imagePath);
            if (options != null) {
                body.addFormDataPart("options", new Gson().toJson(options));
            }
            String answer = post(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_IMAGE_UPLOAD_URL", SlitteApp.getAppContext().getString(R.string.image_upload_url)), body.build());
            url = readUrl(answer);
        }
        EventBus.getInstance().post(new OnChoosePictureEvent(url));
    }

    /**
     * Uploads a file to the page's upload server (the app's file server when the page named
     * none) and posts {@link OnFileUploadResultEvent} with the server's answer, or with null when
     * there is no file or the upload failed.
     */
    public void sendFile(String filePath, String uploadServerUrl) {
        String answer = null;
        if (filePath != null && new File(filePath).isFile()) {
            String fileServer = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_FILE_UPLOAD_URL", SlitteApp.getAppContext().getString(R.string.file_upload_url));
            String url = !TextUtils.isEmpty(uploadServerUrl) ? uploadServerUrl
                    : fileServer;
            answer = post(url, filePart(filePath).build(), url.equals(fileServer));
        }
        EventBus.getInstance().post(new OnFileUploadResultEvent(answer));
    }

    /**
     * Registers this device's push token for the logged-in user, so that the user's push messages
     * reach this device. Nothing is sent without a login or without a token. The address is the
     * setting PREF_DEVICE_TOKEN_URL, else the string device_token_url.
     */
    public void saveDeviceToken() {
        Context context = SlitteApp.getAppContext();
        String token = ChaynsFirebaseMessagingService.getTokenString(context);
        if (!LoginManager.getInstance().isLoggedIn() || TextUtils.isEmpty(token)) {
            return;
        }
        JsonObject device = new JsonObject();
        device.addProperty("deviceToken", token);
        device.addProperty("siteId", SlitteApp.getSiteID());
        device.addProperty("appVersion", StaticMethods.getVersionCode(context));
        device.addProperty("os", "android");
        if (post(Preferences.getPreference(context, "PREF_DEVICE_TOKEN_URL", context.getString(R.string.device_token_url)), RequestBody.create(JSON, device.toString())) == null) {
            Log.w(TAG, "saveDeviceToken failed");
        }
    }

    private static MultipartBody.Builder filePart(String path) {
        File file = new File(path);
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
    }

    /** POSTs with the user's token; the answer's body, or null when the call failed. */
    private static String post(String url, RequestBody body) {
        return post(url, body, true);
    }

    /** POSTs, with the user's token only when withToken; the answer's body, or null when the call failed. */
    private static String post(String url, RequestBody body, boolean withToken) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(url).post(body);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e, "upload to " + url + " failed");
            return null;
        }
        String token = LoginManager.getInstance().getWebToken();
        if (withToken && token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "upload to " + url + " failed: HTTP " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            Log.w(TAG, e, "upload to " + url + " failed");
            return null;
        }
    }

    private static String readUrl(String answer) {
        if (answer == null) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
            return json.has("url") && !json.get("url").isJsonNull() ? json.get("url").getAsString() : null;
        } catch (RuntimeException e) {
            Log.w(TAG, e, "unreadable upload answer");
            return null;
        }
    }
}
