package com.Renrivo.android.slitte.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The push settings of all sites the user follows (JSON, gson). */
public class MyChaynsPushDatas {

    @SerializedName("datas")
    private ArrayList<MyChaynsPushData> datas = new ArrayList<>();

    /** The list itself: changes to it change the settings. */
    public ArrayList<MyChaynsPushData> getDatas() {
        // gson keeps the initializer but overwrites it with null when the JSON has "datas": null.
        // This keeps callers from ever getting null.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }
}
