package com.Renrivo.android.icons.iconify;

/**
 * Names of the Font Awesome styles and of the icons that the app uses by constant.
 */
public final class Iconify {

    private Iconify() {
    }

    /** Style (font) of an icon; the number is the one tapp settings use (0 regular, 1 solid). */
    public enum FAIconStyle {
        REGULAR,
        SOLID;

        /** @return the style with this number; REGULAR for unknown numbers */
        public static FAIconStyle fromInt(int value) {
            // Works by ordinal, so only 1 gives SOLID. Reordering the constants changes what
            // stored numbers mean.
            return value == SOLID.ordinal() ? SOLID : REGULAR;
        }
    }

    /** Icons by constant; {@link #formattedName()} is the "{fa-name}" text of an icon text view. */
    public enum IconValue {
        fa_cog;

        public String iconName() {
            // Java names can't hold '-', so fa_cog is written as "fa-cog".
            return name().replace('_', '-');
        }

        public String formattedName() {
            return "{" + iconName() + "}";
        }
    }
}
