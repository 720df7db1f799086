package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.Intent;

import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Audio for the page: the app's radio, an audio stream played by {@link AudioStreamService}
 * (its state reaches the page through UIFactory.getRadioInfo).
 */
public class ChaynsAudioFactory {
    private final IChaynsWebView webView;

    public ChaynsAudioFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    public void playStream(String streamUrl) {
        Activity activity = webView.getActivity();
        activity.startService(new Intent(activity, AudioStreamService.class)
                .setAction(AudioStreamService.ACTION_START_STREAM)
                .putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, streamUrl));
    }

    public void stopStream() {
        Activity activity = webView.getActivity();
        activity.startService(new Intent(activity, AudioStreamService.class).setAction(AudioStreamService.ACTION_STOP_STREAM));
    }
}
