package com.Renrivo.android.slitte.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A photo album of the site (JSON, gson); handed to the album screen as an intent extra. */
public class Album implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("images")
    private ArrayList<String> imageUrls;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The addresses of the album's pictures; an album without pictures gives an empty list. */
    public List<String> getImageUrls() {
        return imageUrls != null ? imageUrls : new ArrayList<>();
    }
}
