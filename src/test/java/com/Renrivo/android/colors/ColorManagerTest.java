package com.Renrivo.android.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorManagerTest {

    private static final int SITE = Color.parseColor("#0055A4");

    @Test
    public void coloursFollowTheSiteColourAndTheMode() {
        ColorManager light = new ColorManager(SITE, ColorManager.MODE.LIGHT);
        ColorManager dark = new ColorManager(SITE, ColorManager.MODE.DARK);
        ColorManager pure = new ColorManager(SITE, ColorManager.MODE.PURE);

        // mixing: 0 gives the background, 1 the colour, between them each channel in proportion
        assertEquals(Color.WHITE, light.calculateColor(0f, SITE, Color.WHITE));
        assertEquals(SITE, light.calculateColor(1f, SITE, Color.WHITE));
        // White at 0.5 over black is 127.5 per channel, and the expected 128 means channels are
        // rounded, not truncated.
        assertEquals(Color.rgb(128, 128, 128), light.calculateColor(0.5f, Color.WHITE, Color.BLACK));
        assertEquals(SITE, light.getColor(1.0f));

        // light: site-coloured bar, page a 7 % tint over white, dark text
        assertEquals(SITE, light.getToolbar());
        assertEquals(light.calculateColor(0.07f, SITE, Color.WHITE), light.getTappBackground());
        // In light mode the title is white while the body text stays dark.
        assertEquals(Color.WHITE, light.getTitle());
        assertFalse(light.getStatusBar());

        // dark: page a 10 % tint over the dark background, white text, dark bar
        assertEquals(dark.calculateColor(0.1f, SITE, ColorManager.COLORS.BACKGROUND10.getColor()), dark.getTappBackground());
        assertEquals(Color.WHITE, dark.getBodyText());
        assertTrue(dark.getStatusBar());
        // In dark mode the bar is darker than the site colour.
        assertTrue(Color.luminance(dark.getToolbar()) < Color.luminance(SITE));

        // pure: white page and bar, dark title
        assertEquals(Color.WHITE, pure.getTappBackground());
        assertEquals(Color.WHITE, pure.getToolbar());
        // Pure mode uses the body text colour for the title, the same as in light mode.
        assertEquals(pure.getBodyText(), pure.getTitle());
        assertEquals(light.getBodyText(), pure.getBodyText());
    }

    @Test
    public void registeredAppSetsTheColoursWithItsSiteColourAndMode() {
        // The registered callback sets up the instance. getINSTANCE then returns it, and the same
        // object each time.
        ColorManager.register(() -> ColorManager.initialize(SITE, ColorManager.MODE.DARK));
        ColorManager manager = ColorManager.getINSTANCE();

        assertEquals(ColorManager.MODE.DARK, manager.getMode());
        assertEquals(SITE, manager.getColor(1.0f));
        assertSame(manager, ColorManager.getINSTANCE());
    }
}
