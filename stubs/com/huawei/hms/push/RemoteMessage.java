/*
 * Stand-in for Huawei's HMS Push Kit (com.huawei.hms:push), which is not served here: one push
 * message with its data.
 */
package com.huawei.hms.push;

import java.util.Map;

/** A push message: its data as key/value pairs. */
public class RemoteMessage {

    private Map<String, String> mData;

    public Map<String, String> getDataOfMap() {
        // Always null here; the library gives the data.
        return mData;
    }
}
