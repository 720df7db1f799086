package com.Renrivo.android.slitte.utils.analytics;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for the crash report: the thread, the root cause and where in
 * the app's own code it was thrown.
 */
public class ChaynsExceptionParser implements ExceptionParser {

    private static final String APP_PACKAGE = "com.Renrivo.android";

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable root = throwable;
        // Walks to the innermost cause. A RuntimeException wrapping an IOException is reported as
        // the IOException.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }

        StringBuilder description = new StringBuilder();
        description.append("Thread: ").append(threadName)
                .append(", Exception: ").append(root.getClass().getName());
        if (root.getMessage() != null) {
            description.append(": ").append(root.getMessage());
        }

        // Only the first frame in the app's own packages is named. If there is none, the
        // description gives no location.
        for (StackTraceElement element : root.getStackTrace()) {
            if (element.getClassName().startsWith(APP_PACKAGE)) {
                description.append(" at ").append(element);
                break;
            }
        }
        return description.toString();
    }
}
