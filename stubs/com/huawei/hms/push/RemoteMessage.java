/*
 * Stand-in for Huawei's HMS Push Kit (com.huawei.hms:push), which is not served here: one push
 * message with its data.
 */
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;

/** A push message: its data as key/value pairs. */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data != null ? data : new HashMap<>();
    }

    public Map<String, String> getDataOfMap() {
        return mData;
    }
}
