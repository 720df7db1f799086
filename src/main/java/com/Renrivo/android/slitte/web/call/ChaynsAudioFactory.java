package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Audio for the page: plays its stream as the app's radio (AudioStreamService, whose source the
 * radio info reads back from PREF_PLAYBACK_CONTROL_STREAMURL); the main screen hands each state
 * of the stream to the RADIO_INFO_CHANGED callback of its site view (SlitteActivity.onAudioStreamStatusChange).
 */
public class ChaynsAudioFactory implements AudioFactory {
    private final IChaynsWebView webView;

    public ChaynsAudioFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void audioStream(String streamUrl, boolean play, Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback) {
        webView.setCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED, (IValueCallback<GetRadioInfoCall.GetRadioInfoRetValue>) callback::callback);
        Context context = SlitteApp.getAppContext();
        if (play) {
            Preferences.setPreference(context, Globals.PREF_PLAYBACK_CONTROL_STREAMURL, streamUrl);
        }
        context.startService(new Intent(context, AudioStreamService.class)
                .setAction(play ? AudioStreamService.ACTION_START_STREAM : AudioStreamService.ACTION_STOP_STREAM)
                .putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, streamUrl));
    }
}
