package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Base of the app's web views that pages can call native code from (through {@link ChaynsCallsImpl}).
 */
public class BaseChaynsWebView extends WebView {
    /**
     * View has no getter for the colour given to setBackgroundColor, so it is kept here. It reads
     * white until the first call.
     */
    private int m_backgroundColor = Color.WHITE;

    public BaseChaynsWebView(Context context) {
        super(context);
    }

    public BaseChaynsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        m_backgroundColor = color;
        super.setBackgroundColor(color);
    }

    /** The colour last set with {@link #setBackgroundColor(int)} (white before). */
    public int getBackgroundColor() {
        return m_backgroundColor;
    }

    /**
     * Loads the code scanner script into the page; the web views that serve it override this.
     */
    public void injectChaynsCodeAPI() {
    }
}
