package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The app's radio.
 */
public interface AudioFactory {
    /**
     * Plays the stream of streamUrl as the app's radio, or stops the radio; the callback gets
     * each change of its state.
     */
    void audioStream(String streamUrl, boolean play, Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback);
}
