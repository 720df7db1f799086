package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Starts (or stops) the screen blinker with the given colours, count of flashes and sequence;
 * the page hears when it is done.
 */
public class StartScreenBlinkerCall extends BaseChaynsCall {
    @JSONRequired
    private Boolean start;
    /**
     * Colours as integers. They are passed on unchanged and may be null when the page sends none.
     */
    private ArrayList<Integer> colors;
    private int flashCount;
    private String sequence;
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // callback is optional. The result is turned into JavaScript for it when the blinker is
        // done.
        _requestHandler.getCallInterface().startScreenBlinker(start, colors, flashCount, sequence, result -> injectJavascript(_requestHandler, callback, result));
    }
}
