package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Downloads files into the app's cache; with a callback the page follows the progress.
 */
public class AddToCacheCall extends BaseChaynsCall {
    @JSONRequired
    private ArrayList<CacheJobItem> files;
    /**
     * Optional: without it the files are still cached, but progress is not reported.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null) {
            // Set before addToCache starts, so progress from the very first download already has a
            // listener.
            _requestHandler.getCallInterface().setCacheProgressCallback(progress -> injectJavascript(_requestHandler, callback, progress));
        }
        _requestHandler.getCallInterface().addToCache(files);
    }

    /**
     * One file to cache: the key it is stored under and where it comes from.
     */
    public static class CacheJobItem {
        private String key;
        private String url;

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Progress of one file, in percent.
     */
    public static class CacheJobProgress {
        private final String key;
        /**
         * The answer looks like {"key":"a","progress":40}.
         */
        private final int progress;

        public CacheJobProgress(String key, int progress) {
            this.key = key;
            this.progress = progress;
        }
    }
}
