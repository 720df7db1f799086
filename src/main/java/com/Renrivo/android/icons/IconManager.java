package com.Renrivo.android.icons;

/**
 * Icon texts for icon text views: an icon name becomes the "{name}" markup that the view turns
 * into the icon font's glyph.
 */
public class IconManager {

    private static IconManager INSTANCE;

    private IconManager() {
    }

    /**
     * Created on first use; the lock keeps two threads from each making an instance.
     */
    public static synchronized IconManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new IconManager();
        }
        return INSTANCE;
    }

    /** @return "{name}" for a name like "ts-wrong" or "fa-cog" */
    public String getFontAwesomeIcon(String name) {
        // The name is not checked: null gives "{null}".
        return "{" + name + "}";
    }
}
