package com.Renrivo.android.slitte.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A group of tapps in the site's left menu, from the site's JSON (gson). */
public class TabGroup {

    /**
     * Missing JSON values give id 0 and a null children list.
     */
    @SerializedName("id")
    private int groupID;
    @SerializedName("showName")
    private String name;
    @SerializedName("tapps")
    private ArrayList<Tab> children;

    public int getGroupID() {
        return groupID;
    }

    /** The group's heading in the menu. */
    public String getName() {
        return name;
    }

    /** The group's tapps in menu order (may be null when the group is empty). */
    public ArrayList<Tab> getChildren() {
        return children;
    }
}
