package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

/**
 * Receives the result of a {@link ClientVersionChecker} run.
 */
public interface IClientVersionChecker {

    /**
     * @param status  OK, WARNING (outdated, may go on) or STOP (no longer supported)
     * @param message the text to show for WARNING and STOP
     */
    void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati status, String message);
}
