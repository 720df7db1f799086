package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user pick a day between startDate and endDate (ms, 0 for open); the page gets it in ms,
 * or nothing when the picker was dismissed.
 */
public class ShowDateDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Primitives: unset, startDate, endDate and selectedDate are 0 and days is 0.
     */
    private long startDate;
    private long endDate;
    private long selectedDate;
    /**
     * Optional strings; may reach showDateDialog as null.
     */
    private String firstDayOfWeek;
    private String title;
    private int days;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // days follows the listener in showDateDialog's parameters, not title.
        _requestHandler.getCallInterface().showDateDialog(startDate, endDate, selectedDate, firstDayOfWeek, title, result -> injectJavascript(_requestHandler, callback, result), days);
    }
}
