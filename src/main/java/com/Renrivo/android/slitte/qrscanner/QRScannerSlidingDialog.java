/*
 * Runs a camera-backed QR and barcode scanner inside a sliding-up panel and ties it to the hosting
 * activity. The constructor finds the views, sizes the preview from the display and registers with
 * the event bus. startCamera checks camera permission and builds a CameraSource whose barcode
 * callback feeds handleDetections. A detection goes through setScanResult and changeQRAnimation,
 * which hand an intent to the activity and then call stopCamera. Along the way, setMainAlpha and
 * showDashAnimation restyle the handle, overlay and background as the panel slides, while
 * cameraStarted, hasCameraPermission, hiddenCamera and mLastDetectedBarcodeValue carry state
 * between these calls.
 */
package com.Renrivo.android.slitte.qrscanner;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.qrscanner.camerasource.CameraSource;
import com.Renrivo.android.slitte.qrscanner.views.CameraSourcePreview;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.mlkit.vision.barcode.Barcode;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

import okhttp3.OkHttpClient;

public class QRScannerSlidingDialog {

    private static final String TAG = QRScannerSlidingDialog.class.getName();

    /**
     * Code type used by the two-argument startCamera overload and as the initial value returned by
     * getLastCodeType.
     */
    public static final QRScanCall.CodeType codeTypeDefault = QRScanCall.CodeType.QR;
    /**
     * Bundle key read by setSettings; a true value forces the no-permission layout to show.
     */
    private static final String NO_PERMISSIONS = "NO_PERMISSIONS";
    private static final int MIN_SEARCH_QUERY_LENGTH = 1;

    private Activity mActivity;
    private View mMainView;
    private SlidingUpPanelLayout mParentView;
    private View vTouchDrag;

    private LinearLayout mNoPermissionsLayout;
    private LinearLayout mMainLayout;

    private InputMethodManager imm;

    private RelativeLayout vRounded;
    private RelativeLayout llHandle;

    /**
     * True from a successful camera start until stopCamera's UI-thread block finishes, so a second
     * startCamera call does not build another camera source. It also decides whether
     * colorRoundedQR may repaint the handle.
     */
    private boolean cameraStarted = false;

    private String searchQuery;

    private DisplayMetrics displayMetrics;
    private RequestGeoLocationCall.GeoLocation geoLocation;

    private View topBorderView;

    /**
     * Preview width in pixels worked out in configureDialogStyle. It is not always the physical
     * screen width: it is capped at the tablet width dimension, or set to a third of the long side
     * in landscape. The preview, the QR frame and the pinch-zoom step size all depend on it.
     */
    private int screenWidth;
    private int screenHeight;

    private RelativeLayout rlScannerContent;

    private CardView cvHandle;

    private CameraSourcePreview mPreview;
    private FrameLayout flCameraPreview;
    private SeekBar zoomSeekBar;
    private View blackGradient;
    private FrameLayout.LayoutParams previewLayoutParams;
    private FrameLayout flCameraPreviewHolder;

    private Handler tobitLogoHandler;
    /**
     * Chooses between createCameraSourceFront and createCameraSourceBack. Nothing shown here sets
     * it, so the back camera is used unless it is changed elsewhere.
     */
    private boolean usingFrontCamera = false;
    /**
     * Set by the first onPause; until then onResume does nothing, so the camera is not restarted
     * on the activity's first resume.
     */
    private boolean wasActivityResumed = false;

    /**
     * Non-null only between a create call and stopCameraSource. Zoom, flash and seek-bar handlers
     * all check it first, and the pause/resume pair keeps it so the same source can be restarted.
     */
    private CameraSource mCameraSource = null;
    private Callback<Barcode> barcodeScannerCallback;

    private Timer mAutoCloseTimer = null;

    private boolean mIsFlashActive = false;

    private ImageView btnFlash;

    private TextView tvNoPermissions;

    private boolean isAlphaChanging;
    private boolean hasLocationPermission;
    private OkHttpClient mOkSiteSearchClient = new OkHttpClient();
    private ArrayList<ImageView> mTobitLogoImages = new ArrayList<>();
    private RelativeLayout rlCameraOverlay;
    boolean dashAnimationStarted;
    private RelativeLayout vQrFrame;
    /**
     * Panel colour as an ARGB int. The initial -1 is opaque white. setSlidingColor animates from
     * the previous value to the new one, so the first call fades in from white.
     */
    private int slidingColor = -1;
    private int slidingGreyColor = SlitteApp.getAppContext().getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
    /**
     * Set once the permission prompt has returned a result, or by setPermissionsAsked. After that,
     * startCamera no longer prompts, and setMainAlpha refreshes the permission layout while the
     * panel is slid.
     */
    private boolean cameraPermissionAsked;
    private QRScanCall.CodeType lastCodeType = codeTypeDefault;
    /**
     * Starts false, so the first startCamera always goes through the permission path. It becomes
     * true only after a granted check, and setSettings with NO_PERMISSIONS clears it again.
     */
    private boolean hasCameraPermission;
    /**
     * When true the preview keeps running but stays invisible, and startCamera schedules an
     * automatic stop. stopCamera resets it to false.
     */
    private boolean hiddenCamera;
    private boolean withQrButtonAnimation;


    /**
     * Pinch-to-zoom listener handed out by getScaleGestureListener. Its four boxed fields hold
     * values only during one gesture. They are captured in onScaleBegin and cleared in onScaleEnd,
     * and onScale does nothing unless all four are set.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private Integer zoomStartOffset = null;
        private Float zoomFactor = null;
        private Float startSpan = null;
        private Float onePercentPixels = null;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getCurrentZoom and getZoomFactor return null when there is no camera source, so a
            // pinch without a running camera never reaches setZoom.
            if (zoomStartOffset == null || zoomFactor == null || onePercentPixels == null || startSpan == null) {
                return super.onScale(detector);
            }

            float currentSpan = detector.getCurrentSpan();
            float span = currentSpan - startSpan;
            // Spreading the fingers by one percent of half the preview width counts as one percent
            // of the maximum zoom. Example: screenWidth 1080 gives 5.4 px per percent; a 54 px
            // spread is 10 percent, and with maxZoom 60 the factor 0.6 adds round(6.0) = 6 steps
            // to the zoom at gesture start.
            float spanPercentages = span / onePercentPixels;
            float spanCameraZoom = spanPercentages * zoomFactor;
            int spanRounded = Math.round(spanCameraZoom);
            int zoom = zoomStartOffset + spanRounded;
            setZoom(zoom);
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            zoomStartOffset = getCurrentZoom();
            zoomFactor = getZoomFactor();
            // Half the preview width divided by 100, in pixels; the gesture is measured against
            // this step rather than the full width.
            onePercentPixels = screenWidth / 200f;
            startSpan = detector.getCurrentSpan();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clearing the values makes any stray onScale after the gesture a no-op until the next
            // onScaleBegin.
            zoomStartOffset = null;
            zoomFactor = null;
            onePercentPixels = null;
            startSpan = null;
            super.onScaleEnd(detector);
        }
    };

   /**
    * The panel must already be inflated, because every view lookup here uses mMainView and the
    * views are expected to exist. configureDialogStyle runs before configureFlashButton and sets
    * up the preview, the overlay and screenWidth, which later steps read.
    */
   public QRScannerSlidingDialog(Activity mActivity, View mMainView, SlidingUpPanelLayout mParentView, View vTouchDrag) {
        this.mActivity = mActivity;
        this.mMainView = mMainView;
        this.mParentView = mParentView;
        this.vTouchDrag = vTouchDrag;

        this.mMainLayout = mMainView.findViewById(R.id.mainLayoutQR);
        this.mNoPermissionsLayout = this.mMainView.findViewById(R.id.llNoPermission);

        configureDialogStyle();
        configureBtnClose();
        configureFlashButton();

        //Register Listeners
        EventBus.getInstance().register(this);

        // The callback is assigned after the views are set up but before any camera source can
        // exist, since both create methods pass this field to the new source.
        this.barcodeScannerCallback = new Callback<Barcode>() {
            @Override
            public void callback(Barcode result) {
                handleDetections(result);
            }
        };
    }

    private boolean checkGooglePlayAvailability() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(this.mActivity);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Stores the code type for getLastCodeType and shows the matching frame artwork: the barcode
     * image for BARCODE, the QR image for every other type. vQrFrame must already be looked up by
     * configureDialogStyle.
     */
    public void setBackgroundIcon(QRScanCall.CodeType codeType) {
        lastCodeType = codeType;

        if (codeType == QRScanCall.CodeType.BARCODE) {
            vQrFrame.setBackgroundResource(R.drawable.barcode_logo);
        } else {
            vQrFrame.setBackgroundResource(R.drawable.qr_scanner_logo);
        }
    }

    public void updateCodeType(QRScanCall.CodeType codeType) {
        this.mCameraSource.setCodeType(codeType, false);
    }


    /**
     * Front-camera source with continuous-video focus and 30 fps requested. It is started right
     * away, so mPreview must already exist.
     */
    private void createCameraSourceFront(QRScanCall.CodeType codeType) {
        mCameraSource = new CameraSource.Builder(mActivity)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                .setRequestedFps(30.0f)
                .setCodeType(codeType)
                .build();
        mCameraSource.setBarcodeScannerCallback(this.barcodeScannerCallback);

        // start camera source
        startCameraSource();
    }

    /**
     * Back-camera variant. It sets no focus mode, but logs each auto-focus move through the
     * callback, and starts immediately like the front variant.
     */
    private void createCameraSourceBack(QRScanCall.CodeType codeType) {
        mCameraSource = new CameraSource.Builder(mActivity)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .setCodeType(codeType)
                .build();
        mCameraSource.setBarcodeScannerCallback(this.barcodeScannerCallback);
        mCameraSource.setAutoFocusMoveCallback(isFocused -> Log.d(TAG, "AutoFocus -> " + isFocused));
        // start camera source
        startCameraSource();
    }

    /**
     * Shared by both create methods and by onResume. It returns quietly when there is no source,
     * for example after stopCameraSource has cleared it.
     */
    private void startCameraSource() {
        if (mCameraSource == null) {
            return;
        }

        Log.d(TAG, "Starting camera1");

        // The preview reports the camera's aspect ratio through the lambda. That is how
        // updatePreviewMargin, and through it configureFlashButton, run again once the real frame
        // size is known.
        mPreview.start(mCameraSource, aspectRatio -> QRScannerSlidingDialog.this.updatePreviewMargin(aspectRatio), hiddenCamera);
    }

    /**
     * Changes the code type of a running source in place without rebuilding it, and is a no-op
     * when no camera is running.
     */
    public void updateCameraSourceCodeType(QRScanCall.CodeType codeType) {
        if (mCameraSource == null) {
            return;
        }

        mCameraSource.setCodeType(codeType, false);
    }

    /**
     * Centres the preview vertically in its holder from the camera aspect ratio. The nav-bar
     * allowance is 1 dp when a navigation bar exists and 20 dp otherwise.
     */
    private void updatePreviewMargin(Float aspectRatio) {
        boolean hasNavBar = SlitteApp.hasNavigationBar(mActivity);
        float navBarHeightDp = 1;

        if (!hasNavBar) {
            navBarHeightDp = 20;
        }

        // Example at density 3 with no navigation bar: 20 dp is 60 px. With screenWidth 1080,
        // normalMargin is 540 - 60 = 480, currentHeight is 1080 * 1.3333 / 2 = 719, and the margin
        // is 480 - 719 = -239, which pulls the preview up.
        int navBarHeightPixels = (int) (navBarHeightDp * Resources.getSystem().getDisplayMetrics().density);
        int normalMargin = (int) (screenWidth / 2.0f) - navBarHeightPixels;
        int currentHeight = (int) (screenWidth * aspectRatio / 2.0f);
        int margin = (normalMargin - currentHeight);

        // The margin goes into the params object held on entry; the field is then pointed at a new
        // params object sized screenWidth by screenWidth * aspectRatio.
        previewLayoutParams.topMargin = margin;

        previewLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * aspectRatio));

        mPreview.requestLayout();

        // After a fixed 3 seconds the preview container is shown, or kept invisible for a hidden
        // camera, and the background is reset to the panel colour. The delay is bound to the
        // Looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flCameraPreview != null) {
                    if (hiddenCamera) {
                        flCameraPreview.setVisibility(View.INVISIBLE);
                    } else {
                        flCameraPreview.setVisibility(View.VISIBLE);
                    }
                }
                mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor(slidingColor);
            }
        }, 3000);

        // Run again here because isFlashSupported depends on the camera source, which exists only
        // after the preview has started. The flash button therefore appears only once a camera is
        // running and reports flash support.
        configureFlashButton();
    }

    /**
     * Full teardown: stops both preview and source and drops the reference. Unlike onPause, a
     * later onResume cannot restart the camera after this.
     */
    private void stopCameraSource() {
        Log.d(TAG, "Stopping camera preview");
        mPreview.stop();
        if (mCameraSource != null) {
            mCameraSource.stop();
        }

        mCameraSource = null;
    }

    /**
     * Restarts the camera source kept by onPause. Returns before the first pause, and
     * startCameraSource itself returns when stopCamera has already cleared the source.
     */
    public void onResume() {
        if (!wasActivityResumed) {
            return;
        }
        startCameraSource();
    }

    /**
     * Stops the preview and source but keeps mCameraSource, so onResume can restart the same
     * configured source.
     */
    public void onPause() {
        wasActivityResumed = true;
        mPreview.stop();
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    /**
     * Unregisters from the bus instance used in the constructor; errors there are only printed.
     */
    public void onDestroy() {
        // The camera stops before the bus unregisters, so a failing unregister cannot leave the
        // camera running.
        stopCameraSource();

        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the panel slide offset to colours and alpha values. For offsets up to 1 the handle
     * fades from the inactive grey toward white and the background from the panel colour toward
     * black, both by the offset itself. Example: offset 0.5 gives alpha 0.5 and colours halfway.
     * Offsets at or below 0 force alpha 0.
     */
    public void setMainAlpha(float slideOffset) {

        float anchorPoint = mParentView.getCurrentSlideOffset();
        SlidingUpPanelLayout.PanelState panelState = mParentView.getPanelState();
        int searchFieldMarginHeight = (int) (Resources.getSystem().getDisplayMetrics().density * 52);
        float ratio = (float) (screenWidth + searchFieldMarginHeight + SlitteApp.getStatusBarHeight()) / (screenHeight - searchFieldMarginHeight);
        BigDecimal bdRatio = new BigDecimal(ratio).setScale(2, RoundingMode.HALF_UP);

        float anchorDif = 1f;

        // anchorDif is 1, so both alphas equal slideOffset here; above 1 the branch below
        // recomputes mAlpha from the anchor.
        float mAlpha = (1.0f) * (slideOffset / anchorDif);
        float mlinesAlpha = (slideOffset / anchorDif);
        float finalMAlpha = mAlpha;

        // define small top border color and alpha here
        int backgroundColor = mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
        // Defaults used when the offset is above 1: the border stays at the panel colour and the
        // handle starts from the inactive grey.
        int bordercolor = this.slidingColor;
        int borderAlpha = 1;




        // the direction of our transition alpha color depends on the offset
        if (slideOffset <= 1.0f) {
            // ArgbEvaluator blends per channel, so at fraction 0 the result is the start colour
            // and at 1 the end colour.
            backgroundColor = (int) new ArgbEvaluator().evaluate(mAlpha, mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode), Color.WHITE);
            bordercolor = (int) new ArgbEvaluator().evaluate(mlinesAlpha, this.slidingColor, mActivity.getResources().getColor(R.color.black));
        } else {
            // Above 1, the view alpha becomes (1 - slideOffset). The colour fraction is flipped
            // back to slideOffset, so the handle colour runs from white toward grey.
            mAlpha = (1 - slideOffset) / anchorDif; // reset alpha based on the anchor
            finalMAlpha = mAlpha;
            mAlpha = 1 - mAlpha; // inverted alpha for the color transition
            if (mAlpha > 0) {
                backgroundColor = (int) new ArgbEvaluator().evaluate(mAlpha, Color.WHITE, mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode));
            } else {
                finalMAlpha = mlinesAlpha;
            }
        }

        // Any offset at or below zero pins the view alpha to 0, so overlay, preview, seek bar and
        // gradient are fully transparent and the top border is fully opaque.
        if (slideOffset <= 0f) {
            finalMAlpha = 0f;
        }

        float finalMlinesAlpha1 = finalMAlpha;
        int backgroundColorFinal = backgroundColor;
        int bordercolorFinal = bordercolor;

        // Runs on the UI thread because callers may report slide offsets from elsewhere, and every
        // line below touches views.
        mActivity.runOnUiThread(() -> {

            // isAlphaChanging stays true for every alpha except exactly 0.
            isAlphaChanging = true;
            if (finalMlinesAlpha1 == 0f) {
                isAlphaChanging = false;
            }

            cvHandle.setCardBackgroundColor(backgroundColorFinal);
            rlCameraOverlay.setVisibility(View.VISIBLE);
            flCameraPreview.setVisibility(View.VISIBLE);
            flCameraPreview.setAlpha(finalMlinesAlpha1);
            rlCameraOverlay.setAlpha(finalMlinesAlpha1);
            zoomSeekBar.setAlpha(finalMlinesAlpha1);
            blackGradient.setAlpha(finalMlinesAlpha1);
            topBorderView.setAlpha(borderAlpha - finalMlinesAlpha1);
            LinearLayout llFakeHandleContainer = SlitteActivity.getInstance().getFakeHandleContainer();

            // Small Handle
            if (llFakeHandleContainer != null && (SlitteActivity.getInstance().isLandscape() || SlitteApp.isTablet())) {
                // Landscape or tablet only: the fake handle shrinks from its bottom edge as the
                // panel opens, and the fragment container margin follows the same 1 - alpha
                // factor.
                llFakeHandleContainer.setPivotY(SlitteActivity.getInstance().getFakeHandle().getMeasuredHeight());
                llFakeHandleContainer.setScaleY(borderAlpha - finalMlinesAlpha1);
                SlitteActivity.getInstance().setFragmentContainerMargin(borderAlpha - finalMlinesAlpha1);
            }
            mNoPermissionsLayout.setVisibility(View.GONE);

            // CONDITION FOR THE PANELVIEW DEFAULT STATE COLLAPSED
            if (slideOffset <= 1) {
                // Once the permission prompt has returned, sliding in the collapsed range
                // reapplies the permission layout. setHasPermission itself does nothing while the
                // panel is COLLAPSED.
                if (cameraPermissionAsked) {
                    setHasPermission();
                }
                mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor(bordercolorFinal);
            } else {
                mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor(this.slidingColor);
            }
        });
    }

    public void setSameAnimation(boolean newSameAnimation) {
    }

    private boolean sameAnimation = true;

    /**
     * Animates the handle between its two shapes. With newSameAnimation true it narrows from the
     * large to the small width and moves from the start to the end top margin. With false it
     * widens back and slides the rounded view up from its top-margin dimension to 0. Every part
     * runs for 200 ms.
     */
    public void showDashAnimation(boolean newSameAnimation, boolean forceAnimation) {
        try {
            // The early return stops the animation from replaying while the collapsed or
            // NONINFOCENTER handle already shows the requested shape, unless forceAnimation is
            // set.
            SlidingUpPanelLayout.PanelState panelState = mParentView.getPanelState();

            // skip when the collapsed handle already shows the requested state
            if ((panelState == SlidingUpPanelLayout.PanelState.COLLAPSED || panelState == SlidingUpPanelLayout.PanelState.NONINFOCENTER)
                    && this.sameAnimation == newSameAnimation && !forceAnimation) {
                return;
            }

            // Remembered so the next call can tell whether the shape actually changes;
            // setScanResult also resets it to true.
            this.sameAnimation = newSameAnimation;

            dashAnimationStarted = true;

            // Clearing the top border background removes any colour set earlier by
            // setSlidingColor.
            topBorderView.setBackground(null);

            ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(1, 0);
            valueAnimator1.setDuration(200);
            valueAnimator1.addUpdateListener(animation -> {

                float mlinesAlpha = (float) animation.getAnimatedValue();
                cvHandle.setAlpha(mlinesAlpha);
            });

            ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, 1);
            valueAnimator2.setDuration(200);
            valueAnimator2.addUpdateListener(animation -> {

                float mlinesAlpha = (float) animation.getAnimatedValue();
                cvHandle.setAlpha(mlinesAlpha);
            });

            ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(45, 0);
            valueAnimator3.setDuration(200);
            valueAnimator3.addUpdateListener(animation -> {

                float degree = (float) animation.getAnimatedValue();
                cvHandle.setRotation(degree);
            });

            int currentCVWidth;
            int targetCVWidth;

            int currentTopMargin;
            int targetTopMargin;

            int currentVRoundedTopMargin = 0;
            int targetVRoundedTopMargin = 0;

            // reverse() on animators that have not started runs them from their end value to their
            // start value, so here the handle alpha animators run in the opposite direction from
            // the else branch.
            if (newSameAnimation) {
                valueAnimator1.reverse();
                valueAnimator2.reverse();

                // VRounded values
                targetVRoundedTopMargin = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_roundedview_topmargin);
                int targetVRoundedLeftMargin = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_leftmargin);

                int targetVViewWidth1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_smallwidth);
                int targetVViewWidth2 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_largewidth);

                int targetTopMargin1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_topmargin_end);
                int targetTopMargin2 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_topmargin_start);

                int targetVViewHeight1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_smallhight);
                int targetVViewHeight2 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_largehight);

                int resPrimary1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_roundedcontainer_topmargin);

                int dragHeightShort = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_dragview_height_short);
                int dragHeightLong = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_dragview_height_long);

                resizeDragView(true);

                // Change Details for one animation
                currentTopMargin = targetTopMargin2;
                targetTopMargin = targetTopMargin1;

                currentCVWidth = targetVViewWidth2;
                targetCVWidth = targetVViewWidth1;
            } else {

                // Widening path: the handle goes from the small to the large width and from the
                // end to the start top margin, and the rounded view's margin animates down to
                // zero.
                valueAnimator1.start();
                valueAnimator2.start();

                // VRounded values
                int targetVRoundedTopMargin1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_roundedview_topmargin);

                int targetVRoundedLeftMargin = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_leftmargin);

                Drawable roundedViewColor = mActivity.getResources().getDrawable(R.drawable.scanner_dragview_background);

                int targetVViewWidth1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_smallwidth);
                int targetVViewWidth2 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_largewidth);

                int targetTopMargin1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_topmargin_end);
                int targetTopMargin2 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_topmargin_start);

                int targetVViewHeight1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_smallhight);
                int targetVViewHeight2 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_cvhandle_largehight);

                int resPrimary1 = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_roundedcontainer_topmargin);

                int dragHeightShort = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_dragview_height_short);
                int dragHeightLong = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_dragview_height_long);

                resizeDragView(true);

                // Change Details for one animation
                currentVRoundedTopMargin = targetVRoundedTopMargin1;
                targetVRoundedTopMargin = 0;

                // Both margins and widths come from dimension resources, so the animation
                // endpoints can change per screen size without code changes.
                currentTopMargin = targetTopMargin1;
                targetTopMargin = targetTopMargin2;

                currentCVWidth = targetVViewWidth1;
                targetCVWidth = targetVViewWidth2;
            }

            final int fCurrentVRoundedTopMargin = currentVRoundedTopMargin;
            final int fTargetVRoundedTopMargin = targetVRoundedTopMargin;

            RelativeLayout.LayoutParams vRoundedViewParams = (RelativeLayout.LayoutParams) vRounded.getLayoutParams();
            // A custom Animation rewrites the layout params on every frame. This moves real layout
            // space rather than only drawing offsets, so surrounding views follow the handle.
            Animation vDragViewAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    vRoundedViewParams.topMargin = fCurrentVRoundedTopMargin + (int) ((fTargetVRoundedTopMargin - fCurrentVRoundedTopMargin) * interpolatedTime);
                    vRounded.requestLayout();
                }
            };
            vDragViewAnim.setDuration(200);
            vRounded.startAnimation(vDragViewAnim);

            vDragViewAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // dashAnimationStarted goes back to false only when the rounded-view animation
                    // ends, since that is the only animation here with a listener.
                    dashAnimationStarted = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            RelativeLayout.LayoutParams cvHandleViewParams = (RelativeLayout.LayoutParams) cvHandle.getLayoutParams();
            int fCurrentTopMargin = currentTopMargin;
            int fTargetTopMargin = targetTopMargin;
            int fCurrentVWidth = currentCVWidth;
            int fTargetVWidth = targetCVWidth;
            // Interpolates top margin and width together from the captured start values, so each
            // frame sets absolute values and does not depend on the previous frame.
            Animation cvHandleAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    cvHandleViewParams.topMargin = fCurrentTopMargin + (int) ((fTargetTopMargin - fCurrentTopMargin) * interpolatedTime);
                    cvHandleViewParams.width = fCurrentVWidth + (int) ((fTargetVWidth - fCurrentVWidth) * interpolatedTime);
                    cvHandle.requestLayout();
                }
            };
            cvHandleAnim.setDuration(200);
            cvHandle.startAnimation(cvHandleAnim);

            SlidingUpPanelLayout.LayoutParams mainAnchorLayoutParams = (SlidingUpPanelLayout.LayoutParams) mMainView.getLayoutParams();
            Animation mainAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                }
            };
            mainAnim.setDuration(200);
            mMainView.startAnimation(mainAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the flash button again, resets it to the off icon at full opacity and wires the
     * click handler. Visibility follows isFlashSupported, which is false while there is no camera
     * source.
     */
    private void configureFlashButton() {
        this.btnFlash = mMainView.findViewById(R.id.btnFlash);
        setFlashButtonIcon(false);
        this.btnFlash.setAlpha(1.0f);
        this.btnFlash.setOnClickListener(this::btnFlash_OnClick);

        btnFlash.setVisibility(isFlashSupported() ? View.VISIBLE : View.GONE);
    }

    private void setFlashButtonIcon(boolean isFlashActive) {
        if (this.btnFlash == null) {
            return;
        }

        Drawable drawableOff = mActivity.getDrawable(R.drawable.blitz_off);

        Drawable drawable = isFlashActive ? mActivity.getDrawable(R.drawable.blitz_on) : drawableOff;
        this.btnFlash.setImageDrawable(drawable);
    }

    /**
     * A null bundle leaves everything unchanged. Otherwise it can force the no-permission state
     * and refreshes the stored location.
     */
    public void setSettings(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (bundle.getBoolean(NO_PERMISSIONS)) {
            hasCameraPermission = false;
            setHasPermission();
        }

        updateCurrentLocation();
    }

    /**
     * Does nothing without fine-location permission. With it, the last known fix is stored as a
     * GeoLocation for setScanResult and also saved as longitude and latitude preference strings.
     */
    private void updateCurrentLocation() {
        if (ContextCompat.checkSelfPermission(SlitteActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        hasLocationPermission = true;

        // The fix arrives asynchronously, so a scan that finishes before this callback runs
        // carries the previous geoLocation, or null if there is none.
        GPSManager.getINSTANCE().getLastLocation(new IValueCallback<GPSManager.GPSLocation>() {
            @Override
            public void callback(GPSManager.GPSLocation result) {
                QRScannerSlidingDialog.this.geoLocation = new RequestGeoLocationCall.GeoLocation(result.getLatitude(), result.getLongitude(), result.getSpeed());
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(result.getLongitude()));
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(result.getLatitude()));
            }
        });
    }

    /**
     * The overlay is shown for a hidden camera and removed otherwise, but only once camera
     * permission is known. Before that, setHasPermission controls it.
     */
    public void showHideOverlay(boolean isHiddenCamera) {
        if (rlCameraOverlay == null) {
            return;
        }

        if (hasCameraPermission) {
            rlCameraOverlay.setVisibility(isHiddenCamera ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Looks up and wires every view, derives screenWidth and screenHeight, creates the
     * CameraSourcePreview and adds it to its holder. The constructor calls it first because later
     * configuration reads the fields it sets.
     */
    public void configureDialogStyle() {
        flCameraPreview = this.mMainView.findViewById(R.id.flCameraPreview);
        tvNoPermissions = mMainView.findViewById(R.id.tvNoPermissions);
        this.flCameraPreviewHolder = mMainView.findViewById(R.id.flCameraPreviewHolder);

        rlCameraOverlay = mMainView.findViewById(R.id.rlCameraOverlay);
        // The overlay pivot is placed at its measured bottom-right corner, so scaling the overlay
        // keeps that corner fixed.
        rlCameraOverlay.setPivotX(rlCameraOverlay.getMeasuredWidth());
        rlCameraOverlay.setPivotY(rlCameraOverlay.getMeasuredHeight());
        llHandle = mMainView.findViewById(R.id.llHandle);
        llHandle.setOnClickListener(this::llHandle_OnClick);
        llHandle.setOnTouchListener(this::llHandle_OnTouch);
        rlScannerContent = mMainView.findViewById(R.id.rlScannerContent);
        vTouchDrag.setZ(100f);
        // vTouchDrag is raised above the other views and registered as the panel's drag view, so
        // panel drags start from it.
        this.mParentView.setDragView(vTouchDrag);
        vRounded = mMainView.findViewById(R.id.vRounded);
        Drawable drawableRounded = SlitteApp.getAppContext().getDrawable(R.drawable.rounded_background);
        // Uses slidingColor as it is at construction time, which is opaque white unless changed
        // before. setSlidingColor later replaces this background with an animated tint.
        drawableRounded.setColorFilter(slidingColor, PorterDuff.Mode.SRC_ATOP);
        vRounded.setBackgroundDrawable(drawableRounded);
        if (mParentView != null) {
            mParentView.setRoundedView(vRounded);
        }
        vRounded.setOnTouchListener(this::llHandle_OnTouch);
        vRounded.setOnClickListener(this::llHandle_OnClick);
        cvHandle = mMainView.findViewById(R.id.cvHandle);
        this.imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        rlScannerContent.setOnClickListener(this::mainLayoutQR_OnClick);

        this.btnFlash = mMainView.findViewById(R.id.btnFlash);

        zoomSeekBar = (SeekBar) mMainView.findViewById(R.id.camera_zoom_sb);

        // The seek bar covers 0 to 100 and starts at 0; stopCamera resets it to 0 for the next
        // start.
        zoomSeekBar.incrementProgressBy(10);
        zoomSeekBar.setMax(100);
        zoomSeekBar.setProgress(0);


        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (mCameraSource == null) {
                    return;
                }

                // Squares the progress and rescales it, so the same 0 to 100 range maps to zoom
                // along a curve. Example: progress 50 gives 2500 / 1,000,000 * 10,000 = 25, and
                // progress 100 gives 100, which makes fine zoom easier at the low end.
                float selected = (progress * progress / 1000000f) * 10000f;

                Log.d("Seekbar", "userWeight: " + selected);
                mCameraSource.seekBarZoom(selected);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        ImageView plusZoom = (ImageView) mMainView.findViewById(R.id.plusZoom);
        ImageView minusZoom = (ImageView) mMainView.findViewById(R.id.minusZoom);

        Bitmap bPlus = SlitteActivity.getInstance().iconAsBitmap("fa-plus", false, false, Iconify.FAIconStyle.SOLID);
        Drawable dPlus = new BitmapDrawable(mActivity.getResources(), bPlus);
        dPlus.mutate();
        dPlus.setColorFilter(mActivity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        plusZoom.setImageDrawable(dPlus);

        Bitmap bMinus = SlitteActivity.getInstance().iconAsBitmap("fa-minus", false, false, Iconify.FAIconStyle.SOLID);
        Drawable dMinus = new BitmapDrawable(mActivity.getResources(), bMinus);
        dMinus.mutate();
        dMinus.setColorFilter(mActivity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        minusZoom.setImageDrawable(dMinus);

        // Display metrics and the default display size are read once here; they are not refreshed
        // later.
        this.displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Find correct screen size
        Point size = new Point();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        boolean isDeviceInPortrait = true;
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // A rotation of 90 or 270 degrees counts as landscape; isActivityInLandscape is also true
        // when the activity reports landscape on its own.
        if (windowManager != null) {
            final int rotation = display.getRotation();
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                // phone is on landscape
                isDeviceInPortrait = false;
            }
        }

        boolean isActivityInLandscape = !isDeviceInPortrait || SlitteActivity.getInstance().isLandscape();

        display.getSize(size);

        int tempWidth;

        // After both assignments, tempWidth is the short side of the display in phone-style
        // portrait and the long side otherwise.
        if (!isActivityInLandscape && size.x <= size.y) {
            tempWidth = Math.max(size.y, size.x);
            tempWidth = Math.min(size.x, size.y);
        } else {
            tempWidth = Math.min(size.y, size.x);
            tempWidth = Math.max(size.x, size.y);
        }

        topBorderView = mMainView.findViewById(R.id.topBorder);
        int maxWidth = (int) mActivity.getResources().getDimension(R.dimen.qrscanner_width_tablet);
        int screenWidth = tempWidth;
        // Portrait phone: the preview uses the short side, capped at the tablet width dimension,
        // and the top border is shown. Example: a 1080 px short side with a 900 px cap gives 900.
        if (!SlitteApp.isTablet() && !isActivityInLandscape && size.x <= size.y) {
            if (screenWidth > maxWidth) {
                screenWidth = maxWidth;
            }

            topBorderView.setVisibility(View.VISIBLE);
        } else {
            // Tablet or landscape: a third of the long side, replaced by the width dimension if it
            // is larger than that dimension or the long side is narrower than it. Example: 2560 /
            // 3 = 853; with a 600 px dimension, 853 > 600 so 600 is used.
            screenWidth = tempWidth / 3;
            if (screenWidth > maxWidth || tempWidth < maxWidth) {
                screenWidth = maxWidth;
            }

            topBorderView.setVisibility(View.GONE);
        }

        screenHeight = size.y;
        this.screenWidth = screenWidth;
        blackGradient = mMainView.findViewById(R.id.blackGradient);

        // Sizing the zoom controls needs the overlay's real height, so it waits for the first
        // layout pass and removes the listener first so its own layout requests do not run it
        // again.
        rlCameraOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Make sure you don't get called again when changes are made here
                rlCameraOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams lpRLParent = (RelativeLayout.LayoutParams) rlCameraOverlay.getLayoutParams();
                LinearLayout.LayoutParams lpFlashImage = (LinearLayout.LayoutParams) btnFlash.getLayoutParams();
                LinearLayout.LayoutParams lpSeekbar = (LinearLayout.LayoutParams) zoomSeekBar.getLayoutParams();
                LinearLayout.LayoutParams lpMinusImage = (LinearLayout.LayoutParams) minusZoom.getLayoutParams();
                LinearLayout rlControls = (LinearLayout) mMainView.findViewById(R.id.rlControls);

                // Example at density 3: margin 45 px. With an overlay 1200 px high and a 120 px
                // flash button, the seek bar width is 600 - 120 + 45 = 525. Both the seek bar and
                // minus button top margins become (int)(262.5 - 120) + 45 = 187.
                int margin = (int) (Resources.getSystem().getDisplayMetrics().density * 15);
                float seekbarWidth = rlCameraOverlay.getHeight() / 2f - lpFlashImage.height + margin;
                lpSeekbar.width = (int) seekbarWidth;
                lpSeekbar.topMargin = (int) (seekbarWidth / 2f - lpFlashImage.height) + margin;
                zoomSeekBar.requestLayout();
                lpMinusImage.topMargin = (int) (seekbarWidth / 2f - lpFlashImage.height + margin);

                final int lpFlashImageHeight = lpFlashImage.height;
                final int lpFlashImageMargin = lpFlashImage.topMargin;
                final int lpSeekbarHeight = lpSeekbar.height;
                final int lpSeekbarTopMargin = lpSeekbar.topMargin;
                final int lpMinusImageHeight = lpMinusImage.height;
                final int lpMinusImageMargin = lpMinusImage.topMargin;

                int height = rlCameraOverlay.getHeight();

                rlControls.requestLayout();
                android.util.Log.d("MA-TEST", "topMargin: " + lpRLParent.topMargin + ", vCameraOverlay: " + lpRLParent.height);
                rlCameraOverlay.requestLayout();
            }
        });

        // The preview is created with the derived width and height and receives the touch listener
        // that passes events to the view itself.
        this.mPreview = new CameraSourcePreview(mActivity, screenWidth, screenHeight);
        this.mPreview.setOnTouchListener(this.CameraPreviewTouchListener);

        // The preview starts at a 4:3 height guess; startCameraSource later calls
        // updatePreviewMargin with the ratio the camera actually reports.
        previewLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.3333f));
        updatePreviewMargin(1.3333f);
        flCameraPreviewHolder.addView(this.mPreview, previewLayoutParams);

        this.vQrFrame = mMainView.findViewById(R.id.vQrFrame);

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vQrFrame.getLayoutParams();

        // The scan frame is square. In tablet or landscape layouts it is the width dimension /
        // 2.6. Otherwise it is the larger of screenWidth and that dimension / 1.7, e.g. 1080 / 1.7
        // = 635 px.
        if (SlitteApp.isTablet() || isActivityInLandscape) {
            lp.height = lp.width = (int) (maxWidth / 2.6f);
        } else {
            lp.width = (int) (Math.max(screenWidth, maxWidth) / 1.7f);
            lp.height = (int) (Math.max(screenWidth, maxWidth) / 1.7f);
        }

        // The frame artwork is made invisible when the app-type check on SlitteApp returns false.
        if (!SlitteApp.isChaynsApp()) {
            vQrFrame.setVisibility(View.INVISIBLE);
        }

        vQrFrame.requestLayout();

        zoomSeekBar.getMax();

        // add zoom buttons
        View.OnTouchListener zoomButtonTouchListener = (view, motionEvent) -> {
            // Touch down brightens the button to full opacity. Release dims it to 0.7 and moves
            // the seek bar 5 steps, which runs the seek-bar listener and zooms the camera. Other
            // actions return false and are not consumed.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(1f);
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setAlpha(0.7f);

                    // Both buttons share this listener, so the view id decides the direction.
                    // SeekBar clamps the new progress to 0 to 100.
                    if (view.getId() == plusZoom.getId()) {
                        zoomSeekBar.setProgress(zoomSeekBar.getProgress() + 5);
                    } else {
                        zoomSeekBar.setProgress(zoomSeekBar.getProgress() - 5);
                    }
                    return true;
            }
            return false;
        };

        plusZoom.setOnTouchListener(zoomButtonTouchListener);
        minusZoom.setOnTouchListener(zoomButtonTouchListener);
    }

    /**
     * helper function to scale the drag view
     */
    public void resizeDragView(boolean isShort) {
        // The pivot is set to the view's layout height, so scaling shrinks the drag view toward
        // its bottom edge. Short gives scale 1.0, and anything else gives 0.7.
        if (this.vTouchDrag != null) {
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vTouchDrag.getLayoutParams();
            vTouchDrag.setPivotY(lp.height);
            if (isShort) {
                this.vTouchDrag.setScaleY(1.0f);
            } else {
                this.vTouchDrag.setScaleY(0.7f);
            }
        }
    }

    /**
     * helper function to set up the button that opens the app settings
     */
    private void configureBtnClose() {
        // Despite its name, this button opens the system settings screen used to grant camera
        // permission from the no-permission layout.
        Button btnClose = mMainView.findViewById(R.id.btGoSettings);
        btnClose.setOnClickListener(this::btnClose_OnClick);

        int buttonColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();

        // The button colour comes from the visible site view's colour when it parses as a colour,
        // else stays at the ColorManager default. Without a site view, the app's default scheme
        // colour is used when the SlitteApp app-type check is true.
        if (SlitteActivity.getInstance().isChaynsSiteViewVisible()) {
            try {
                ColorManager colorManager = new ColorManager(Color.parseColor(SlitteActivity.getInstance().getChaynsSiteViewColor()), ColorManager.MODE.LIGHT);
                buttonColor = colorManager.getDialogButtonBackgroundActive();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (SlitteApp.isChaynsApp()) {
            buttonColor = SlitteApp.getDefaultColorSchemeColor();
        }

        btnClose.setBackgroundResource(R.drawable.rounded_corner);

        GradientDrawable gradientDrawable = (GradientDrawable) btnClose.getBackground();
        gradientDrawable.setColor(buttonColor);
    }

    /**
     * Go to app settings on click
     */
    private void btnClose_OnClick(View view) {
        // Opens the system app-details page for this package, where the user can grant the camera
        // permission that was denied.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    /**
     * Dialog Handle clicked
     */
    public void llHandle_OnClick(View mainView) {
        // Posting with zero delay makes the panel toggle run after the current touch dispatch has
        // finished, not inside it.
        if (mParentView == null) {
            return;
        }

        Handler mHandler = new Handler();
        mHandler.postDelayed(mParentView::handleClick, 0);
    }

    private float mInitialMotionY;

    /**
     * Recognises a downward swipe on the handle: if the finger travelled more than 100 px down
     * between press and release, SEARCH steps to EXPANDED and EXPANDED steps to COLLAPSED.
     */
    public boolean llHandle_OnTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        final float y = motionEvent.getY();
        final float yDiff = y - mInitialMotionY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
                // yDiff is measured against the press position saved on ACTION_DOWN, so only the
                // total down-up distance counts, not the path between.
                if (yDiff > 100) {
                    if (mParentView.getPanelState() == SlidingUpPanelLayout.PanelState.SEARCH) {
                        mParentView.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    } else if (mParentView.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        mParentView.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
                mInitialMotionY = 0;
                break;
        }
        // Always returns false so the click listener on the same view still receives the tap.
        return false;
    }

    /**
     * toggle / show flash light for qr scanner
     */
    private void btnFlash_OnClick(View mainView) {
        // Does nothing without camera permission. The state flag changes only when the camera
        // reports success, so a failed toggle leaves both flag and icon as they were.
        try {
            if (!hasCameraPermission) {
                return;
            }

            if (mCameraSource != null && mCameraSource.isFlashSupported()) {
                if (mIsFlashActive) {
                    if (mCameraSource.deactivateFlash()) {
                        mIsFlashActive = false;
                    }
                } else {
                    if (mCameraSource.activateFlash()) {
                        mIsFlashActive = true;
                    }
                }
            }

            // Update flash button
            if (mIsFlashActive) {
                setFlashButtonIcon(true);
            } else {
                setFlashButtonIcon(false);
            }

        } catch (Exception e) {
            Log.e(TAG, e, "Failed to toggle flash");
        }
    }

    private boolean rvSiteSearch_OnTouch(View mainView, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
                break;
        }
        return false;
    }


    /**
     * click on the whole QR / Barcode scanner dialog body
     * expands the panel and hides the keyboard
     */
    private void mainLayoutQR_OnClick(View mainView) {
        // Expands the panel right away and hides the keyboard 200 ms later.
        mParentView.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0), 200);
    }

    /**
     * Packs one decoded value into the result intent and hands it on. When the app is in the
     * background it first starts the launch intent to bring the app forward.
     */
    private void setScanResult(String rawResult) {
        if (SlitteApp.isActivityInForeground() == false) {
            Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
            mActivity.startActivity(launchIntent);
        }

        // A null value becomes an empty string, so the substring checks below cannot throw.
        if (rawResult == null) {
            rawResult = "";
        }

        Log.v(TAG, "SetScanResult", new LogData().add("rawResult", rawResult));

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_QR_CODE_RESULT", rawResult);
        bundle.putSerializable(QRScannerActivity.INTENT_QR_GEO_RESULT, geoLocation);

        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        // REQUEST_IMAGE_CAPTURE is passed as the result code of setResult, with the raw text and
        // last known location as extras.
        mActivity.setResult(QRScannerDialog.REQUEST_IMAGE_CAPTURE, returnIntent);

        this.sameAnimation = true;

        // The flag passed on is true when the raw text contains any of four fixed substrings.
        if (rawResult.contains("chayns.cc") || rawResult.contains("Gutschein?c=") || rawResult.contains("Voucher?c=") || rawResult.contains("Gutscheine?c=")) {
            changeQRAnimation(true, returnIntent);
        } else {
            changeQRAnimation(false, returnIntent);
        }
    }

    /**
     * Sends the result intent to SlitteActivity and stops the camera, which also clears the
     * activity's QR callback. It then vibrates once for 200 ms. Vibration errors are only printed,
     * so a device without a vibrator still delivers the result.
     */
    private void changeQRAnimation(boolean isRedAnimation, Intent returnIntent) {
        ((SlitteActivity) mActivity).sendQRScannerResult(returnIntent);

        stopCamera();

        try {
            // vibrate for 200ms
            Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(new long[]{0, 200}, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the permission state to the layout unless the panel is collapsed. Without permission
     * it shows the no-permission message in white on black and makes the overlay invisible. With
     * permission it hides the message and restores the panel colour.
     */
    private void setHasPermission() {
        if (this.mParentView.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            return;
        }

        mNoPermissionsLayout.setVisibility(hasCameraPermission ? View.GONE : View.VISIBLE);

        if (!hasCameraPermission) {
            tvNoPermissions.setText(mActivity.getResources().getString(R.string.no_camera_permissions));
            tvNoPermissions.setTextColor(Color.WHITE);
        }

        mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor(hasCameraPermission ? this.slidingColor : Color.BLACK);
        rlCameraOverlay.setVisibility(hasCameraPermission ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Stores the new colours and, if the layout exists, animates the background and fake handle
     * from the old colour to the new one. It also animates the rounded view's tint and sets the
     * border colour for light or dark mode.
     */
    public void setSlidingColor(int newColor, int newGreyColor, ColorManager.MODE colorMode, Callback<Void> callback) {
        int oldSlidingColor = slidingColor;
        this.slidingColor = newColor;
        this.slidingGreyColor = newGreyColor;
        this.slidingGreyColor = newGreyColor;

        // The colours are stored even when the layout is missing, so a later setMainAlpha or
        // setHasPermission still uses them.
        if (this.mMainLayout == null || mActivity == null) {
            return;
        }

        // set colors for actual theme
        Drawable drawableOverlay = SlitteApp.getAppContext().getDrawable(R.drawable.rounded_background);
        Drawable drawableRounded = mActivity.getResources().getDrawable(R.drawable.search_medium);
        drawableRounded.mutate();
        drawableRounded.setColorFilter(this.slidingGreyColor, PorterDuff.Mode.SRC_ATOP);

        Drawable drawableBow = mActivity.getResources().getDrawable(R.drawable.bow);
        drawableBow.setColorFilter(this.slidingColor, PorterDuff.Mode.SRC_ATOP);

        // Two animators run over the same duration and colour range, one for the background and
        // fake handle and one for the rounded-view tint, so both change in step.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), oldSlidingColor, this.slidingColor);
        int animDuration = mActivity.getResources().getInteger(R.integer.navigation_animation_duration);
        colorAnimation.setDuration(animDuration);
        colorAnimation.addUpdateListener(animator ->
        {
            mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor((int) animator.getAnimatedValue());
            if (SlitteActivity.getInstance().getFakeHandle() != null) {
                SlitteActivity.getInstance().getFakeHandle().setBackgroundColor(((int) animator.getAnimatedValue()));
            }
        });

        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), oldSlidingColor, this.slidingColor);
        colorAnimation2.setDuration(animDuration);
        colorAnimation2.addUpdateListener(animator -> {
            drawableOverlay.setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
            vRounded.setBackgroundDrawable(drawableOverlay);
        });

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Everything below runs on the main looper, so this method may be called from any thread.
        // The callback fires before the animations start.
        mainHandler.post(() -> {

            // notify the callback on the main thread before the animations start

            if (callback != null) {
                callback.callback(null);
            }

            colorAnimation.start();
            colorAnimation2.start();
            if (topBorderView != null) {
                topBorderView.setBackgroundColor(colorMode == ColorManager.MODE.DARK ? mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode) : mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode));
            }

            if (SlitteActivity.getInstance().getFakeHandleContainer() != null) {
                SlitteActivity.getInstance().getFakeHandleContainer().setBackgroundColor(colorMode == ColorManager.MODE.DARK ? mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode) : mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode));
            }
        });
    }

    private void handleDetections(Detector.Detections<Barcode> barcodeDetections) {
        try {
            SparseArray<Barcode> barcodeList = barcodeDetections.getDetectedItems();

            if (barcodeList.size() < 1) {
                return;
            }

            Barcode barcode = barcodeList.valueAt(0);
            // set scanned result and break loop

            if (barcode.getRawValue().equals(this.mLastDetectedBarcodeValue)) {
                return;
            }

            SlitteActivity.getInstance().runOnUiThread(() -> new Handler().postDelayed(() -> {
                if (!barcode.getRawValue().equals(mLastDetectedBarcodeValue)) {
                    return;
                }

                mLastDetectedBarcodeValue = "";
            }, 1000));

            mLastDetectedBarcodeValue = barcode.getRawValue();
            setScanResult(barcode.getRawValue());

            Log.d(TAG, "Barcode detected", new LogData().add("barcode", barcode.getRawValue()));
        } catch (Exception e) {
            Log.d(TAG, e, "Failed to handle result");
        }
    }

    /**
     * Only the first barcode after a camera start counts. The last value stays non-empty after a
     * detection, so later frames return at once until startCamera clears it again.
     */
    private void handleDetections(Barcode barcode) {
        try {
            if (!TextUtils.isEmpty(mLastDetectedBarcodeValue)) {
                return;
            }

            // The value is stored before setScanResult runs, so a callback arriving while the
            // result is being delivered is already ignored.
            mLastDetectedBarcodeValue = barcode.getRawValue();
            setScanResult(barcode.getRawValue());

            Log.d(TAG, "Barcode detected", new LogData().add("barcode", barcode.getRawValue()).add("lastBarcode", mLastDetectedBarcodeValue));
        } catch (Exception e) {
            Log.d(TAG, e, "Failed to handle result");
        }
    }


    private String mLastDetectedBarcodeValue = "";

    /**
     * Lets the preview view handle the touch itself and always returns false, so the event keeps
     * travelling to other listeners.
     */
    private final View.OnTouchListener CameraPreviewTouchListener = (view, event) -> {
        view.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return false;
            case MotionEvent.ACTION_MOVE:
                return false;
        }
        return false;
    };

    /**
     * Marks the permission prompt as done and shows the camera layout with the panel colour,
     * whatever the result of the prompt.
     */
    public void setPermissionsAsked(boolean isAsked) {
        this.cameraPermissionAsked = isAsked;
        mNoPermissionsLayout.setVisibility(View.GONE);

        mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor(this.slidingColor);
        rlCameraOverlay.setVisibility(View.VISIBLE);
    }

    private Random mTobitIconAlphaRandom = new Random();

    public void startCamera(boolean hiddenCamera, boolean withQrButtonAnimation) {
        startCamera(hiddenCamera, withQrButtonAnimation, codeTypeDefault);
    }

    /**
     * Sets up camera mode, handle colouring and the auto-stop for a hidden camera. It then builds
     * the source, or asks for permission first. The colouring part runs on every call; only the
     * camera setup is skipped while cameraStarted is true.
     */
    public void startCamera(boolean hiddenCamera, boolean withQrButtonAnimation, QRScanCall.CodeType codeType) {
        // Time before a hidden camera stops itself: 4000 ms normally, 2000 ms with the QR button
        // animation.
        int time = 4000;
        this.hiddenCamera = hiddenCamera;
        this.withQrButtonAnimation = withQrButtonAnimation;

        if (withQrButtonAnimation) {
            time = 2000;
        }

        // A hidden camera runs with a transparent preview over the panel colour. The handle turns
        // red only with the button animation; otherwise the handle and head button get their
        // normal colour.
        if (hiddenCamera && hasCameraPermission) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMainView.findViewById(R.id.mainLayoutBackground).setBackgroundColor(slidingColor);
                    flCameraPreview.setAlpha(0.0f);
                }
            });

            if (withQrButtonAnimation) {
                colorRoundedQR(false);
            } else {
                colorRoundedQR(true);
                SlitteActivity.getInstance().colorQrHeadButton(false);
            }

            // Checks the field, not the parameter, when the timer fires, so a later visible start
            // or a stopCamera in between cancels the auto-stop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (QRScannerSlidingDialog.this.hiddenCamera) {

                        stopCamera();
                    }
                }
            }, time);
        } else {
            if (withQrButtonAnimation) {
                colorRoundedQR(true);
            }

            SlitteActivity.getInstance().colorQrHeadButton(true);
        }
        // Returning here keeps a running camera, but the colouring above has already been applied
        // for the new call.
        if (this.cameraStarted) {
            return;
        }

        // Refreshes the stored location on each actual start, so a scan result carries a recent
        // fix when location permission is granted.
        updateCurrentLocation();

        // create the libvision source
        if (hasCameraPermission) {
            // create camera source
            if (usingFrontCamera) {
                createCameraSourceFront(codeType);
            } else {
                createCameraSourceBack(codeType);
            }

            // Cleared so the first barcode from this start passes the duplicate check in
            // handleDetections.
            this.mLastDetectedBarcodeValue = "";

            if( mActivity instanceof SlitteActivity) {
                ((SlitteActivity) mActivity).setShowSlidingQRScanner(true);
            }

            mPreview.setVisibility(View.VISIBLE);
            this.cameraStarted = true;

            if (!hiddenCamera) {
                blackGradient.setVisibility(View.VISIBLE);
            }
        } else {
            // Without permission, the prompt path runs only while the prompt has never returned;
            // after that, startCamera does nothing until permission is recorded.
            if (!this.cameraPermissionAsked) {

                if (hiddenCamera) {
                    // A hidden camera never shows a prompt. It checks the system permission
                    // silently, and if granted records it and calls itself again, this time taking
                    // the permission branch.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    hasCameraPermission = true;
                    startCamera(hiddenCamera, withQrButtonAnimation, codeType);
                    return;
                }

                // Shows the app's permission flow for the camera; the callback may run later,
                // after this method has returned.
                PermissionManager.checkCustomPermission(mActivity, PermissionManager.PERMISSIONS.PHOTO, new IValueCallback<PermissionManager.PermissionStatus>() {
                    @Override
                    public void callback(PermissionManager.PermissionStatus status) {
                        // An ASKED status is ignored here; only a final status changes state.
                        if (status == PermissionManager.PermissionStatus.ASKED) {
                            return;
                        }

                        cameraPermissionAsked = true;
                        // On denial it shows the no-permission layout. After 400 ms it
                        // re-registers the same callback with PermissionManager, so a later grant
                        // from the settings screen can still start the camera.
                        if (status != PermissionManager.PermissionStatus.GRANTED) {
                            hasCameraPermission = false;
                            setHasPermission();
                            IValueCallback<PermissionManager.PermissionStatus> callback = this;
                            new Handler().postDelayed(() -> {
                                PermissionManager.putCustomCallback(PermissionManager.PERMISSIONS.PHOTO, callback);
                            }, 400);
                            return;
                        }

                        // On a grant, the steps match the direct start path above: create the
                        // source, reset duplicate detection, notify the activity and mark the
                        // camera started.
                        hasCameraPermission = true;
                        setHasPermission();

                        // create camera source
                        if (usingFrontCamera) {
                            createCameraSourceFront(codeType);
                        } else {
                            createCameraSourceBack(codeType);
                        }

                        mLastDetectedBarcodeValue = "";

                        if (mActivity instanceof SlitteActivity) {
                            ((SlitteActivity) mActivity).setShowSlidingQRScanner(true);
                        }

                        mPreview.setVisibility(View.VISIBLE);
                        cameraStarted = true;

                        if (!QRScannerSlidingDialog.this.hiddenCamera) {
                            blackGradient.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    public FrameLayout getFlCameraPreview() {
        return flCameraPreview;
    }

    private float getRandomTobitIconAlpha() {
        int randomAlpha = (mTobitIconAlphaRandom.nextInt(3) + 1) + 1;
        return randomAlpha % 2 == 0 ? 0.7f : 0;
    }

    private void createTobitAnimationPixel(LinearLayout linearLayout, int size, boolean hideInitial) {
        // Create new ImageView
        ImageView imageView = new ImageView(linearLayout.getContext());
        // Add Resource
        imageView.setImageResource(R.drawable.tobit_pixel);
        // Enable responsive size
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(size);
        imageView.setMaxHeight(size);
        imageView.setVisibility(hideInitial ? View.INVISIBLE : View.VISIBLE);

        if (!hideInitial) {
            imageView.setAlpha(getRandomTobitIconAlpha());
            this.mTobitLogoImages.add(imageView);
        }

        // Add ImageView to view
        linearLayout.addView(imageView);
    }

    private void startTobitLogoAnimation() {
        if (this.mTobitLogoImages == null || this.mTobitLogoImages.size() <= 0) {
            return;
        }

        Random rn = new Random();
        int range = 3;
        this.tobitLogoHandler = new Handler();
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < mTobitLogoImages.size(); i++) {

                        ImageView pixel = mTobitLogoImages.get(i);

                        int randomNum = rn.nextInt(range) + 1;
                        boolean flip = (randomNum % 2) == 0;

                        float toAlpha = flip ? 0.7f : 0.0f;

                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(pixel, "alpha", pixel.getAlpha(), toAlpha);
                        fadeOut.setTarget(pixel);
                        fadeOut.setDuration(400);
                        fadeOut.start();
                    }
                } finally {
                    tobitLogoHandler.postDelayed(this, 300);
                }
            }
        };

        runnableCode.run();

    }

    /**
     * Cancels and purges the auto-close timer if one exists; with no timer it returns at once.
     */
    private void resetAutoCloseTimer() {
        if( mAutoCloseTimer == null ) {
            return;
        }

        this.mAutoCloseTimer.cancel();
        this.mAutoCloseTimer.purge();
    }

    /**
     * Repaints the handle card on the main thread: red when isWhite is false, otherwise the
     * inactive colour for the current mode.
     */
    private void colorRoundedQR(boolean isWhite) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dark-mode grey is kept only when slidingGreyColor equals it exactly; any
                // other value becomes the light-mode grey.
                int tintColor = slidingGreyColor;

                if (tintColor != mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode)) {
                    tintColor = mActivity.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
                }

                if (!isWhite) {
                    tintColor = mActivity.getResources().getColor(R.color.badge_red);
                }

                Drawable iconDrawable = mActivity.getResources().getDrawable(R.drawable.search_medium);
                iconDrawable.mutate();
                iconDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

                // The neutral colour is applied only while the camera is stopped and permission is
                // granted. The red colour is always applied.
                if (isWhite) {
                    if (!cameraStarted && hasCameraPermission) {
                        cvHandle.setCardBackgroundColor(tintColor);
                    }
                } else {
                    cvHandle.setCardBackgroundColor(tintColor);
                }
            }
        });
    }

    public void stopCamera() {
        stopCamera(true);
    }

    /**
     * Stops the camera on the UI thread. The handle and head button are recoloured on every call,
     * but the teardown runs only when permission exists and the camera was started. removeCallback
     * decides whether the activity's QR callback is cleared; the one-argument overload always
     * clears it.
     */
    public void stopCamera(boolean removeCallback) {
        resetAutoCloseTimer();

        try {
            // Everything runs in one UI-thread block, so the flags are reset only after the views
            // have been updated.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    colorRoundedQR(true);
                    SlitteActivity.getInstance().colorQrHeadButton(true);

                    // These two checks make repeated stopCamera calls harmless: after the first
                    // teardown, cameraStarted is false and later calls only recolour the buttons.
                    if (!hasCameraPermission) {
                        return;
                    }

                    if (!cameraStarted) {
                        return;
                    }

                    // stopCameraSource nulls mCameraSource before the seek bar is reset, so the
                    // listener triggered by setProgress(0) returns without zooming.
                    stopCameraSource();

                    mPreview.setVisibility(View.INVISIBLE);

                    if( mActivity instanceof SlitteActivity) {
                        ((SlitteActivity) mActivity).setShowSlidingQRScanner(false);
                        ((SlitteActivity) mActivity).setShowSlidingQRScannerGyro(false);

                        // The pause/resume path keeps the source, but this path tells the activity
                        // the scanner is closed and, if asked, drops its pending result callback.
                        if (removeCallback) {
                            ((SlitteActivity) mActivity).clearQRScannerCallback();
                        }
                    }

                    cameraStarted = false;
                    blackGradient.setVisibility(View.INVISIBLE);
                    // Resetting the zoom and the mode flags leaves the next startCamera with
                    // default zoom and a visible camera unless it asks otherwise.
                    zoomSeekBar.setProgress(0);
                    cameraStarted = false;

                    hiddenCamera = false;
                    withQrButtonAnimation = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ScaleGestureDetector.SimpleOnScaleGestureListener getScaleGestureListener() {
        return mScaleGestureListener;
    }

    /**
     * Null means there is no camera source, and the pinch listener then stays idle. A source that
     * reports no zoom counts as zoom 0.
     */
    private Integer getCurrentZoom() {
        if (mCameraSource == null) {
            return null;
        }

        Integer zoom = mCameraSource.getZoom();

        if (zoom == null) {
            return 0;
        }

        return zoom;
    }

    /**
     * Camera zoom steps per one percent of pinch, i.e. maxZoom / 100. Example: maxZoom 60 gives
     * 0.6. A null maximum gives 0, so pinching has no effect.
     */
    private Float getZoomFactor() {
        if (mCameraSource == null) {
            return null;
        }

        Integer maxZoom = mCameraSource.getMaxZoom();
        if (maxZoom == null) {
            return 0f;
        }

        // A maximum of 0 is treated as 1, giving a factor of 0.01 instead of 0.
        if (maxZoom == 0) {
            maxZoom = 1;
        }

        return maxZoom / 100.0f;
    }

    /**
     * Applies a pinch zoom step and, when the camera accepts it, moves the seek bar to match. The
     * camera's progress value is clamped to the bar's range.
     */
    private void setZoom(int zoom) {
        if (mCameraSource == null) {
            return;
        }

        if (!mCameraSource.setZoom(zoom)) {
            return;
        }

        if (zoomSeekBar == null) {
            return;
        }

        // setProgress below also triggers the seek-bar listener with fromUser false, and that
        // listener forwards its own mapped value to seekBarZoom.
        final int progress = mCameraSource.getSeekBarProgress(zoomSeekBar.getMax());

        if (progress > zoomSeekBar.getMax()) {
            zoomSeekBar.setProgress(zoomSeekBar.getMax());
        } else {
            if (progress < 0) {
                zoomSeekBar.setProgress(0);
            } else {
                zoomSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * False whenever no camera source exists, which is why configureFlashButton hides the button
     * before the first camera start.
     */
    private boolean isFlashSupported() {
        if (mCameraSource == null) {
            return false;
        }

        return mCameraSource.isFlashSupported();
    }

    public QRScanCall.CodeType getLastCodeType() {
        return lastCodeType;
    }
}
