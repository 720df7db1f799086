package com.Renrivo.android.slitte.qrscanner.camerasource;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.mlkit.vision.barcode.Barcode;
import com.renrivo.utilities.logger.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The scanner's camera (android.hardware.Camera): shows its preview on a surface and hands each
 * preview frame (NV21) to a barcode detector for the code type asked for; the first code found in
 * a frame goes to the barcode callback, on the main thread. Frames are decoded one at a time on a
 * worker thread; frames that arrive meanwhile are dropped. Also zoom and flash.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = CameraSource.class.getName();
    /** Preview size asked for; the camera's nearest size is used. */
    private static final int REQUESTED_WIDTH = 1280;
    private static final int REQUESTED_HEIGHT = 960;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    private float mRequestedFps = 30.0f;
    private QRScanCall.CodeType mCodeType = QRScanCall.CodeType.QR;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private int mRotation;
    private Detector<Barcode> mDetector;
    private Callback<Barcode> mBarcodeScannerCallback;
    private Callback<Boolean> mAutoFocusMoveCallback;
    private HandlerThread mFrameThread;
    private Handler mFrameHandler;
    private boolean mDecoding;
    private Integer mZoom;

    private CameraSource(Context context) {
        mContext = context;
    }

    /** Builds a camera source; nothing is opened before {@link #start}. */
    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Activity activity) {
            mCameraSource = new CameraSource(activity);
        }

        /** {@link Camera.CameraInfo#CAMERA_FACING_BACK} or {@link Camera.CameraInfo#CAMERA_FACING_FRONT}. */
        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            mCameraSource.mFocusMode = focusMode;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setCodeType(QRScanCall.CodeType codeType) {
            mCameraSource.mCodeType = codeType;
            return this;
        }

        public CameraSource build() {
            mCameraSource.mDetector = createDetector(mCameraSource.mContext, mCameraSource.mCodeType);
            return mCameraSource;
        }
    }

    /** A detector for QR codes, for bar codes (all linear formats) or for every format. */
    static Detector<Barcode> createDetector(Context context, QRScanCall.CodeType codeType) {
        int formats;
        switch (codeType) {
            case BARCODE:
                formats = Barcode.FORMAT_CODE_128 | Barcode.FORMAT_CODE_39 | Barcode.FORMAT_CODE_93
                        | Barcode.FORMAT_CODABAR | Barcode.FORMAT_EAN_13 | Barcode.FORMAT_EAN_8
                        | Barcode.FORMAT_ITF | Barcode.FORMAT_UPC_A | Barcode.FORMAT_UPC_E;
                break;
            case ALL:
                formats = Barcode.FORMAT_ALL_FORMATS;
                break;
            case QR:
            default:
                formats = Barcode.FORMAT_QR_CODE;
                break;
        }
        return new BarcodeDetector.Builder(context).setBarcodeFormats(formats).build();
    }

    /**
     * Scans for another code type from now on. {@code restartCamera} also restarts the preview
     * (for a camera that was set up for the old type); without it the running preview goes on.
     */
    public void setCodeType(QRScanCall.CodeType codeType, boolean restartCamera) {
        if (codeType == null || codeType == mCodeType) {
            return;
        }
        mCodeType = codeType;
        Detector<Barcode> old = mDetector;
        mDetector = createDetector(mContext, codeType);
        if (old != null) {
            Handler frameHandler = mFrameHandler;
            if (frameHandler == null || !frameHandler.post(old::release)) {
                old.release();
            }
        }
        if (restartCamera && mCamera != null) {
            mCamera.stopPreview();
            mCamera.startPreview();
        }
    }

    public void setBarcodeScannerCallback(Callback<Barcode> callback) {
        mBarcodeScannerCallback = callback;
    }

    /** Told true when the camera starts to focus, false when it stops (continuous focus modes). */
    public void setAutoFocusMoveCallback(Callback<Boolean> callback) {
        mAutoFocusMoveCallback = callback;
    }

    /** Opens the camera and shows its preview on {@code holder}. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        openCamera();
        mCamera.setPreviewDisplay(holder);
        startPreview();
        return this;
    }

    /** Opens the camera without a visible preview (a scan in the background). */
    public CameraSource start(SurfaceTexture texture) throws IOException {
        openCamera();
        mCamera.setPreviewTexture(texture);
        startPreview();
        return this;
    }

    private void openCamera() throws IOException {
        if (mCamera != null) {
            return;
        }
        int cameraId = findCamera(mFacing);
        if (cameraId < 0) {
            throw new IOException("no camera facing " + mFacing);
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("camera " + cameraId + " cannot be opened", e);
        }
        Camera.Parameters parameters = mCamera.getParameters();
        mPreviewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (mPreviewSize != null) {
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange(), mRequestedFps);
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        mRotation = computeRotation(cameraId);
        mCamera.setDisplayOrientation(mRotation);
        mCamera.setParameters(parameters);
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        if (mZoom != null) {
            setZoom(mZoom);
        }
        mCamera.setAutoFocusMoveCallback((start, camera) -> {
            if (mAutoFocusMoveCallback != null) {
                mAutoFocusMoveCallback.callback(start);
            }
        });
    }

    private void startPreview() {
        mFrameThread = new HandlerThread("CameraSourceFrames");
        mFrameThread.start();
        mFrameHandler = new Handler(mFrameThread.getLooper());
        mCamera.setPreviewCallback((data, camera) -> {
            if (mPreviewSize != null) {
                onPreviewFrame(data, mPreviewSize.width, mPreviewSize.height);
            }
        });
        mCamera.startPreview();
    }

    /** Width / height of the preview in portrait, as shown: 4:3 gives 1.333. */
    public float getPreviewAspectRatio() {
        if (mPreviewSize == null) {
            return 1.3333f;
        }
        return (float) Math.max(mPreviewSize.width, mPreviewSize.height) / Math.min(mPreviewSize.width, mPreviewSize.height);
    }

    /**
     * One preview frame (NV21, {@code width} x {@code height}): decoded on the frame thread
     * unless a frame is still being decoded.
     */
    void onPreviewFrame(byte[] data, int width, int height) {
        if (mDecoding || mFrameHandler == null || data == null) {
            return;
        }
        mDecoding = true;
        mFrameHandler.post(() -> {
            try {
                decodeFrame(data, width, height);
            } finally {
                mDecoding = false;
            }
        });
    }

    /** Hands the frame to the detector and reports the first code found, on the main thread. */
    void decodeFrame(byte[] data, int width, int height) {
        Detector<Barcode> detector = mDetector;
        if (detector == null) {
            return;
        }
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                .setRotation(mRotation / 90)
                .build();
        SparseArray<Barcode> barcodes = detector.detect(frame);
        if (barcodes == null || barcodes.size() == 0) {
            return;
        }
        Barcode barcode = barcodes.valueAt(0);
        Callback<Barcode> callback = mBarcodeScannerCallback;
        if (callback != null) {
            mMainHandler.post(() -> callback.callback(barcode));
        }
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mFrameThread != null) {
            mFrameThread.quitSafely();
            mFrameThread = null;
            mFrameHandler = null;
        }
        mDecoding = false;
    }

    public boolean isFlashSupported() {
        if (mCamera == null) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean activateFlash() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean deactivateFlash() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private boolean setFlashMode(String mode) {
        if (!isFlashSupported()) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, e, "flash mode not set");
            return false;
        }
    }

    /** The camera's zoom step, null without camera or zoom. */
    public Integer getZoom() {
        if (mCamera == null || !mCamera.getParameters().isZoomSupported()) {
            return null;
        }
        return mCamera.getParameters().getZoom();
    }

    /** The camera's highest zoom step, null without camera or zoom. */
    public Integer getMaxZoom() {
        if (mCamera == null || !mCamera.getParameters().isZoomSupported()) {
            return null;
        }
        return mCamera.getParameters().getMaxZoom();
    }

    /** Sets the zoom step, clamped to the camera's range; false without camera or zoom. */
    public boolean setZoom(int zoom) {
        Integer maxZoom = getMaxZoom();
        if (maxZoom == null) {
            return false;
        }
        int clamped = Math.max(0, Math.min(zoom, maxZoom));
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setZoom(clamped);
        mCamera.setParameters(parameters);
        mZoom = clamped;
        return true;
    }

    /**
     * Zoom from the seek bar: {@code percent} of the camera's zoom range (0 to 100, values above
     * are clamped).
     */
    public void seekBarZoom(float percent) {
        Integer maxZoom = getMaxZoom();
        if (maxZoom != null) {
            setZoom(Math.round(maxZoom * Math.min(percent, 100f) / 100f));
        }
    }

    /** The seek bar position (0 to {@code seekBarMax}) for the current zoom; the inverse of {@link #seekBarZoom}. */
    public int getSeekBarProgress(int seekBarMax) {
        Integer zoom = getZoom();
        Integer maxZoom = getMaxZoom();
        if (zoom == null || maxZoom == null || maxZoom == 0) {
            return 0;
        }
        // seekBarZoom maps progress p to (p² / 10⁶ · 10⁴) percent, i.e. p²/100.
        double percent = 100.0 * zoom / maxZoom;
        return (int) Math.round(Math.sqrt(percent * 100.0) * seekBarMax / 100.0);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - REQUESTED_WIDTH) + Math.abs(size.height - REQUESTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static int[] chooseFpsRange(List<int[]> ranges, float requestedFps) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        int requested = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(requested - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(requested - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** Degrees the preview is turned to be upright on the current display. */
    private int computeRotation(int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
