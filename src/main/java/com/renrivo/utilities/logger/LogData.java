package com.renrivo.utilities.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra fields that go with one log entry, in the order they were added.
 */
public class LogData {
    /**
     * Keeps fields in the order they were added. Adding a key again replaces its value but keeps
     * its first position.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public LogData add(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return Log.format(fields);
    }
}
