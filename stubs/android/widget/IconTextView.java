/*
 * Stand-in for android-iconify's IconTextView (com.joanzapata.android:android-iconify, which put
 * it in android.widget), which is not served here: a plain TextView. It shows its text as it is;
 * the "{fa-…}" icon names are not turned into font glyphs.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A text view for icon text (here: a plain TextView). */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
