package com.Renrivo.android.chayns.calls.data.Intercom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title and subtitle of the header; a press runs onClickAction (a JavaScript function name).
 */
public class IntercomTitle implements Parcelable {
    private String text;
    private String subText;
    private String onClickAction;

    /**
     * Empty constructor for building a title in code. The parcel constructor is only for
     * unpacking.
     */
    public IntercomTitle() {
    }

    /**
     * The order must match writeToParcel: text, subText, onClickAction. A mismatch shifts every
     * value.
     */
    protected IntercomTitle(Parcel in) {
        text = in.readString();
        subText = in.readString();
        onClickAction = in.readString();
    }

    public static final Creator<IntercomTitle> CREATOR = new Creator<IntercomTitle>() {
        @Override
        public IntercomTitle createFromParcel(Parcel in) {
            return new IntercomTitle(in);
        }

        @Override
        public IntercomTitle[] newArray(int size) {
            return new IntercomTitle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so any of the three may be unset.
        dest.writeString(text);
        dest.writeString(subText);
        dest.writeString(onClickAction);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getOnClickAction() {
        return onClickAction;
    }
}
