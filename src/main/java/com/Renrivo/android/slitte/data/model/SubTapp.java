package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

import com.Renrivo.android.chayns.api.models.Tapp;

/**
 * A tapp that a page added to the menu at run time (sub-tapp), as opposed to the site's own
 * tapps. It has no fragment of its own kept by the navigation.
 */
public class SubTapp extends Tab {

    public SubTapp() {
    }

    /** The sub-tapp that a page hands over; it carries the same JSON fields. */
    public SubTapp(Tapp tapp) {
        super(tapp);
    }

    protected SubTapp(Parcel in) {
        super(in);
    }

    /**
     * Without its own CREATOR a parcelled SubTapp would come back as a plain Tab.
     */
    public static final Creator<SubTapp> CREATOR = new Creator<SubTapp>() {
        @Override
        public SubTapp createFromParcel(Parcel in) {
            return new SubTapp(in);
        }

        @Override
        public SubTapp[] newArray(int size) {
            return new SubTapp[size];
        }
    };
}
