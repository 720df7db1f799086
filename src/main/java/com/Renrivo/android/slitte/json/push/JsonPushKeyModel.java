package com.Renrivo.android.slitte.json.push;

import com.google.gson.annotations.SerializedName;

/**
 * The keys of a push message as it arrives in the {@code jsonPush} extra (JSON, gson): which
 * message it is, of which kind, and the site and tapp it leads to.
 */
public class JsonPushKeyModel {

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    /**
     * The JSON name is chaynsSite; renaming the field is harmless, changing the annotation breaks
     * parsing of incoming pushes.
     */
    @SerializedName("chaynsSite")
    private String siteId;
    @SerializedName("tappId")
    private String tappId;
    @SerializedName("tappname")
    private String tappName;
}
