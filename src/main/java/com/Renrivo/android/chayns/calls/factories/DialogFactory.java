/*
 * Declares dialog operations. A web-view dialog is opened with openDialogWebview and ended with
 * closeDialogWebview. Native input, select, time, date, friends-select and snackbar dialogs return
 * the user's answer through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public interface DialogFactory {
    /**
     * headers is an untyped Object, and the result arrives as a Gson JsonObject.
     */
    void openDialogWebview(Callback<JsonObject> callback, boolean successEvent, boolean resizeHeight, boolean dismissible, String url, Object headers);

    void closeDialogWebview(Object result, boolean success);

    void setDialogHidden(boolean hidden);

    void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback);

    /**
     * resizeHeight is a String here but a boolean in openDialogWebview. The callback sits before
     * timeInterval, the last argument.
     */
    void showTimeDialog(long startTime, long endTime, long selectedTime, boolean is24HourFormat, String title, String resizeHeight, Callback<Long> callback, int timeInterval);

    void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> list, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback);

    void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback);

    void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> friendIds, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback);

    /**
     * firstDayOfWeek is a String, and days follows the callback, mirroring showTimeDialog.
     */
    void showDateDialog(long startDate, long endDate, long selectedDate, String firstDayOfWeek, String title, Callback<Long> callback, int days);

    void closeDialog();

    /**
     * Ten positional parameters, six of them ints, with the callback last. Swapping int arguments
     * compiles without error.
     */
    void showSnackbar(String text, int showAction, String action, int options, String id, int type, int buttonResId, boolean show, int toIndex, Callback<ShowSnackbarCall.Response> callback);
}
