package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Network for the page: the kind of connection, and the upload of a file the user chooses to the
 * page's upload server (the main screen uploads it and hands back the server's answer under
 * {@link ChaynsWebViewCallback#FILE_CHOOSER}).
 */
public class ChaynsNetworkFactory {
    /** Request code of the file chooser whose file is uploaded (see BaseFragmentActivity). */
    static final int REQUEST_CODE_UPLOAD_FILE = 8248;

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    private final IChaynsWebView webView;

    public ChaynsNetworkFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** The connection the device uses: one of the NETWORK_ constants. */
    public void getNetworkType(Callback<Integer> callback) {
        ConnectivityManager connectivity = (ConnectivityManager) webView.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity != null ? connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()) : null;
        int type;
        if (capabilities == null) {
            type = NETWORK_NONE;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            type = NETWORK_WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            type = NETWORK_MOBILE;
        } else {
            type = NETWORK_OTHER;
        }
        callback.callback(type);
    }

    /**
     * Lets the user choose a file and uploads it to serverUrl (the app's file server when null);
     * the page gets the server's answer, or null when nothing was uploaded.
     */
    public void uploadFile(String serverUrl, Callback<Object> callback) {
        webView.setFileUploadServerUrl(serverUrl);
        webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, (IValueCallback<Object>) callback::callback);
        Activity activity = webView.getActivity();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.runOnUiThread(() -> activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_UPLOAD_FILE));
    }
}
