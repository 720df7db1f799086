/*
 * Stand-in for Google Analytics for Android (play-services-analytics), which is not served here:
 * describes an uncaught exception for a crash report.
 */
package com.google.android.gms.analytics;

/** Describes an uncaught exception. */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
