/*
 * Stand-in for Google Pay's wallet library (play-services-wallet), which is not served here: the
 * result code and status of a payment activity, which it delivers to the activity that asked.
 * No payment is ever made here (see PaymentsClient, PaymentData).
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/** Result code and status of a payment activity. */
public final class AutoResolveHelper {

    /** The result code of a payment activity that failed. */
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /** The status that a failed payment activity put in its result, null if none. */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }

    /**
     * When the task is done, delivers its outcome to the activity's onActivityResult with
     * requestCode: RESULT_OK if it succeeded, else RESULT_ERROR with its status.
     */
    public static <TResult> void resolveTask(Task<TResult> task, Activity activity, int requestCode) {
        // Unlike the wallet library, no resolution UI is ever shown, and a success carries no
        // PaymentData in its intent.
        task.addOnCompleteListener(done -> {
            Intent data = new Intent();
            int resultCode = Activity.RESULT_OK;
            if (!done.isSuccessful()) {
                Exception e = done.getException();
                int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : CommonStatusCodes.INTERNAL_ERROR;
                data.putExtra(EXTRA_STATUS, new Status(statusCode, e != null ? e.getMessage() : null));
                resultCode = RESULT_ERROR;
            }
            try {
                // the result reaches the activity as that of an activity it started
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
