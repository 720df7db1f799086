package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.action.general.AddToCacheCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.GetTappsCall;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.PushTokenInformation;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.FileViewHelper;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Data for the page: the file cache, the app's data (refresh, tapps, account, server), sharing,
 * the badge, the app cache, picture and file uploads, downloads, push information and the page
 * change listener.
 */
public class ChaynsDataFactory implements DataFactory {
    private static final String TAG = ChaynsDataFactory.class.getSimpleName();

    /** Request code of the picture chooser whose picture is uploaded (see BaseFragmentActivity). */
    public static final int REQUEST_CODE_UPLOAD_PICTURE = 8247;
    static final String PREF_LAST_USED_DAVID_SERVER = "PREF_LAST_USED_DAVID_SERVER";
    private static final String CACHE_FOLDER = "chayns_cache";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final IChaynsWebView webView;
    private Callback<List<AddToCacheCall.CacheJobProgress>> cacheProgressCallback;

    public ChaynsDataFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** Records the page's analytics event in the log. */
    @Override
    public void saveEvent(String category, String action, String label, int value, int scope) {
        Log.i(TAG, "event", new LogData()
                .add("category", category)
                .add("action", action)
                .add("label", label)
                .add("value", value)
                .add("scope", scope));
    }

    // --- file cache ---

    @Override
    public void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> callback) {
        cacheProgressCallback = callback;
    }

    /** Downloads the files into the cache, one after the other, reporting each file's progress. */
    @Override
    public void addToCache(List<AddToCacheCall.CacheJobItem> files) {
        if (files == null) {
            return;
        }
        final Callback<List<AddToCacheCall.CacheJobProgress>> progressCallback = cacheProgressCallback;
        new Thread(() -> {
            for (AddToCacheCall.CacheJobItem item : files) {
                int progress = download(item.getUrl(), cacheFile(item.getKey()), percent -> {
                    if (progressCallback != null) {
                        progressCallback.callback(Collections.singletonList(new AddToCacheCall.CacheJobProgress(item.getKey(), percent)));
                    }
                });
                if (progress < 0 && progressCallback != null) {
                    progressCallback.callback(Collections.singletonList(new AddToCacheCall.CacheJobProgress(item.getKey(), -1)));
                }
            }
        }, "addToCache").start();
    }

    /** Deletes the cached files of the keys; the callback gets how many were deleted. */
    @Override
    public void removeFromCache(List<String> keys, Boolean savePersistent, Callback<Integer> callback) {
        int removed = 0;
        if (keys != null) {
            for (String key : keys) {
                if (cacheFile(key).delete()) {
                    removed++;
                }
            }
        }
        if (callback != null) {
            callback.callback(removed);
        }
    }

    /** The file URLs of the cached keys, in their order; null for a key that is not cached. */
    @Override
    public void getCachedFiles(List<String> imageKeys, Callback<List<String>> callback) {
        List<String> files = new ArrayList<>();
        if (imageKeys != null) {
            for (String key : imageKeys) {
                File file = cacheFile(key);
                files.add(file.isFile() ? Uri.fromFile(file).toString() : null);
            }
        }
        callback.callback(files);
    }

    /** For each cached key: its file URL, size and time of download. */
    @Override
    public void getCachedFilesWithHeaders(List<String> imageKeys, Callback<Map<String, Map<String, String>>> callback) {
        Map<String, Map<String, String>> files = new HashMap<>();
        if (imageKeys != null) {
            for (String key : imageKeys) {
                File file = cacheFile(key);
                if (!file.isFile()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("url", Uri.fromFile(file).toString());
                headers.put("Content-Length", String.valueOf(file.length()));
                headers.put("Last-Modified", String.valueOf(file.lastModified()));
                files.put(key, headers);
            }
        }
        callback.callback(files);
    }

    // --- the app's data ---

    /** Loads the data of each type in flags anew; the callback gets each type once it is loaded. */
    @Override
    public void refreshData(int flags, Callback<RefreshDataCall.DATA_TYPE> callback) {
        EnumSet<RefreshDataCall.DATA_TYPE> pending = EnumSet.noneOf(RefreshDataCall.DATA_TYPE.class);
        for (RefreshDataCall.DATA_TYPE type : RefreshDataCall.DATA_TYPE.values()) {
            if ((flags & type.getValue()) != 0) {
                pending.add(type);
            }
        }
        if (pending.isEmpty()) {
            return;
        }
        if (callback != null) {
            EventBus.getInstance().register(new Object() {
                @Subscribe
                public void onUpdateComplete(OnUpdateCompleteEvent event) {
                    for (RefreshDataCall.DATA_TYPE type : EnumSet.copyOf(pending)) {
                        if (dataTypeOf(type) == event.getDataType()) {
                            pending.remove(type);
                            callback.callback(type);
                        }
                    }
                    if (pending.isEmpty()) {
                        EventBus.getInstance().unregister(this);
                    }
                }
            });
        }
        for (RefreshDataCall.DATA_TYPE type : EnumSet.copyOf(pending)) {
            requestData(dataTypeOf(type));
        }
    }

    private static Globals.eDataTypes dataTypeOf(RefreshDataCall.DATA_TYPE type) {
        switch (type) {
            case ACCOUNT:
                return Globals.eDataTypes.User;
            case SERVER:
                return Globals.eDataTypes.Settings;
            default:
                return Globals.eDataTypes.Tabs;
        }
    }

    private void requestData(Globals.eDataTypes type) {
        webView.getActivity().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(type));
    }

    @Override
    public void updateChaynsIdArea(int areaId) {
        EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
    }

    @Override
    public void updateTapp(int site) {
        requestData(Globals.eDataTypes.Tabs);
    }

    @Override
    public void updateAccountData() {
        AccountManager.getInstance().loadAccountData();
    }

    @Override
    public void updateServerData(int site) {
        requestData(Globals.eDataTypes.Settings);
    }

    /** The site's tapps, as pages know them. */
    @Override
    public void getTappList(Callback<ArrayList<GetTappsCall.Tapp>> callback) {
        Gson gson = new Gson();
        ArrayList<GetTappsCall.Tapp> tapps = new ArrayList<>();
        ArrayList<TabGroup> groups = TabManager.getINSTANCE().getTabGroups();
        if (groups != null) {
            for (TabGroup group : groups) {
                if (group == null || group.getChildren() == null) {
                    continue;
                }
                for (Tab tab : group.getChildren()) {
                    tapps.add(gson.fromJson(gson.toJson(tab), GetTappsCall.Tapp.class));
                }
            }
        }
        callback.callback(tapps);
    }

    @Override
    public GlobalInformation getGlobalInformation() {
        return new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab());
    }

    // --- sharing and badge ---

    /** The packages of the apps that text can be shared with. */
    @Override
    public ArrayList<String> getSharingApps() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ArrayList<String> apps = new ArrayList<>();
        for (ResolveInfo info : webView.getActivity().getPackageManager().queryIntentActivities(send, 0)) {
            if (!apps.contains(info.activityInfo.packageName)) {
                apps.add(info.activityInfo.packageName);
            }
        }
        return apps;
    }

    @Override
    public void shareContent(Intent intents, boolean multiLink) {
        Activity activity = webView.getActivity();
        activity.startActivity(Intent.createChooser(intents, null));
    }

    /** The path of the shared file in the cache, or null when there is none. */
    @Override
    public void getShareImagePath(String fileName, Callback<String> callback) {
        File file = new File(webView.getActivity().getCacheDir(), fileName);
        callback.callback(file.isFile() ? file.getAbsolutePath() : null);
    }

    /** Shows the number on the app icon (through the launcher's badge broadcast); 0 clears it. */
    @Override
    public void setBadge(int number) {
        if (number <= 0) {
            clearBadge();
            return;
        }
        Context context = webView.getActivity();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void clearBadge() {
        BadgeUtils.clearBadge(webView.getActivity());
    }

    // --- app cache and settings ---

    @Override
    public void setAppCache(String key, Object data, int duration, ArrayList<Integer> tags) {
        AppCacheManager.getINSTANCE().setCache(key, data instanceof String ? (String) data : new Gson().toJson(data), duration, tags);
    }

    /** The cached value of the key: its JSON when it is JSON, else the text; null when not cached. */
    @Override
    public void getAppCache(String name, int mode, Callback<Object> callback) {
        String data = AppCacheManager.getINSTANCE().getCache(name);
        Object value = data;
        if (data != null) {
            try {
                value = JsonParser.parseString(data);
            } catch (RuntimeException e) {
                value = data;
            }
        }
        callback.callback(value);
    }

    @Override
    public void setLastUsedDavidServer(String server, Callback<String> callback) {
        Preferences.setPreference(webView.getActivity(), PREF_LAST_USED_DAVID_SERVER, server);
        if (callback != null) {
            callback.callback(server);
        }
    }

    @Override
    public void setSetting(String key, String value) {
        Preferences.setPreference(webView.getActivity(), key, value);
    }

    /** Nothing in the app depends on whether the page is a chayns tapp. */
    @Override
    public void setIsChaynsTapp() {
    }

    // --- pictures, files and downloads ---

    /** Lets the user choose a picture, uploads it and gives the page the server's answer. */
    @Override
    public void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback) {
        choosePicture(options, callback::callback);
    }

    /** Lets the user choose a picture, uploads it and gives the page its URL (null if none). */
    @Override
    public void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback) {
        choosePicture(options, callback::callback);
    }

    private void choosePicture(UploadImageCall.Options options, IValueCallback<String> callback) {
        webView.setImageOptions(options);
        webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, callback);
        webView.setIsChoosePicture(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Activity activity = webView.getActivity();
        activity.runOnUiThread(() -> activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_UPLOAD_PICTURE));
    }

    /**
     * Posts content as a file to the URL uploadInformation; the page gets the status code and the
     * answer (status -1 when the server could not be reached).
     */
    @Override
    public void uploadFile(String uploadInformation, String content, Callback<FileUploadCall.Response> callback) {
        new Thread(() -> {
            FileUploadCall.Response response;
            try (Response answer = CLIENT.newCall(new Request.Builder()
                    .url(uploadInformation)
                    .post(RequestBody.create(MediaType.get("application/octet-stream"), content != null ? content : ""))
                    .build()).execute()) {
                response = new FileUploadCall.Response(answer.code(), answer.body() != null ? answer.body().string() : null);
            } catch (IOException | IllegalArgumentException e) {
                Log.w(TAG, e, "uploadFile");
                response = new FileUploadCall.Response(-1, e.getMessage());
            }
            if (callback != null) {
                callback.callback(response);
            }
        }, "uploadFile").start();
    }

    /**
     * Downloads into the downloads folder (FileViewHelper), which tells of it in a bar at the
     * bottom of the screen; with shareAfter the link is shared instead.
     */
    @Override
    public void downloadFile(String name, String url, String type, boolean shareAfter) {
        Activity activity = webView.getActivity();
        if (shareAfter) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(send, name));
            return;
        }
        new FileViewHelper(activity, activity.findViewById(android.R.id.content)).downloadFile(url, name, type);
    }

    /** Takes a picture with the camera of that side, without preview; the page gets it as Base64 JPEG (null on failure). */
    @SuppressWarnings("deprecation")
    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE type, Callback<String> callback) {
        int facing = type == TakeHiddenPictureCall.FACING_TYPE.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera camera = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                callback.callback(null);
                return;
            }
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, cam) -> {
                cam.release();
                callback.callback(data != null ? Base64.encodeToString(data, Base64.NO_WRAP) : null);
            });
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, e, "takeHiddenPicture");
            if (camera != null) {
                camera.release();
            }
            callback.callback(null);
        }
    }

    // --- push and page changes ---

    @Override
    public void pageChangeListener(boolean active, ArrayList<Integer> tappIds, ArrayList<Integer> tabIds, ArrayList<Integer> dialogIds,
                                   Callback<PageChangeListenerCall.PageChangeListenerResponse> callback) {
        Activity activity = webView.getActivity();
        if (activity instanceof SlitteActivity) {
            ((SlitteActivity) activity).setPageChangeListener(active, tappIds, tabIds, dialogIds, active ? callback : null);
        }
    }

    /** The pushes received for this tapp since the page last asked. */
    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        Tab tab = webView.getTab();
        return tab != null ? C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(tab.getTappID())) : new ArrayList<>();
    }

    @Override
    public PushTokenInformation getPushInformation() {
        return new PushTokenInformation(ChaynsFirebaseMessagingService.getTokenString(webView.getActivity()), "fcm");
    }

    // --- helpers ---

    private File cacheFile(String key) {
        File folder = new File(webView.getActivity().getCacheDir(), CACHE_FOLDER);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        try {
            return new File(folder, URLEncoder.encode(key != null ? key : "", StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Downloads url into file; reports percent steps. Returns 100, or -1 on failure. */
    private static int download(String url, File file, IValueCallback<Integer> progress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                return -1;
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    read += n;
                    int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        progress.callback(percent);
                    }
                }
            }
            progress.callback(100);
            return 100;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, e, "addToCache " + url);
            file.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
