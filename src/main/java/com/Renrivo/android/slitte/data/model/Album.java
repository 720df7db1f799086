package com.Renrivo.android.slitte.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A photo album of the site (JSON, gson); handed to the album screen as an intent extra. */
public class Album implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
