package com.Renrivo.android.icons.iconify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Font Awesome icon: its name, its glyph (code point, 0 if unknown) and the styles it exists
 * in, the default first.
 */
public class FAIcon {

    private final int m_codePoint;
    private final List<Iconify.FAIconStyle> m_styles;

    public FAIcon(String name, int codePoint, List<Iconify.FAIconStyle> styles) {
        m_codePoint = codePoint;
        // The list is copied and made read-only, so the caller's later changes don't reach the
        // icon. Styles must not be null, and must not be empty for getIconDrawable, which reads
        // the first entry.
        m_styles = Collections.unmodifiableList(new ArrayList<>(styles));
    }

    public int getCodePoint() {
        return m_codePoint;
    }

    public List<Iconify.FAIconStyle> getStyles() {
        return m_styles;
    }
}
