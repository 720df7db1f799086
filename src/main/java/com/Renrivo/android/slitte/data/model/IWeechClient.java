package com.Renrivo.android.slitte.data.model;

import com.google.gson.annotations.SerializedName;

/** The state of an e-bike (iWeech) as the vehicle server reports it (JSON, gson). */
public class IWeechClient {

    @SerializedName("id")
    private String id;
    /**
     * The JSON key is fixed by the annotation, so the field can be renamed without changing what
     * is read.
     */
    @SerializedName("isLocked")
    private boolean locked;
    @SerializedName("batteryLevel")
    private int batteryLevel;

}
