package com.Renrivo.android.colors;

import android.graphics.Color;

/**
 * The colours of the app's surfaces, derived from the site's main colour and the colour mode.
 * The app registers an {@link IColorInitialize} that calls {@link #initialize} with the site's
 * colour and the mode of its settings; {@link #getINSTANCE()} asks it again while no colours are
 * set.
 */
public class ColorManager {

    /** Colour mode of a site: {@code ordinal()} is the mode number sent to web pages. */
    public enum MODE {
        /**
         * The order matters: pages get ordinal() (LIGHT 0, DARK 1, PURE 2), so reordering changes
         * their mode numbers.
         */
        LIGHT,
        DARK,
        PURE
    }

    /** Fixed colours that don't follow the site's colour. */
    public enum COLORS {
        WHITE(0xFFFFFFFF),
        BLACK(0xFF000000),
        /** Background of the dark mode: 10 % lightness. */
        BACKGROUND10(0xFF1A1A1A);

        private final int m_color;

        COLORS(int color) {
            m_color = color;
        }

        public int getColor() {
            return m_color;
        }
    }

    /** Sets up the colour manager (called again while it has no colours). */
    public interface IColorInitialize {
        void initializeColorManager();
    }

    private static final int TEXT_LIGHT_MODE = 0xFF222222;

    private static ColorManager INSTANCE;
    private static IColorInitialize s_initializer;

    private final int m_color;
    private final MODE m_mode;

    public ColorManager(int color, MODE mode) {
        // Alpha is forced to opaque, so 0x3366CC becomes 0xFF3366CC and a colour given without
        // alpha is never transparent.
        m_color = color | 0xFF000000;
        // A null mode falls back to LIGHT.
        m_mode = mode != null ? mode : MODE.LIGHT;
    }

    public static synchronized void register(IColorInitialize initializer) {
        // The initializer runs at once; if it doesn't call initialize, getINSTANCE keeps returning
        // null.
        s_initializer = initializer;
        if (initializer != null) {
            initializer.initializeColorManager();
        }
    }

    public static synchronized void initialize(int color, MODE mode) {
        // Replaces the instance; callers holding the previous one keep its colours.
        INSTANCE = new ColorManager(color, mode);
    }

    public static synchronized ColorManager getINSTANCE() {
        if (INSTANCE == null && s_initializer != null) {
            s_initializer.initializeColorManager();
        }
        // May still be null when no initializer is registered or it set nothing.
        return INSTANCE;
    }

    public MODE getMode() {
        return m_mode;
    }

    /**
     * Mixes {@code color} over {@code background}: {@code percent} 0 gives the background, 1 the
     * colour. The result is opaque.
     */
    public int calculateColor(float percent, int color, int background) {
        // Percent is clamped to 0..1 and the alpha of both inputs is ignored. Example: 0.07 of
        // 0x3366CC over white gives 0xF1F4FB.
        float p = Math.max(0f, Math.min(1f, percent));
        int r = Math.round(Color.red(background) + (Color.red(color) - Color.red(background)) * p);
        int g = Math.round(Color.green(background) + (Color.green(color) - Color.green(background)) * p);
        int b = Math.round(Color.blue(background) + (Color.blue(color) - Color.blue(background)) * p);
        return Color.rgb(r, g, b);
    }

    /** The site's colour at {@code percent} over the mode's background ({@code 1.0f}: the colour itself). */
    public int getColor(float percent) {
        return calculateColor(percent, m_color, getBackground());
    }

    private int getBackground() {
        return m_mode == MODE.DARK ? COLORS.BACKGROUND10.getColor() : COLORS.WHITE.getColor();
    }

    private static boolean isDark(int color) {
        // Weighted brightness in 0..1; below 0.6 counts as dark, e.g. 0x3366CC gives about 0.39.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.6;
    }

    /** Page background: a 7 % tint of the site colour (light), 10 % on the dark background (dark), white (pure). */
    public int getTappBackground() {
        switch (m_mode) {
            case DARK:
                return calculateColor(0.1f, m_color, COLORS.BACKGROUND10.getColor());
            case PURE:
                return COLORS.WHITE.getColor();
            case LIGHT:
            default:
                return calculateColor(0.07f, m_color, COLORS.WHITE.getColor());
        }
    }

    /** Bar colour: the site colour (light), a dark tint of it (dark), white (pure). */
    public int getToolbar() {
        switch (m_mode) {
            case DARK:
                return calculateColor(0.2f, m_color, COLORS.BACKGROUND10.getColor());
            case PURE:
                return COLORS.WHITE.getColor();
            case LIGHT:
            default:
                return m_color;
        }
    }

    /** Whether the status bar is drawn for a dark mode. */
    public boolean getStatusBar() {
        return m_mode == MODE.DARK;
    }

    public int getBodyText() {
        return m_mode == MODE.DARK ? COLORS.WHITE.getColor() : TEXT_LIGHT_MODE;
    }

    /** Text on the bar: white on a dark bar, else the body text colour. */
    public int getTitle() {
        // Follows the bar colour: pure mode's white bar gets the dark text, and so does a yellow
        // site colour (about 0.89).
        return isDark(getToolbar()) ? COLORS.WHITE.getColor() : TEXT_LIGHT_MODE;
    }

    public int getProgressBarBackground() {
        return getColor(0.3f);
    }

    public int getWaitcursor() {
        return m_mode == MODE.DARK ? getColor(0.7f) : m_color;
    }

    public int getDialogButtonBackgroundActive() {
        return m_mode == MODE.DARK ? getColor(0.7f) : m_color;
    }

    /** Colour of active menu icons and accents: the site colour, lightened in the dark mode. */
    public int getMenuActiveIcon() {
        // Dark mode mixes toward white, not the dark background, so the icon stays bright.
        return m_mode == MODE.DARK ? calculateColor(0.7f, m_color, COLORS.WHITE.getColor()) : m_color;
    }

    public int getMenuInActiveIcon() {
        // Half-way mix of body text over the page background, so it follows the mode.
        return calculateColor(0.5f, getBodyText(), getTappBackground());
    }

    public int getMenuGroupArrow() {
        return calculateColor(0.6f, getBodyText(), getTappBackground());
    }

    public int getMenuFooterBackground() {
        return m_mode == MODE.DARK ? calculateColor(0.15f, m_color, COLORS.BACKGROUND10.getColor())
                : calculateColor(0.12f, m_color, COLORS.WHITE.getColor());
    }
}
