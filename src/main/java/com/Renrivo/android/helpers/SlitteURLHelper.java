package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.SettingsManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the placeholders of tapp and login URLs with the app's values: {@code ##color##} (site
 * colour, RRGGBB), {@code ##colormode##} (mode number), {@code ##fontid##}, {@code ##siteid##},
 * {@code ##locationid##}. Placeholders match in any letter case; the tab marker
 * {@code ##disablepulltorefresh##} and line breaks are taken out.
 */
public final class SlitteURLHelper {

    private SlitteURLHelper() {
    }

    public static String replaceURLParams(String url) {
        if (url == null) {
            return null;
        }
        Context context = SlitteApp.getAppContext();
        // Needs an initialized ColorManager; getINSTANCE may return null.
        ColorManager colorManager = ColorManager.getINSTANCE();
        String result = url.replace("\r", "").replace("\n", "");
        result = replace(result, "##disablepulltorefresh##", "");
        // The mask drops alpha: 0xFF3366CC gives "3366CC".
        result = replace(result, "##color##", String.format(Locale.ROOT, "%06X", 0xFFFFFF & colorManager.getColor(1.0f)));
        // Gives LIGHT 0, DARK 1, PURE 2.
        result = replace(result, "##colormode##", String.valueOf(colorManager.getMode().ordinal()));
        result = replace(result, "##fontid##", String.valueOf(SettingsManager.getINSTANCE().getFont()));
        result = replace(result, "##siteid##", SlitteApp.getSiteID());
        result = replace(result, "##locationid##", String.valueOf(context.getResources().getInteger(R.integer.locationid)));
        return result;
    }

    /**
     * Each placeholder matches literally in any letter case; quoteReplacement keeps '$' and '\' in
     * values literal, and a null value removes the placeholder.
     */
    private static String replace(String text, String placeholder, String value) {
        return Pattern.compile(Pattern.quote(placeholder), Pattern.CASE_INSENSITIVE).matcher(text)
                .replaceAll(Matcher.quoteReplacement(value == null ? "" : value));
    }
}
