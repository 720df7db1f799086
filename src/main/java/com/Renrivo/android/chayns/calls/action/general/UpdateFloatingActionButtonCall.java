package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Shows the floating action button with the given look (or hides it when enabled is false); a
 * click calls the page's callback.
 */
public class UpdateFloatingActionButtonCall extends BaseChaynsCall {
    /**
     * Starts as true, so only an explicit false hides the button.
     */
    private boolean enabled = true;
    private String label;
    private int iconCodeValue;
    private String iconCodeKey;
    private String color;
    private String textColor;
    private Progress progress;
    /**
     * Index into {@link FAB_POSITION}; an unknown value means RIGHT.
     */
    private int position;
    private int value;
    private String id;
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Hiding returns early, so no other field is read and no click callback is set up.
        if (!enabled) {
            _requestHandler.getCallInterface().hideFABButton();
            return;
        }
        // Bounds-checked lookup: 1 gives CENTER and 2 gives LEFT. A negative or too large value
        // gives RIGHT instead of throwing ArrayIndexOutOfBoundsException.
        FAB_POSITION fabPosition = position >= 0 && position < FAB_POSITION.values().length ? FAB_POSITION.values()[position] : FAB_POSITION.RIGHT;
        // A click carries no data, so the page's callback is called with null.
        _requestHandler.getCallInterface().showFABButton(label, iconCodeValue, iconCodeKey, color, textColor, progress, fabPosition, value,
                nothing -> injectJavascript(_requestHandler, callback, null), id);
    }

    public enum FAB_POSITION {
        RIGHT, CENTER, LEFT
    }

    /**
     * A progress ring around the button.
     */
    public static class Progress {
        private boolean enabled;
        private int value;
        private int maxValue;
    }
}
