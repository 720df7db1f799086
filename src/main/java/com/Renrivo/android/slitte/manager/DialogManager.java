package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * The app's plain dialogs: a message with OK, a message with two buttons, a password input and the
 * reason shown before a permission is asked for.
 */
public class DialogManager {

    private DialogManager() {
    }

    /**
     * Asks for a password. The callback gets the input on OK, or null when the dialog is cancelled
     * or, with {@code automaticCloseSeconds} above 0, closes by itself after that many seconds.
     */
    public static void showInputDialog(Activity activity, int titleResId, final IValueCallback<String> callback, int automaticCloseSeconds) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // An array so the lambdas can set it; it makes sure the callback is called exactly once.
        final boolean[] answered = {false};
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Set before the callback: the dismiss that follows OK must not report null as
                    // well.
                    answered[0] = true;
                    callback.callback(input.getText().toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Runs on every close: cancel button, back, outside touch, timer, and after OK, where
        // answered is already true.
        dialog.setOnDismissListener(d -> {
            if (!answered[0]) {
                answered[0] = true;
                callback.callback(null);
            }
        });
        dialog.show();

        if (automaticCloseSeconds > 0) {
            // Posted to the main looper, where the dialog lives.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The user may have closed it already; only a dialog still showing is dismissed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, automaticCloseSeconds * 1000L);
        }
    }

    /** Shows a message (HTML allowed) with an OK button that calls {@code onOk} when given. */
    public static void showOkDialog(Activity activity, String message, final View.OnClickListener onOk, boolean cancelable) {
        // activity must not be null here: getString is called on it before show's check; a null
        // message stays null.
        show(activity, null, message == null ? null : Html.fromHtml(message), activity.getString(android.R.string.ok), onOk, null, null, cancelable);
    }

    /**
     * Shows a message with up to two buttons; a button whose text is null is left out, a button's
     * listener (may be null) is called before the dialog closes.
     */
    public static void show(Activity activity, String title, CharSequence message, String positiveText, final View.OnClickListener onPositive,
                            String negativeText, final View.OnClickListener onNegative, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, which) -> {
                if (onPositive != null) {
                    // The listener gets a null view, as there is no view to pass.
                    onPositive.onClick(null);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, which) -> {
                if (onNegative != null) {
                    onNegative.onClick(null);
                }
            });
        }
        builder.show();
    }

    /**
     * Explains why a permission is needed. The callback gets 1 (go on and ask), -1 (never show this
     * again) or 0 (not now, also when cancelled).
     */
    public static void showPermissionReasonDialog(Activity activity, int messageResId, final IValueCallback<Integer> callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final int[] answer = {0};
        // Defaults to 0, so cancel, back or an outside touch all report not now.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, (d, which) -> answer[0] = 1)
                .setNeutralButton(R.string.dialog_never_ask_again, (d, which) -> answer[0] = -1)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Sent on dismiss, after a button's handler has set the answer, so every close reports
        // exactly once.
        dialog.setOnDismissListener(d -> callback.callback(answer[0]));
        dialog.show();
    }
}
