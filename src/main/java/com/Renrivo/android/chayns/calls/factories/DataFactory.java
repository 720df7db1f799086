/*
 * Declares data, cache, sharing, upload, badge, settings and push-related operations. Most report
 * results through a Callback. Four return a value directly: getSharingApps, getGlobalInformation,
 * getLastPushNotifications and getPushInformation.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface DataFactory {
    void saveEvent(String category, String action, String label, int value, int scope);

    /**
     * addToCache takes no callback of its own. This setter is the only cache-progress hook
     * declared here.
     */
    void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> callback);

    void addToCache(List<AddToCacheCall.CacheJobItem> files);

    /**
     * savePersistent is a boxed Boolean, so null is a legal argument distinct from false.
     */
    void removeFromCache(List<String> keys, Boolean savePersistent, Callback<Integer> callback);

    void getCachedFiles(List<String> imageKeys, Callback<List<String>> callback);

    /**
     * Takes the same input as getCachedFiles, but the callback gets a nested map of strings
     * instead of a list.
     */
    void getCachedFilesWithHeaders(List<String> imageKeys, Callback<Map<String, Map<String, String>>> callback);

    void refreshData(int flags, Callback<RefreshDataCall.DATA_TYPE> callback);

    ArrayList<String> getSharingApps();

    void shareContent(Intent intents, boolean multiLink);

    void getShareImagePath(String fileName, Callback<String> callback);

    void setBadge(int number);

    void clearBadge();

    /**
     * data is an untyped Object, and getAppCache likewise delivers an Object. Callers must cast to
     * the type they stored.
     */
    void setAppCache(String key, Object data, int duration, ArrayList<Integer> tags);

    void getAppCache(String name, int mode, Callback<Object> callback);

    void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback);

    void uploadFile(String uploadInformation, String content, Callback<FileUploadCall.Response> callback);

    void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback);

    void setIsChaynsTapp();

    void setLastUsedDavidServer(String server, Callback<String> callback);

    GlobalInformation getGlobalInformation();

    void downloadFile(String name, String url, String type, final boolean shareAfter);

    void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE type, Callback<String> callback);

    void setSetting(String key, String value);

    /**
     * Three id lists of the same element type follow active, so the order tappIds, tabIds,
     * dialogIds must be matched exactly; a mix-up still compiles.
     */
    void pageChangeListener(boolean active, ArrayList<Integer> tappIds, ArrayList<Integer> tabIds, ArrayList<Integer> dialogIds, Callback<PageChangeListenerCall.PageChangeListenerResponse> callback);

    ArrayList<JsonPushEventModel> getLastPushNotifications();

    PushTokenInformation getPushInformation();

    void getTappList(final Callback<ArrayList<GetTappsCall.Tapp>> callback);

    /**
     * updateChaynsIdArea, updateTapp and updateServerData each take a single int, so passing the
     * wrong kind of id is not caught by the compiler.
     */
    void updateChaynsIdArea(int areaId);

    void updateTapp(int site);

    void updateAccountData();

    void updateServerData(int site);
}
