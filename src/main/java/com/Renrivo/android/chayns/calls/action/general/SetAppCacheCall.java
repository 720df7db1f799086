package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Keeps data in the app cache under key, for duration, with tags.
 */
public class SetAppCacheCall extends BaseChaynsCall {
    @JSONRequired
    private String key;
    /**
     * Any JSON value; optional, so it may reach setAppCache as null.
     */
    private JsonElement data;
    /**
     * Primitive; when left out, duration is 0.
     */
    private int duration;
    /**
     * Optional; may be null when no tags are given.
     */
    private ArrayList<Integer> tags;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setAppCache(key, data, duration, tags);
    }
}
