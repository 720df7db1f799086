package com.renrivo.utilities.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields of a log entry meant for the log server (Logstash), with the person it concerns.
 */
public class LogstashData {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public LogstashData add(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /**
     * Stored as an ordinary field, so add("personId", ...) and this call overwrite each other.
     */
    public void setPersonId(String personId) {
        fields.put("personId", personId);
    }

    @Override
    public String toString() {
        return Log.format(fields);
    }
}
