package com.Renrivo.android.slitte.qrscanner.SlidePanel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.qrscanner.QRScannerSlidingDialog;

/**
 * Holds the main content (first child) and the sliding QR scanner panel (second child), which
 * slides up from the bottom over the content. Collapsed, only the panel's handle strip shows;
 * expanded, the whole panel (its layout height); in SEARCH it covers everything; HIDDEN, nothing.
 * The panel is dragged by its drag view (or the rounded handle) and settles in the nearest state.
 * <p>
 * The panel drives the scanner ({@link QRScannerSlidingDialog}, created on first use from the
 * panel's views): its alpha follows the slide offset, the camera runs while the panel is
 * expanded and stops when it collapses or hides.
 * <p>
 * The slide offset is 0 collapsed, 1 expanded, above 1 beyond (SEARCH) and below 0 hidden.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        HIDDEN,
        /** Collapsed while the main screen shows a tab other than the info center. */
        NONINFOCENTER,
        /** Pulled beyond expanded, over the whole screen. */
        SEARCH
    }

    /** Layout parameters of the two children. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    private static final float MIN_FLING_VELOCITY = 400; // dp per second
    private static final long BOUNCE_DURATION = 300;

    private final ViewDragHelper mDragHelper;
    private final int mCollapsedHeight;
    private View mSlideableView;
    private View mDragView;
    private View mRoundedView;
    private PanelState mPanelState = PanelState.COLLAPSED;
    /** The state a running settle animation ends in (null for a drag released by the user). */
    private PanelState mPendingState;
    private float mSlideOffset;
    private boolean mTouchEnabled = true;
    private boolean mFirstLayout = true;
    private QRScannerSlidingDialog mQrScannerDialog;
    private QRScanCall.CodeType mCodeType = QRScannerSlidingDialog.codeTypeDefault;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mBounceInterval;
    private Integer mSlidingColor;
    private int mSlidingGreyColor;
    private ColorManager.MODE mColorMode;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCollapsedHeight = context.getResources().getDimensionPixelSize(R.dimen.qrscanner_dragview_height_long);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
    }

    // region scanner

    /**
     * The scanner on the panel's views; null while the panel has none (no R.id.mainLayoutQR) or
     * the panel is not in an activity.
     */
    public QRScannerSlidingDialog getQrScannerDialog() {
        if (mQrScannerDialog == null && mSlideableView != null && getContext() instanceof Activity
                && mSlideableView.findViewById(R.id.mainLayoutQR) != null) {
            View touchDrag = getRootView().findViewById(R.id.vTouchDrag);
            mQrScannerDialog = new QRScannerSlidingDialog((Activity) getContext(), mSlideableView, this,
                    touchDrag != null ? touchDrag : mSlideableView);
            mQrScannerDialog.setBackgroundIcon(mCodeType);
            if (mSlidingColor != null) {
                mQrScannerDialog.setSlidingColor(mSlidingColor, mSlidingGreyColor, mColorMode, null);
            }
        }
        return mQrScannerDialog;
    }

    /** The code type the scanner looks for from its next start (and at once if it runs). */
    public void setQrCodeType(QRScanCall.CodeType codeType) {
        mCodeType = codeType != null ? codeType : QRScannerSlidingDialog.codeTypeDefault;
        QRScannerSlidingDialog dialog = getQrScannerDialog();
        if (dialog != null) {
            dialog.setBackgroundIcon(mCodeType);
            dialog.updateCameraSourceCodeType(mCodeType);
        }
    }

    /**
     * Scan started by tilting the device: {@code visible} opens the panel (which starts the
     * camera), otherwise the camera scans hidden behind the collapsed panel.
     */
    public void startQRCameraGyro(boolean visible) {
        if (visible) {
            setPanelState(PanelState.EXPANDED);
        } else {
            QRScannerSlidingDialog dialog = getQrScannerDialog();
            if (dialog != null) {
                dialog.startCamera(true, false, mCodeType);
            }
        }
    }

    /** The colours of panel and handle (kept for the scanner if it is created later). */
    public void setSlidingColor(int color, int greyColor, ColorManager.MODE colorMode, Callback<Void> callback) {
        mSlidingColor = color;
        mSlidingGreyColor = greyColor;
        mColorMode = colorMode;
        if (mQrScannerDialog != null) {
            mQrScannerDialog.setSlidingColor(color, greyColor, colorMode, callback);
        } else if (callback != null) {
            callback.callback(null);
        }
    }

    /** Stops the camera while the activity pauses. */
    public void onPause() {
        mHandler.removeCallbacks(mBounceRunnable);
        if (mQrScannerDialog != null) {
            mQrScannerDialog.onPause();
        }
    }

    /** Starts the camera again that {@link #onPause} stopped. */
    public void onResume() {
        if (mQrScannerDialog != null) {
            mQrScannerDialog.onResume();
        }
    }

    /**
     * While collapsed, the panel lifts briefly every {@code interval} ms to point at the scanner;
     * 0 stops it.
     */
    public void setScannerBounceInterval(long interval) {
        mBounceInterval = interval;
        mHandler.removeCallbacks(mBounceRunnable);
        if (interval > 0) {
            mHandler.postDelayed(mBounceRunnable, interval);
        }
    }

    private final Runnable mBounceRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSlideableView != null && isCollapsedState(mPanelState) && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                float lift = mCollapsedHeight / 2f;
                mSlideableView.animate().translationY(-lift).setDuration(BOUNCE_DURATION / 2)
                        .withEndAction(() -> mSlideableView.animate().translationY(0).setDuration(BOUNCE_DURATION / 2).start())
                        .start();
            }
            if (mBounceInterval > 0) {
                mHandler.postDelayed(this, mBounceInterval);
            }
        }
    };

    // endregion

    // region state

    public PanelState getPanelState() {
        return mPanelState;
    }

    public float getCurrentSlideOffset() {
        return mSlideOffset;
    }

    /** Moves the panel to {@code state}: animated once laid out, at once before. */
    public void setPanelState(PanelState state) {
        if (state == null) {
            return;
        }
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
            mDragHelper.abort();
        }
        if (mFirstLayout || mSlideableView == null) {
            applyState(state);
            mSlideOffset = offsetFor(state);
            requestLayout();
            return;
        }
        if (state == mPanelState && Math.abs(mSlideOffset - offsetFor(state)) < 0.001f) {
            return;
        }
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), topForOffset(offsetFor(state)))) {
            mPendingState = state;
            postInvalidateOnAnimation();
        } else {
            applyState(state);
            onPanelMoved(mSlideableView.getTop());
        }
    }

    /** A tap on the handle opens a collapsed panel and closes an open one. */
    public void handleClick() {
        if (!mTouchEnabled) {
            return;
        }
        if (isCollapsedState(mPanelState)) {
            setPanelState(PanelState.EXPANDED);
        } else if (mPanelState == PanelState.EXPANDED || mPanelState == PanelState.SEARCH) {
            setPanelState(PanelState.COLLAPSED);
        }
    }

    /** Puts the panel back where its state says, e.g. after the space around it changed. */
    public void checkSliderOffset() {
        if (mSlideableView == null || mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            return;
        }
        mSlideOffset = offsetFor(mPanelState);
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setRoundedView(RelativeLayout roundedView) {
        mRoundedView = roundedView;
    }

    private static boolean isCollapsedState(PanelState state) {
        return state == PanelState.COLLAPSED || state == PanelState.NONINFOCENTER;
    }

    private void applyState(PanelState state) {
        PanelState old = mPanelState;
        mPanelState = state;
        mPendingState = null;
        if (old == state) {
            return;
        }
        QRScannerSlidingDialog dialog = getQrScannerDialog();
        if (dialog == null) {
            return;
        }
        if (state == PanelState.EXPANDED && old != PanelState.SEARCH) {
            dialog.startCamera(false, false, mCodeType);
        } else if (isCollapsedState(state) || state == PanelState.HIDDEN) {
            dialog.stopCamera();
        }
    }

    // endregion

    // region geometry

    private int getSlideRange() {
        if (mSlideableView == null) {
            return 0;
        }
        return Math.max(1, Math.min(mSlideableView.getMeasuredHeight(), getMeasuredHeight() - getPaddingBottom()) - mCollapsedHeight);
    }

    private int getCollapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - mCollapsedHeight;
    }

    private float offsetFor(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case SEARCH:
                return (float) (getCollapsedTop() - getPaddingTop()) / getSlideRange();
            case HIDDEN:
                return -(float) mCollapsedHeight / getSlideRange();
            default:
                return 0f;
        }
    }

    private int topForOffset(float offset) {
        return (int) (getCollapsedTop() - offset * getSlideRange());
    }

    private float offsetForTop(int top) {
        return (float) (getCollapsedTop() - top) / getSlideRange();
    }

    private void onPanelMoved(int top) {
        mSlideOffset = offsetForTop(top);
        QRScannerSlidingDialog dialog = getQrScannerDialog();
        if (dialog != null) {
            dialog.setMainAlpha(mSlideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, contentWidth), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(contentWidth, lp.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            int childHeightSpec;
            if (child == mSlideableView) {
                childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(lp.height, contentHeight), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(contentHeight, lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mFirstLayout) {
            mSlideOffset = offsetFor(mPanelState);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - child.getMeasuredWidth()) / 2;
            int top = child == mSlideableView ? topForOffset(mSlideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        mFirstLayout = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mBounceRunnable);
        super.onDetachedFromWindow();
    }

    // endregion

    // region touch

    private boolean isDragViewUnder(int x, int y) {
        return isViewUnder(mDragView, x, y) || isViewUnder(mRoundedView, x, y);
    }

    private boolean isViewUnder(View view, int x, int y) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || mSlideableView == null || mPanelState == PanelState.HIDDEN) {
            mDragHelper.abort();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !isDragViewUnder((int) ev.getX(), (int) ev.getY())) {
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || mSlideableView == null) {
            return super.onTouchEvent(ev);
        }
        try {
            mDragHelper.processTouchEvent(ev);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mSlideableView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || mSlideableView == null) {
                return;
            }
            if (mPendingState != null) {
                applyState(mPendingState);
                return;
            }
            float offset = offsetForTop(mSlideableView.getTop());
            if (offset >= offsetFor(PanelState.SEARCH) - 0.01f) {
                applyState(PanelState.SEARCH);
            } else if (offset >= 0.99f) {
                applyState(PanelState.EXPANDED);
            } else if (offset <= offsetFor(PanelState.HIDDEN) + 0.01f) {
                applyState(PanelState.HIDDEN);
            } else {
                applyState(isCollapsedState(mPanelState) ? mPanelState : PanelState.COLLAPSED);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelMoved(top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float offset = offsetForTop(releasedChild.getTop());
            float target;
            if (yvel < 0 || (yvel == 0 && offset > 0.5f)) {
                // up: expanded, or beyond when already past it
                target = offset > 1f && yvel < 0 ? offsetFor(PanelState.SEARCH) : 1f;
            } else {
                // down: from beyond back to expanded, else collapsed
                target = offset > 1f ? 1f : 0f;
            }
            mPendingState = null;
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = topForOffset(0f);
            int searchTop = topForOffset(offsetFor(PanelState.SEARCH));
            return Math.min(Math.max(top, searchTop), collapsedTop);
        }
    }

    // endregion

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
