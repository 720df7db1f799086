package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.speech.RecognizerIntent;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.DeviceFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

/**
 * The device for the page: speech input, whose result the activity hands to the tapp's web view
 * (request code {@link #REQUEST_CODE_SPEECH_TO_TEXT}).
 */
public class ChaynsDeviceFactory implements DeviceFactory {
    public static final int REQUEST_CODE_SPEECH_TO_TEXT = 684;

    private final IChaynsWebView webView;

    public ChaynsDeviceFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void speechToText(Callback<ArrayList<String>> callback) {
        webView.setSpeechToTextCallback(callback::callback);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        webView.getActivity().startActivityForResult(intent, REQUEST_CODE_SPEECH_TO_TEXT);
    }
}
