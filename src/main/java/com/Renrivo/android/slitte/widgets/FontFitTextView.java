package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView that lowers its font size until the text fits its width (never above the
 * size set in the layout), e.g. for a user's name of any length on the pay-by-app card.
 */
public class FontFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float m_maxTextSize;
    private final Paint m_testPaint = new Paint();

    public FontFitTextView(Context context) {
        super(context);
        init();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The size from the layout is read once here and stays the upper bound. Later setTextSize
        // calls in refitText leave m_maxTextSize unchanged.
        m_maxTextSize = getTextSize();
        setMaxLines(1);
    }

    private void refitText(String text, int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || text == null) {
            return;
        }
        // Measuring happens on a copy of the view's paint, so each trial size leaves the view's
        // own text size alone until the final pick.
        m_testPaint.set(getPaint());
        float size = m_maxTextSize;
        m_testPaint.setTextSize(size);
        // The size drops 1 px per step and stops at MIN_TEXT_SIZE_PX even if the text still
        // overflows. Each pass starts again from the maximum, so the text can grow back.
        while (size > MIN_TEXT_SIZE_PX && m_testPaint.measureText(text) > available) {
            size -= 1f;
            m_testPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout getWidth() is 0 and refitText returns early; onSizeChanged fits the text
        // once a width is known.
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit, so height changes do not refit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
