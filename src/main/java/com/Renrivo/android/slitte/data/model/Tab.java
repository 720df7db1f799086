package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One tapp (page) of the site as the menus and the navigation show it. The fields come from the
 * site's JSON (gson, names as in the chayns JavaScript API: {@code id}, {@code internalName},
 * {@code showName}, …); {@code urlLoaded} and {@code loadOnFirstShow} are the app's own state of
 * the tapp's web view and are not part of the JSON.
 * <p>
 * A Tab travels as Parcelable in the fragments' arguments ({@code TAB_ARGS_PARCEL}).
 */
public class Tab implements Parcelable {

    /**
     * One Gson serves the JSON copies, the parcel and the change check. Gson instances can be
     * shared between threads.
     */
    static final Gson GSON = new Gson();

    @SerializedName("id")
    private int tappID;
    @SerializedName("internalName")
    private String name;
    @SerializedName("showName")
    private String text;
    @SerializedName("icon")
    private String icon;
    @SerializedName("iconStyle")
    private Integer iconStyle;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("iconBase64")
    private String iconBase64;
    @SerializedName("url")
    private String url;
    @SerializedName("suffix")
    private Suffix suffix;
    @SerializedName("layoutOptions")
    private LayoutOptions layoutOptions;
    @SerializedName("isChaynsIdTapp")
    private boolean chaynsIdTapp;
    @SerializedName("injectHeader")
    private boolean injectHeader;
    @SerializedName("hideTitleImage")
    private boolean hideTitleImage;
    @SerializedName("hideBackgroundIcon")
    private boolean hideBackgroundIcon;
    @SerializedName("subTapp")
    private SubTapp subTapp;

    /**
     * transient keeps both flags out of the JSON. So hasChanged ignores them, and writeToParcel
     * has to write them as separate ints.
     */
    private transient boolean urlLoaded;
    private transient boolean loadOnFirstShow;

    public Tab() {
    }

    /** A tab for a tapp that a web page handed over (bottom tapps); it carries the same JSON fields. */
    public Tab(Tapp tapp) {
        if (tapp != null) {
            // Copying through a JSON tree takes every field with a matching JSON name. A null tapp
            // leaves all defaults, including tappID 0.
            copyFrom(GSON.fromJson(GSON.toJsonTree(tapp), Tab.class));
        }
    }

    protected Tab(Parcel in) {
        // The read order must match writeToParcel: JSON string, then urlLoaded, then
        // loadOnFirstShow. getClass() parses a SubTapp's parcel as a SubTapp.
        copyFrom(GSON.fromJson(in.readString(), getClass()));
        urlLoaded = in.readInt() != 0;
        loadOnFirstShow = in.readInt() != 0;
    }

    /**
     * Every JSON field has to be listed here. A field added to the class but left out is lost in
     * Tab(Tapp) and after a parcel round trip. The transient flags are not copied.
     */
    private void copyFrom(Tab other) {
        tappID = other.tappID;
        name = other.name;
        text = other.text;
        icon = other.icon;
        iconStyle = other.iconStyle;
        iconUrl = other.iconUrl;
        iconBase64 = other.iconBase64;
        url = other.url;
        suffix = other.suffix;
        layoutOptions = other.layoutOptions;
        chaynsIdTapp = other.chaynsIdTapp;
        injectHeader = other.injectHeader;
        hideTitleImage = other.hideTitleImage;
        hideBackgroundIcon = other.hideBackgroundIcon;
        subTapp = other.subTapp;
    }

    public int getTappID() {
        return tappID;
    }

    public void setTappID(int tappID) {
        this.tappID = tappID;
    }

    /** The tapp's internal name (deep links and the menu select tapps by it). */
    public String getInternalName() {
        return name;
    }

    /** Same as {@link #getInternalName()}: the name the left menu knows the tapp by. */
    public String getName() {
        return name;
    }

    /** The name shown in the menus. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The Font Awesome style of the icon, or null for the default style. */
    public Integer getIconStyle() {
        return iconStyle;
    }

    /**
     * Only the JSON can leave iconStyle null; once set through here it can no longer be null.
     */
    public void setIconStyle(int iconStyle) {
        this.iconStyle = iconStyle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Suffix getSuffix() {
        return suffix;
    }

    /** How the tapp is shown; the normal frame when the site's data names nothing. */
    public LayoutOptions getLayoutOptions() {
        // When absent, each call returns a new LayoutOptions. Changes made to it are not kept in
        // the tab.
        return layoutOptions != null ? layoutOptions : new LayoutOptions();
    }

    public boolean isChaynsIdTapp() {
        return chaynsIdTapp;
    }

    public boolean isInjectHeader() {
        return injectHeader;
    }

    public void setInjectHeader(boolean injectHeader) {
        this.injectHeader = injectHeader;
    }

    public boolean isHideTitleImage() {
        return hideTitleImage;
    }

    public void setHideTitleImage(boolean hideTitleImage) {
        this.hideTitleImage = hideTitleImage;
    }

    public void setHideBackgroundIcon(boolean hideBackgroundIcon) {
        this.hideBackgroundIcon = hideBackgroundIcon;
    }

    public SubTapp getSubTapp() {
        return subTapp;
    }

    public boolean isUrlLoaded() {
        return urlLoaded;
    }

    public void setUrlLoaded(boolean urlLoaded) {
        this.urlLoaded = urlLoaded;
    }

    /** Whether the tapp's page is to be loaded the next time it is shown. */
    public boolean loadOnFirstShow() {
        return loadOnFirstShow;
    }

    public void setLoadOnFirstShow(boolean loadOnFirstShow) {
        this.loadOnFirstShow = loadOnFirstShow;
    }

    /** Whether the site's data of this tapp differs from {@code other}'s (null counts as changed). */
    public boolean hasChanged(Tab other) {
        // Compares the complete JSON text, so any JSON field counts and the transient flags do
        // not. Two tabs with id 5 but different shown names are equal() yet hasChanged() is true.
        return other == null || !GSON.toJson(this).equals(GSON.toJson(other));
    }

    /** Two tabs are the same tapp when their ids are equal. */
    @Override
    public boolean equals(Object o) {
        // Only the id counts: a tab whose content changed is still equal to the old one, and a
        // SubTapp equals a Tab with the same id. Use hasChanged for content.
        return o instanceof Tab && ((Tab) o).tappID == tappID;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, which looks only at the id.
        return tappID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order written here is the order Tab(Parcel) reads.
        dest.writeString(GSON.toJson(this));
        dest.writeInt(urlLoaded ? 1 : 0);
        dest.writeInt(loadOnFirstShow ? 1 : 0);
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
