/*
 * Stores per-tapp cover timestamps and deletes per-tapp cover files for three kinds of cover
 * asset: title image, title video and second-layer image. Each kind has its own preference that
 * holds a JSON map from tapp id to timestamp. The public getters and setters only pick that
 * preference name and hand off to one shared read routine or one shared read-modify-write routine.
 * Deletion likewise maps each kind to fixed file names under the TappCover image path for that
 * tapp id.
 */
package com.Renrivo.android.helpers;

import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CoverImageHelper {
    private static final String TAG = "CoverImageHelper";

    public static int getTitleImageTimestamp(int tappId){
        return getTitleTimestamp(tappId, "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
    }

    public static int getTitleVideoTimestamp(int tappId){
        return getTitleTimestamp(tappId, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");
    }

    public static int getTitleSecondLayerTimestamp(int tappId){
        return getTitleTimestamp(tappId, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
    }

    /**
     * Returns -1 when the preference is missing or empty, or when the tapp has no entry. A missing
     * key makes get return null, and unboxing that null to int throws a NullPointerException. That
     * exception is swallowed, so control falls through to -1.
     */
    private static int getTitleTimestamp(int tappId, String preference){
        String timestampString = Preferences.getPreference(SlitteApp.getAppContext(), preference, null);
        if(!TextUtils.isEmpty(timestampString)){
            Gson gson = new Gson();
            HashMap<Integer, Integer> timestamps = gson.fromJson(timestampString, new TypeToken<HashMap<Integer, Integer>>(){}.getType());
            try {
                return timestamps.get(tappId);
            }catch (NullPointerException ignored){
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return -1;
    }

    public static void setTitleImageTimestamp(int tappId, int timestamp, boolean remove){
        setTitleTimestamp(tappId, timestamp, remove, "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
    }

    public static void setTitleVideoTimestamp(int tappId, int timestamp, boolean remove){
        setTitleTimestamp(tappId, timestamp, remove, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");
    }

    public static void setTitleSecondLayerTimestamp(int tappId, int timestamp, boolean remove){
        setTitleTimestamp(tappId, timestamp, remove, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
    }

    /**
     * Rewrites the whole map on every call: the stored JSON is parsed, the entry for tappId is
     * always dropped, and it is put back with the new value only when remove is false. For
     * example, stored {5:100} with (5, 200, false) becomes {5:200}, and with remove true it
     * becomes {}; other tapps are left untouched.
     */
    private static void setTitleTimestamp(int tappId, int timestamp, boolean remove, String preference){
        Gson gson = new Gson();
        String timestampJsonString = Preferences.getPreference(SlitteApp.getAppContext(), preference, null);

        HashMap<Integer, Integer> values = new HashMap<>();
        if(!TextUtils.isEmpty(timestampJsonString)){
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();

            if (type != null) {
                values = gson.fromJson(timestampJsonString, type);
                // fromJson yields null for JSON such as "null", so fall back to an empty map to
                // keep the later remove and put from throwing.
                if(values == null){
                    values = new HashMap<>();
                }
                values.remove(tappId);
            } else {
                Log.e(TAG, "Unable to determine type for gson",
                        new LogData().add("tappId", tappId).add("timestamp", timestamp).add("remove", remove).add("preferenceName", preference).add("timestampString",
                                timestampJsonString));
            }
        }


        if (!remove) {
            values.put(tappId, timestamp);
        }
        Preferences.setPreference(SlitteApp.getAppContext(), preference, gson.toJson(values));
    }

    public static void deleteTitleImageFile(int tappId){
        deleteTitleFile(tappId, "background_image.png");
    }

    /**
     * Both the final video name and its temp name are deleted, so neither file is left for this
     * tapp.
     */
    public static void deleteTitleVideoFile(int tappId){
        deleteTitleFile(tappId, "background_title_video.mp4");
        deleteTitleFile(tappId, "background_title_video_temp.mp4");
    }

    public static void deleteTitleSecondLayerFile(int tappId){
        deleteTitleFile(tappId, "background_second_layer.png");
    }

    private static void deleteTitleFile(int tappId, String fileName){
        FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, fileName, String.valueOf(tappId)));
    }
}
