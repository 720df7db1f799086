package com.Renrivo.android.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Builds the value of a person's account QR code (pay-by-app card): the person id and the time
 * the code was made, so a reader can tell whose card it is and how old the code is.
 */
public class QRCodeValueGenerator {

    /** Prefix that marks an account code. */
    public static final String ACCOUNT_PREFIX = "ACC:";

    public String PersonID;
    /** Time the code is made, UTC milliseconds. */
    public Long Timestamp;

    /**
     * @return {@code "ACC:" + Base64url("<PersonID>;<Timestamp>")} without padding, or
     * {@code null} without a person id or time
     */
    public String encodeForAccount() {
        // An empty person id counts as missing.
        if (PersonID == null || PersonID.isEmpty() || Timestamp == null) {
            return null;
        }
        String payload = PersonID + ";" + Timestamp;
        // No line breaks or '=', and '-' and '_' replace '+' and '/'; e.g. id "ab" and time 1 give
        // "ACC:YWI7MQ".
        return ACCOUNT_PREFIX + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
