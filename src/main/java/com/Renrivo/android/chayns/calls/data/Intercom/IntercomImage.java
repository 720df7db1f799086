package com.Renrivo.android.chayns.calls.data.Intercom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image of the header, round or square; a press runs onClickAction (a JavaScript function name).
 */
public class IntercomImage implements Parcelable {
    private String url;
    private boolean imageRound;
    private String onClickAction;

    /**
     * Empty constructor for building an image in code. The parcel constructor is only for
     * unpacking.
     */
    public IntercomImage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: url, round flag as an int, onClickAction.
     * Any change must be made to both.
     */
    protected IntercomImage(Parcel in) {
        url = in.readString();
        // Any nonzero value reads as true, matching the 1 written for true.
        imageRound = in.readInt() != 0;
        onClickAction = in.readString();
    }

    public static final Creator<IntercomImage> CREATOR = new Creator<IntercomImage>() {
        @Override
        public IntercomImage createFromParcel(Parcel in) {
            return new IntercomImage(in);
        }

        @Override
        public IntercomImage[] newArray(int size) {
            return new IntercomImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(imageRound ? 1 : 0);
        dest.writeString(onClickAction);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isImageRound() {
        return imageRound;
    }

    public String getOnClickAction() {
        return onClickAction;
    }
}
