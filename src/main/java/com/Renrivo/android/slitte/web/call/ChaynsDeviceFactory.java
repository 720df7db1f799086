package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

/**
 * The device for the page: speech input, whose result the main screen hands to the web view
 * (request code {@link #REQUEST_CODE_SPEECH_TO_TEXT}, see ChaynsWebView.fireSpeechToTextCallback).
 */
public class ChaynsDeviceFactory {
    public static final int REQUEST_CODE_SPEECH_TO_TEXT = 684;

    private final IChaynsWebView webView;

    public ChaynsDeviceFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Lets the user speak (in language, e.g. "de-DE"; the device's language when null); the page
     * gets the recognised phrases, best first, or null when cancelled or not possible.
     */
    public void speechToText(String language, Callback<ArrayList<String>> callback) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (!TextUtils.isEmpty(language)) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        Activity activity = webView.getActivity();
        webView.setSpeechToTextCallback(callback::callback);
        activity.runOnUiThread(() -> {
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_SPEECH_TO_TEXT);
            } catch (ActivityNotFoundException e) {
                webView.setSpeechToTextCallback(null);
                callback.callback(null);
            }
        });
    }
}
