package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialogs for the page: native dialogs (buttons, input, selection, Facebook friends, date, time),
 * snackbars, and the web dialog ({@link WebDialog}). Every native dialog answers once: with the
 * button pressed, or with {@link ShowDialogCall.ButtonTypes#CANCEL} when it was dismissed.
 */
public class ChaynsDialogFactory implements DialogFactory {
    private final IChaynsWebView webView;
    /**
     * The dialog that closeDialog dismisses. Only the most recently shown one is kept.
     */
    private Dialog currentDialog;
    private Snackbar currentSnackbar;
    /**
     * Id of currentSnackbar. A hide request for any other id leaves the snackbar up.
     */
    private String currentSnackbarId;

    public ChaynsDialogFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void openDialogWebview(Callback<JsonObject> callback, boolean successEvent, boolean resizeHeight, boolean dismissible, String url, Object headers) {
        // WebDialog has no slot for successEvent, resizeHeight and dismissible: its flags are the ones its other callers pass
        WebDialog.getInstance().createWebDialog(webView.getActivity(), callback, false, false, false, url, headers, null);
    }

    @Override
    public void closeDialogWebview(Object result, boolean success) {
        WebDialog.getInstance().dismissWebViewDialog(result, false);
    }

    @Override
    public void setDialogHidden(boolean hidden) {
        WebDialog.getInstance().hideShowWebDialog(!hidden);
    }

    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback) {
        show(dialog, null, null, callback::callback);
    }

    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        Activity activity = webView.getActivity();
        // The EditText is a view, so it is created on the main thread.
        activity.runOnUiThread(() -> {
            EditText input = new EditText(activity);
            // The text is read when the answer is given, so a dismissed dialog also reports what
            // was typed so far, along with CANCEL.
            show(dialog, input, null, button -> callback.callback(new ShowInputDialogCall.DialogInputResponse(button, input.getText().toString())));
        });
    }

    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> list, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        // The names and ticks are copied for the builder. Taps write straight into the caller's
        // list items.
        String[] names = new String[list.size()];
        boolean[] checked = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
            checked[i] = list.get(i).isSelected();
        }
        // The answer holds every item whose flag is set at that moment, including items that were
        // preselected and never touched.
        show(dialog, null, builder -> builder.setMultiChoiceItems(names, checked, (d, which, isChecked) -> list.get(which).setSelected(isChecked)),
                button -> {
                    ArrayList<SelectDialogListItem> selection = new ArrayList<>();
                    for (SelectDialogListItem item : list) {
                        if (item.isSelected()) {
                            selection.add(item);
                        }
                    }
                    callback.callback(new ShowSelectDialogCall.ShowSelectDialogCallResponse(button, selection));
                });
    }

    /** Lists the user's Facebook friends; those in friendIds are ticked. The page gets the ticked ids. */
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> friendIds, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        Activity activity = webView.getActivity();
        // The dialog is built on the main thread, whichever thread the friends list arrives on. A
        // null list gives an empty dialog.
        NewFacebookManager.getINSTANCE().requestFriends(activity, webView.getFacebookCallbackManager(), true, friends -> activity.runOnUiThread(() -> {
            int count = friends != null ? friends.length() : 0;
            String[] ids = new String[count];
            String[] names = new String[count];
            boolean[] checked = new boolean[count];
            for (int i = 0; i < count; i++) {
                JSONObject friend = friends.optJSONObject(i);
                // An entry that is not an object shows an empty name, and if ticked it is answered
                // as an empty id.
                ids[i] = friend != null ? friend.optString("id") : "";
                names[i] = friend != null ? friend.optString("name") : "";
                // With friendIds null, no friend is ticked.
                checked[i] = friendIds != null && friendIds.contains(ids[i]);
            }
            // checked is both the dialog's initial state and its live state. The selection is read
            // from it when the answer is given.
            show(dialog, null, builder -> builder.setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked),
                    button -> {
                        ArrayList<String> selection = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            if (checked[i]) {
                                selection.add(ids[i]);
                            }
                        }
                        callback.callback(new ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse(button, selection));
                    });
        }));
    }

    /**
     * Picks a time of the day of selectedTime (ms); the answer is that moment in ms, rounded to
     * timeInterval minutes and kept within startTime..endTime (bounds of 0 are open); a dismissed
     * picker answers null.
     */
    @Override
    public void showTimeDialog(long startTime, long endTime, long selectedTime, boolean is24HourFormat, String title, String resizeHeight, Callback<Long> callback, int timeInterval) {
        Activity activity = webView.getActivity();
        activity.runOnUiThread(() -> {
            Calendar calendar = Calendar.getInstance();
            // With selectedTime 0 or below, the picker starts at the current time. Otherwise only
            // the time of day of that date is changed.
            if (selectedTime > 0) {
                calendar.setTimeInMillis(selectedTime);
            }
            // Set by the picker's listener, so the dismiss that follows a pick does not also
            // answer null.
            final boolean[] answered = {false};
            TimePickerDialog picker = new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
                answered[0] = true;
                // Example: with an interval of 15, minute 52 gives round(3.47) = 3, which is 45.
                // Minute 53 gives round(3.53) = 4, which is 60.
                int roundedMinute = timeInterval > 0 ? Math.round(minute / (float) timeInterval) * timeInterval : minute;
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // The minutes are cleared and then added, so a rounded 60 rolls over into the next
                // hour (and 23:60 into the next day) instead of being rejected.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.MINUTE, roundedMinute);
                // Rounding can step past startTime or endTime, so the bounds are applied after it.
                callback.callback(clamp(calendar.getTimeInMillis(), startTime, endTime));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourFormat);
            showPicker(picker, title, answered, callback);
        });
    }

    /**
     * Picks a day between startDate and endDate (ms, 0 for open); the answer is the start of the
     * day in ms, or null when the picker was dismissed. firstDayOfWeek is a Calendar day number.
     */
    @Override
    public void showDateDialog(long startDate, long endDate, long selectedDate, String firstDayOfWeek, String title, Callback<Long> callback, int days) {
        Activity activity = webView.getActivity();
        activity.runOnUiThread(() -> {
            Calendar calendar = Calendar.getInstance();
            if (selectedDate > 0) {
                calendar.setTimeInMillis(selectedDate);
            }
            final boolean[] answered = {false};
            DatePickerDialog picker = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
                answered[0] = true;
                // clear() drops the time fields, so the answer is midnight of the picked day in
                // the default time zone. The picker's month is 0-based, like Calendar's.
                Calendar result = Calendar.getInstance();
                result.clear();
                result.set(year, month, dayOfMonth);
                callback.callback(result.getTimeInMillis());
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // A bound of 0 or below leaves that side of the range open.
            if (startDate > 0) {
                picker.getDatePicker().setMinDate(startDate);
            }
            if (endDate > 0) {
                picker.getDatePicker().setMaxDate(endDate);
            }
            if (!TextUtils.isEmpty(firstDayOfWeek)) {
                try {
                    // A value that is not a number throws NumberFormatException, which is an
                    // IllegalArgumentException, so it lands in the catch below, just like a number
                    // outside Calendar's day range.
                    picker.getDatePicker().setFirstDayOfWeek(Integer.parseInt(firstDayOfWeek));
                } catch (IllegalArgumentException e) {
                    // keep the locale's first day
                }
            }
            showPicker(picker, title, answered, callback);
        });
    }

    @Override
    public void closeDialog() {
        // Runs on the main thread. The dismiss listener then answers CANCEL when no button was
        // pressed.
        webView.getActivity().runOnUiThread(() -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });
    }

    /**
     * Shows the snackbar with the text (and with the action when showAction is not 0), or with
     * show false hides the snackbar of that id. The page learns whether the action was pressed.
     */
    @Override
    public void showSnackbar(String text, int showAction, String action, int options, String id, int type, int buttonResId, boolean show, int toIndex, Callback<ShowSnackbarCall.Response> callback) {
        Activity activity = webView.getActivity();
        activity.runOnUiThread(() -> {
            // Hiding only applies to the snackbar shown with the same id (two null ids count as
            // equal). Its dismissal answers the page through onDismissed.
            if (!show) {
                if (currentSnackbar != null && TextUtils.equals(currentSnackbarId, id)) {
                    currentSnackbar.dismiss();
                }
                return;
            }
            View root = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(root, text != null ? text : "", Snackbar.LENGTH_LONG);
            // The action only sets the flag. The answer is sent once, on dismissal, which follows
            // an action press.
            final boolean[] actionPressed = {false};
            if (showAction != 0 && !TextUtils.isEmpty(action)) {
                snackbar.setAction(action, v -> actionPressed[0] = true);
            }
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar bar, int event) {
                    // A newer snackbar may already be current; its dismissed predecessor must not
                    // clear it.
                    if (currentSnackbar == bar) {
                        currentSnackbar = null;
                    }
                    if (callback != null) {
                        callback.callback(new ShowSnackbarCall.Response(id, actionPressed[0]));
                    }
                }
            });
            // The id is stored together with the snackbar, so a later hide request matches the
            // right one.
            currentSnackbar = snackbar;
            currentSnackbarId = id;
            snackbar.show();
        });
    }

    /**
     * A bound of 0 or below is open. min is checked first, so when min > max a value below min
     * returns min. Example: min 1000, max 0, value 900 gives 1000.
     */
    private static long clamp(long value, long min, long max) {
        if (min > 0 && value < min) {
            return min;
        }
        if (max > 0 && value > max) {
            return max;
        }
        return value;
    }

    /**
     * The dismiss listener answers null only when the picker's own listener has not answered.
     */
    private void showPicker(AlertDialog picker, String title, boolean[] answered, Callback<Long> callback) {
        if (!TextUtils.isEmpty(title)) {
            picker.setTitle(title);
        }
        picker.setOnDismissListener(d -> {
            if (!answered[0]) {
                callback.callback(null);
            }
        });
        // Stored so that closeDialog can dismiss a picker too.
        currentDialog = picker;
        picker.show();
    }

    /**
     * Adds the list or other content to the builder before the buttons are set.
     */
    private interface BuilderContent {
        void apply(AlertDialog.Builder builder);
    }

    /**
     * Receives the single answer of a dialog built by show().
     */
    private interface ButtonCallback {
        void onButton(ShowDialogCall.ButtonTypes button);
    }

    /** Builds and shows the dialog on the main thread; the callback gets one answer. */
    private void show(ShowDialogCall.Dialog dialog, View view, BuilderContent content, ButtonCallback callback) {
        Activity activity = webView.getActivity();
        activity.runOnUiThread(() -> {
            // Guarantees exactly one answer. A button sets the flag before AlertDialog's own
            // dismissal runs the listener below.
            final boolean[] answered = {false};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(dialog.getTitle())
                    .setMessage(content == null ? dialog.getMessage() : null);
            if (view != null) {
                builder.setView(view);
            }
            if (content != null) {
                content.apply(builder);
            }
            if (dialog.getButtons() != null) {
                for (ShowDialogCall.Button button : dialog.getButtons()) {
                    // A button without a type counts as POSITIVE.
                    ShowDialogCall.ButtonTypes type = button.getType() != null ? button.getType() : ShowDialogCall.ButtonTypes.POSITIVE;
                    DialogInterface.OnClickListener listener = (d, which) -> {
                        answered[0] = true;
                        callback.onButton(type);
                    };
                    // AlertDialog has one slot for each kind of button, so a second button of the
                    // same kind replaces the text and listener of the first. CANCEL takes the
                    // neutral slot.
                    switch (type) {
                        case NEGATIVE:
                            builder.setNegativeButton(button.getText(), listener);
                            break;
                        case CANCEL:
                            builder.setNeutralButton(button.getText(), listener);
                            break;
                        default:
                            builder.setPositiveButton(button.getText(), listener);
                    }
                }
            }
            // Fires on a button press, Back, a touch outside, or closeDialog. Without a button
            // press, the page gets CANCEL.
            builder.setOnDismissListener(d -> {
                // A newer dialog may already be current and must keep its reference.
                if (currentDialog == d) {
                    currentDialog = null;
                }
                if (!answered[0]) {
                    answered[0] = true;
                    callback.onButton(ShowDialogCall.ButtonTypes.CANCEL);
                }
            });
            currentDialog = builder.show();
        });
    }
}
