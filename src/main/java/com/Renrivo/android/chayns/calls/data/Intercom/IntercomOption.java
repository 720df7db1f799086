package com.Renrivo.android.chayns.calls.data.Intercom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An option of the header: its button and the action (a JavaScript function name) a press runs.
 */
public class IntercomOption implements Parcelable {
    private IntercomButton button;
    private String action;

    protected IntercomOption(Parcel in) {
        // A 0 or 1 marker first tells whether a button follows, because a null button cannot be
        // written field by field. It is checked before the text and type are read.
        if (in.readInt() != 0) {
            button = new IntercomButton(in.readString(), in.readInt());
        }
        action = in.readString();
    }

    public static final Creator<IntercomOption> CREATOR = new Creator<IntercomOption>() {
        @Override
        public IntercomOption createFromParcel(Parcel in) {
            return new IntercomOption(in);
        }

        @Override
        public IntercomOption[] newArray(int size) {
            return new IntercomOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the marker, then text and type only when there is a button. The order must match
        // the parcel constructor.
        dest.writeInt(button != null ? 1 : 0);
        if (button != null) {
            dest.writeString(button.getText());
            dest.writeInt(button.getType());
        }
        dest.writeString(action);
    }

    public IntercomButton getButton() {
        return button;
    }

    public String getAction() {
        return action;
    }
}
