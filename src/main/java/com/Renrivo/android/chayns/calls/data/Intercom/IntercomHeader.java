/*
 * A Parcelable header made of a title with subtitle, an image URL, a list of options and a
 * back-button action. The public constructor wraps the plain strings in new IntercomTitle and
 * IntercomImage objects. The Parcel constructor and writeToParcel must handle the four fields in
 * the same order (options, title, image, backButtonAction), or unparcelling misreads the stream.
 */
package com.Renrivo.android.chayns.calls.data.Intercom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IntercomHeader implements Parcelable {
    private ArrayList<IntercomOption> options;
    private String backButtonAction;
    private IntercomTitle title;
    private IntercomImage image;

    /**
     * backButtonAction stays null after this constructor until setBackButtonAction is called.
     * options is kept by reference, not copied, so later changes to the caller's list show up
     * here.
     */
    public IntercomHeader(String titleText, String subTitleText, String imageUrl, ArrayList<IntercomOption> options) {
        title = new IntercomTitle();
        image = new IntercomImage();
        title.setText(titleText);
        title.setSubText(subTitleText);
        image.setUrl(imageUrl);
        this.options = options;
    }

    protected IntercomHeader(Parcel in) {
        // readTypedList fills a list that is passed in, so an empty list has to exist first.
        options = new ArrayList<>();
        in.readTypedList(options, IntercomOption.CREATOR);
        // readParcelable needs a class loader that can find the nested type, so each class's own
        // loader is passed.
        title = in.readParcelable(IntercomTitle.class.getClassLoader());
        image = in.readParcelable(IntercomImage.class.getClassLoader());
        backButtonAction = in.readString();
    }

    public static final Creator<IntercomHeader> CREATOR = new Creator<IntercomHeader>() {
        @Override
        public IntercomHeader createFromParcel(Parcel in) {
            return new IntercomHeader(in);
        }

        @Override
        public IntercomHeader[] newArray(int size) {
            return new IntercomHeader[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(options);
        dest.writeParcelable(title, flags);
        dest.writeParcelable(image, flags);
        dest.writeString(backButtonAction);
    }

    public ArrayList<IntercomOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<IntercomOption> options) {
        this.options = options;
    }

    public String getBackButtonAction() {
        return backButtonAction;
    }

    public void setBackButtonAction(String backButtonAction) {
        this.backButtonAction = backButtonAction;
    }

    public IntercomImage getImage() {
        return image;
    }

    public void setImage(IntercomImage image) {
        this.image = image;
    }

    public IntercomTitle getTitle() {
        return title;
    }

    public void setTitle(IntercomTitle title) {
        this.title = title;
    }
}
