package com.Renrivo.android.slitte.manager;

import android.graphics.Typeface;

/** The typefaces of the app's own texts (menu footer …), set up once at app start. */
public final class FontManager {

    /**
     * Typeface.DEFAULT until initialize runs, so early readers never see null.
     */
    public static Typeface NORMAL = Typeface.DEFAULT;

    private FontManager() {
    }

    public static void initialize() {
        NORMAL = Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
