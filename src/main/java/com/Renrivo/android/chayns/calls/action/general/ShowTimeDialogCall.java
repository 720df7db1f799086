package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user pick a time between startTime and endTime (ms, 0 for open); the page gets it in
 * ms, or nothing when the picker was dismissed.
 */
public class ShowTimeDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Bounds in milliseconds. 0, the primitive default, leaves that side open.
     */
    private long startTime;
    private long endTime;
    private long selectedTime;
    private boolean is24HourFormat;
    private String title;
    private String resizeHeight;
    private int timeInterval;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // timeInterval goes last, after the result callback, so the argument order differs from
        // the field order.
        _requestHandler.getCallInterface().showTimeDialog(startTime, endTime, selectedTime, is24HourFormat, title, resizeHeight, result -> injectJavascript(_requestHandler, callback, result), timeInterval);
    }
}
