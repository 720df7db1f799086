package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * A booking of a scooter: its vehicle number and the time it is booked for.
 */
public class ZimoScooterBooking {
    /**
     * Only vin must be present; missing timestamps stay 0.
     */
    @JSONRequired
    private String vin;
    private String key;
    private long beginTimestampMs;
    private long endTimestampMs;
}
