package com.Renrivo.android.slitte.qrscanner;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.github.penfeizhou.animation.apng.APNGDrawable;

/**
 * The QR bubble: a round scanner button that floats over other apps (overlay permission) while
 * the service is bound. A tap brings the app forward with the sliding scanner open; the bubble
 * can be dragged along the screen edge, hidden and shown again, and tinted or animated.
 */
public class QrBubbleService extends Service {

    private static final int TAP_SLOP = 10;

    private final IBinder m_binder = new LocalBinder();
    private WindowManager m_windowManager;
    private ImageView m_bubble;
    private WindowManager.LayoutParams m_params;
    private boolean m_scannerOpenedFromBubble;

    public class LocalBinder extends Binder {
        public QrBubbleService getServerInstance() {
            return QrBubbleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        showBubble();
        return m_binder;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showBubble() {
        if (m_bubble != null || !Settings.canDrawOverlays(this)) {
            return;
        }
        m_windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int size = getResources().getDimensionPixelSize(R.dimen.qrscanner_cvhandle_largewidth);

        m_bubble = new ImageView(this);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        m_bubble.setBackground(background);
        m_bubble.setImageResource(R.drawable.qr_scanner_logo);
        int padding = size / 5;
        m_bubble.setPadding(padding, padding, padding, padding);

        m_params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        m_params.gravity = Gravity.TOP | Gravity.END;
        m_params.y = getResources().getDisplayMetrics().heightPixels / 3;
        m_bubble.setOnTouchListener(new View.OnTouchListener() {
            private float m_downY;
            private int m_startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        m_downY = event.getRawY();
                        m_startY = m_params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        m_params.y = m_startY + (int) (event.getRawY() - m_downY);
                        m_windowManager.updateViewLayout(m_bubble, m_params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getRawY() - m_downY) < TAP_SLOP) {
                            openScanner();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        m_windowManager.addView(m_bubble, m_params);
        animateBubbleShow();
    }

    /** Brings the app forward with the sliding scanner open. */
    private void openScanner() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launch);
        }
        SlitteActivity activity = SlitteActivity.getInstance();
        if (activity != null) {
            m_scannerOpenedFromBubble = true;
            activity.openSlidingQRScanner(QRScannerSlidingDialog.codeTypeDefault);
        }
        hideShowQrBubble(false);
    }

    /** Lets the bubble pop up (scale from 0), opaque again after a hide's fade. */
    public void animateBubbleShow() {
        if (m_bubble == null) {
            showBubble();
            return;
        }
        m_bubble.setVisibility(View.VISIBLE);
        m_bubble.setScaleX(0f);
        m_bubble.setScaleY(0f);
        m_bubble.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(250).start();
    }

    /** Tints the QR sign: the app's grey when {@code isMonochrome}, else the activity's accent (red while a hidden scan runs). */
    public void colorRoundedQR(boolean isMonochrome, Activity activity) {
        if (m_bubble == null || m_bubble.getDrawable() == null) {
            return;
        }
        Context context = activity != null ? activity : this;
        int color = context.getResources().getColor(isMonochrome
                ? R.color.custom_bootom_nav_bar_inactive_light_mode : R.color.badge_red);
        Drawable icon = m_bubble.getDrawable().mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        m_bubble.setImageDrawable(icon);
    }

    /** Plays {@code animation} on the bubble (once; the scanner sign comes back after it). */
    public void animateRoundedQr(APNGDrawable animation) {
        if (m_bubble == null || animation == null) {
            return;
        }
        m_bubble.setImageDrawable(animation);
        animation.start();
    }

    public void hideShowQrBubble(boolean show) {
        if (m_bubble == null) {
            return;
        }
        if (show) {
            animateBubbleShow();
        } else {
            ObjectAnimator.ofFloat(m_bubble, View.ALPHA, 1f, 0f).setDuration(150).start();
            m_bubble.setVisibility(View.GONE);
            m_bubble.setAlpha(1f);
        }
    }

    /** Back on the main screen: a scanner opened from the bubble closes, and the bubble returns. */
    public void onBackPressed() {
        if (m_scannerOpenedFromBubble) {
            m_scannerOpenedFromBubble = false;
            hideShowQrBubble(true);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeBubble();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        removeBubble();
        super.onDestroy();
    }

    private void removeBubble() {
        if (m_bubble != null && m_windowManager != null) {
            m_windowManager.removeView(m_bubble);
        }
        m_bubble = null;
    }
}
