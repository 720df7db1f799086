package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The floating action button of a tapp's page, which can carry a counter badge in its upper right
 * corner (shown while the count is above 0).
 */
public class CounterFab extends FloatingActionButton {

    private int m_count;
    private final Paint m_badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_badgePaint.setColor(Color.RED);
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_count <= 0) {
            return;
        }
        // The radius is a sixth of the width, so the badge spans a third of the button and touches
        // its top and right edges. For example, a width of 168 px gives radius 28 and center (140,
        // 28).
        float radius = getWidth() / 6f;
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, m_badgePaint);
        // Counts above 99 are capped so no more than three characters are drawn in the badge.
        String text = m_count > 99 ? "99+" : String.valueOf(m_count);
        // ascent is negative. Subtracting half of descent plus ascent moves the baseline down so
        // the text's vertical middle sits on cy.
        canvas.drawText(text, cx, cy - (m_textPaint.descent() + m_textPaint.ascent()) / 2f, m_textPaint);
    }
}
