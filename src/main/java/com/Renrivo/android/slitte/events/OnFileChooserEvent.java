package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/** Posted when a web page opened the file chooser: where to hand the chosen file back. */
public class OnFileChooserEvent {
    private final ValueCallback<Uri> m_uploadMessage;
    private final Uri m_imageUri;

    public OnFileChooserEvent(ValueCallback<Uri> uploadMessage, Uri imageUri) {
        m_uploadMessage = uploadMessage;
        m_imageUri = imageUri;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return m_uploadMessage;
    }

    public Uri getImageUri() {
        return m_imageUri;
    }
}
