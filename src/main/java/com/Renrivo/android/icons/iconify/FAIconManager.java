package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Font Awesome icons as drawables. The icon list and the fonts are app assets:
 * {@code fontawesome/icons.json} ({@code {"cog": {"unicode": "f013", "styles": ["solid", "regular"]}, ...}})
 * and {@code fontawesome/fa-regular.ttf}, {@code fontawesome/fa-solid.ttf}. An icon that the list
 * doesn't hold has no glyph and is drawn as a plain dot.
 */
public class FAIconManager {

    private static FAIconManager INSTANCE;

    private final Map<String, FAIcon> m_icons = new HashMap<>();
    private final Map<Iconify.FAIconStyle, Typeface> m_typefaces = new HashMap<>();

    private FAIconManager(Context context) {
        AssetManager assets = context.getAssets();
        loadIcons(assets);
        // The icon list is read before the fonts; a font that fails to load leaves no map entry
        // for its style.
        for (Iconify.FAIconStyle style : Iconify.FAIconStyle.values()) {
            try {
                // REGULAR gives "fontawesome/fa-regular.ttf". Locale.ROOT keeps the lowercasing
                // the same in every locale, e.g. Turkish 'I'.
                m_typefaces.put(style, Typeface.createFromAsset(assets, "fontawesome/fa-" + style.name().toLowerCase(Locale.ROOT) + ".ttf"));
            } catch (RuntimeException e) {
                // font not shipped: icons of this style draw nothing
            }
        }
    }

    public static synchronized FAIconManager getInstance(Context context) {
        if (INSTANCE == null) {
            // The application context is kept, so the singleton never holds an Activity.
            INSTANCE = new FAIconManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private void loadIcons(AssetManager assets) {
        try (InputStream in = assets.open("fontawesome/icons.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            JSONArray names = json.names();
            // names() is null for an empty object, hence the null check in the loop condition.
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                JSONObject icon = json.getJSONObject(name);
                List<Iconify.FAIconStyle> styles = new ArrayList<>();
                JSONArray styleNames = icon.optJSONArray("styles");
                for (int s = 0; styleNames != null && s < styleNames.length(); s++) {
                    for (Iconify.FAIconStyle style : Iconify.FAIconStyle.values()) {
                        // Style names match ignoring case and unknown ones are dropped; a style
                        // listed twice is added twice.
                        if (style.name().equalsIgnoreCase(styleNames.getString(s))) {
                            styles.add(style);
                        }
                    }
                }
                // An icon without a known style gets SOLID, so getStyles().get(0) always has an
                // entry.
                if (styles.isEmpty()) {
                    styles.add(Iconify.FAIconStyle.SOLID);
                }
                // "unicode" is hex: "f013" gives 0xF013 = 61459. One bad entry ends the whole
                // loop: icons put so far stay, later ones are missing.
                int codePoint = Integer.parseInt(icon.getString("unicode"), 16);
                m_icons.put(name, new FAIcon(name, codePoint, styles));
            }
        } catch (IOException | JSONException | NumberFormatException e) {
            // no icon list shipped
        }
    }

    /** @return the icon for a name like "fa-cog" or "cog"; an unknown name gives an icon without glyph */
    public FAIcon getFAIcon(String name) {
        // A null name becomes the key ""; " FA-Cog" becomes "cog".
        String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("fa-")) {
            key = key.substring(3);
        }
        FAIcon icon = m_icons.get(key);
        if (icon == null) {
            // A new object on every call, not cached; code point 0 makes the drawable show the
            // dot.
            icon = new FAIcon(key, 0, Arrays.asList(Iconify.FAIconStyle.REGULAR, Iconify.FAIconStyle.SOLID));
        }
        return icon;
    }

    /**
     * @param sizeRes dimension resource of the drawable's width and height
     * @param solid   draw the solid glyph where the icon has one, whatever {@code style} says
     * @param padding inset of the glyph in pixels
     */
    public Drawable getIconDrawable(Context context, FAIcon icon, Iconify.FAIconStyle style, int sizeRes, int color, boolean solid, int padding) {
        // A null style takes the icon's default (first) style.
        Iconify.FAIconStyle used = style != null ? style : icon.getStyles().get(0);
        if (solid && icon.getStyles().contains(Iconify.FAIconStyle.SOLID)) {
            used = Iconify.FAIconStyle.SOLID;
        }
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        // The typeface is null when that style's font did not load; the drawable then shows the
        // dot.
        return new IconDrawable(icon.getCodePoint(), m_typefaces.get(used), color, size, padding);
    }

    private static final class IconDrawable extends Drawable {
        private final String m_text;
        private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int m_size;
        private final int m_padding;

        IconDrawable(int codePoint, Typeface typeface, int color, int size, int padding) {
            // toChars gives a surrogate pair above 0xFFFF. Code point 0 or a missing typeface
            // leaves the text empty.
            m_text = codePoint != 0 && typeface != null ? new String(Character.toChars(codePoint)) : "";
            m_size = size;
            m_padding = padding;
            m_paint.setTypeface(typeface);
            m_paint.setColor(color);
            m_paint.setTextAlign(Paint.Align.CENTER);
            // Bounds are preset to size × size, so the drawable draws correctly even if the caller
            // never sets bounds.
            setBounds(0, 0, size, size);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (m_text.isEmpty()) {
                // no glyph shipped: a plain dot in the icon's colour stands in for it
                canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), (Math.min(b.width(), b.height()) - 2f * m_padding) / 3f, m_paint);
                return;
            }
            float side = Math.min(b.width(), b.height()) - 2f * m_padding;
            // The glyph's text size is the inner side; for 48 px and padding 6 that is 36 px.
            m_paint.setTextSize(side);
            Paint.FontMetrics fm = m_paint.getFontMetrics();
            // Ascent is negative and descent positive, so this puts the glyph's middle at the
            // centre; ascent −30, descent 8 gives centreY + 11.
            float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(m_text, b.exactCenterX(), baseline, m_paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return m_size;
        }

        @Override
        public int getIntrinsicHeight() {
            return m_size;
        }

        @Override
        public void setAlpha(int alpha) {
            m_paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            m_paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the glyph's pixels are painted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
