package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/** Posted when a web page opened the file chooser: where to hand the chosen file back. */
public class OnFileChooserEvent {
    private ValueCallback<Uri> m_uploadMessage;
    private Uri m_imageUri;

    public ValueCallback<Uri> getUploadMessage() {
        return m_uploadMessage;
    }

    public Uri getImageUri() {
        return m_imageUri;
    }
}
