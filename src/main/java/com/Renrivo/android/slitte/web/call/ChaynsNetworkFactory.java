package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.provider.MediaStore;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Uploads for the page: the activity uploads the file that the user chose (request codes
 * {@link #REQUEST_CODE_CHOOSE_FILE}, {@link #REQUEST_CODE_CHOOSE_IMAGE}) to the web view's upload
 * server, and the web view hands the server's answer to the page's FILE_CHOOSER callback.
 */
public class ChaynsNetworkFactory implements NetworkFactory {
    public static final int REQUEST_CODE_CHOOSE_FILE = 8248;
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 8249;

    private final IChaynsWebView webView;

    public ChaynsNetworkFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void chooseAndUploadFile(String uploadServerUrl, boolean image, Callback<String> callback) {
        webView.setFileUploadServerUrl(uploadServerUrl);
        webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, (IValueCallback<String>) callback::callback);
        Intent intent = image ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        webView.getActivity().startActivityForResult(Intent.createChooser(intent, null), image ? REQUEST_CODE_CHOOSE_IMAGE : REQUEST_CODE_CHOOSE_FILE);
    }
}
