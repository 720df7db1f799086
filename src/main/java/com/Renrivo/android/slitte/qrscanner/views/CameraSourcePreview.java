package com.Renrivo.android.slitte.qrscanner.views;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.qrscanner.camerasource.CameraSource;
import com.renrivo.utilities.logger.Log;

/**
 * The surface that shows the scanner camera's preview. {@link #start} starts the camera source
 * on it as soon as the surface exists (at once, on an off-screen texture, for a hidden camera)
 * and tells the preview's aspect ratio, so the scanner can size the view to it.
 */
public class CameraSourcePreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraSourcePreview.class.getName();

    private final int mMaxWidth;
    private final int mMaxHeight;
    private CameraSource mCameraSource;
    private Callback<Float> mAspectRatioCallback;
    private boolean mSurfaceAvailable;
    private boolean mStartRequested;
    private SurfaceTexture mHiddenTexture;

    public CameraSourcePreview(Activity activity, int maxWidth, int maxHeight) {
        super(activity);
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        getHolder().addCallback(this);
    }

    /**
     * Starts {@code cameraSource} on this surface; {@code hidden} starts it without a visible
     * preview. {@code aspectRatioCallback} is told the preview's height / width once it runs.
     */
    public void start(CameraSource cameraSource, Callback<Float> aspectRatioCallback, boolean hidden) {
        mCameraSource = cameraSource;
        mAspectRatioCallback = aspectRatioCallback;
        if (cameraSource == null) {
            stop();
            return;
        }
        if (hidden) {
            try {
                mHiddenTexture = new SurfaceTexture(0);
                cameraSource.start(mHiddenTexture);
                reportAspectRatio();
            } catch (Exception e) {
                Log.w(TAG, e, "hidden camera not started");
            }
            return;
        }
        mStartRequested = true;
        startIfReady();
    }

    private void startIfReady() {
        if (!mStartRequested || !mSurfaceAvailable || mCameraSource == null) {
            return;
        }
        mStartRequested = false;
        try {
            mCameraSource.start(getHolder());
            reportAspectRatio();
        } catch (Exception e) {
            Log.w(TAG, e, "camera not started");
        }
    }

    private void reportAspectRatio() {
        if (mAspectRatioCallback != null) {
            mAspectRatioCallback.callback(mCameraSource.getPreviewAspectRatio());
        }
    }

    /** Forgets the camera source (the owner stops it). */
    public void stop() {
        mStartRequested = false;
        mCameraSource = null;
        if (mHiddenTexture != null) {
            mHiddenTexture.release();
            mHiddenTexture = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceAvailable = true;
        startIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceAvailable = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), mMaxWidth > 0 ? mMaxWidth : Integer.MAX_VALUE);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > 0) {
            height = Math.min(height, mMaxHeight);
        }
        setMeasuredDimension(width, height);
    }
}
