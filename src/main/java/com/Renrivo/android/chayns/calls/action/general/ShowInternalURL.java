package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens a URL in a view of the app; the page gets what that view returns when it closes.
 */
public class ShowInternalURL extends BaseChaynsCall {
    @JSONRequired
    private String url;
    private String viewLocation;
    /**
     * Initializers set the defaults: animated, DEFAULT type, coming in from the RIGHT.
     */
    private boolean showAnimation = true;
    private TYPE type = TYPE.DEFAULT;
    private ANIMATION animation = ANIMATION.RIGHT;
    /**
     * Primitives: when left out, back, refreshOnBack and previewOnly are all false.
     */
    private boolean back;
    private boolean refreshOnBack;
    private boolean previewOnly;
    /**
     * Optional, yet the listener is always set; without it, injectJavascript gets a null name.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openInternalURL(url, viewLocation, showAnimation, type, animation,
                result -> injectJavascript(_requestHandler, callback, result), back, refreshOnBack, previewOnly);
    }

    public enum TYPE {
        DEFAULT, FULLSCREEN
    }

    /**
     * Side the view comes in from.
     */
    public enum ANIMATION {
        RIGHT, LEFT, BOTTOM
    }
}
