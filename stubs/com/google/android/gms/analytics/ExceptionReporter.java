/*
 * Stand-in for Google Analytics for Android (play-services-analytics), which is not served here:
 * the handler of uncaught exceptions. Nothing is sent anywhere: the description is written to the
 * log, and the exception goes on to the handler that was there before.
 */
package com.google.android.gms.analytics;

import android.util.Log;

/** Reports uncaught exceptions (here: to the log), then hands them on. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionReporter";

    /**
     * Never assigned in this stub, so no earlier handler gets the exception; the library's
     * reporter takes one in its constructor.
     */
    private Thread.UncaughtExceptionHandler mOriginalHandler;
    private ExceptionParser mExceptionParser;

    public void setExceptionParser(ExceptionParser exceptionParser) {
        mExceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = mExceptionParser != null
                ? mExceptionParser.getDescription(thread != null ? thread.getName() : null, throwable)
                : String.valueOf(throwable);
        Log.e(TAG, "Uncaught exception: " + description);
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
