package com.Renrivo.android.sdk.login.tobit.models;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The user data in the payload of a short (access) token, a JWT. Claim names are matched in any
 * letter case.
 */
public class ShortTokenData {

    private final JSONObject m_payload;

    private ShortTokenData(JSONObject payload) {
        m_payload = payload;
    }

    /** @return the token's data, or {@code null} when the token is not a JWT with a JSON payload */
    public static ShortTokenData parse(String token) {
        if (token == null) {
            return null;
        }
        // A JWT is header.payload.signature. Only the payload, the second part, is read here;
        // fewer than two parts gives null.
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            // JWT segments use the URL-safe alphabet without padding. A malformed segment throws
            // IllegalArgumentException, which the catch below turns into null.
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new ShortTokenData(new JSONObject(new String(json, StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /**
     * The first key that matches the name in any letter case wins. A JSON null counts as absent,
     * so callers only need to check for null.
     */
    private Object claim(String name) {
        Iterator<String> keys = m_payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) {
                Object value = m_payload.opt(key);
                return value == JSONObject.NULL ? null : value;
            }
        }
        return null;
    }

    private String text(String name) {
        Object value = claim(name);
        return value != null ? String.valueOf(value) : null;
    }

    public String getFirstName() {
        return text("FirstName");
    }

    public String getLastName() {
        return text("LastName");
    }

    /** @return first and last name, space-separated */
    public String getName() {
        String first = getFirstName();
        String last = getLastName();
        if (first == null) {
            return last;
        }
        return last == null ? first : first + " " + last;
    }

    public String getPersonID() {
        return text("PersonID");
    }

    /**
     * Accepts a number or a numeric string. A missing or unparseable claim gives 0, and a
     * fractional number is truncated, e.g. 12.9 gives 12.
     */
    public int getTobitUserID() {
        Object value = claim("TobitUserID");
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value != null ? Integer.parseInt(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFacebookUserID() {
        return text("FacebookUserID");
    }

    /** @return the expiry ("exp", seconds since 1970) in milliseconds, 0 without one */
    public long getExpiresMillis() {
        Object value = claim("exp");
        // Seconds times 1000, e.g. 1000 gives 1000000 ms. A claim sent as a string also gives 0.
        return value instanceof Number ? ((Number) value).longValue() * 1000L : 0L;
    }
}
