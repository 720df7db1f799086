/*
 * Activity code that manages the sliding QR scanner panel, a floating QR bubble service, the
 * bottom navigation bar, keyboard-driven small-screen mode, the fading start image and location
 * animation callbacks. The ServiceConnection sets mQrServiceBounded and qrBubbleService, and
 * initializeQrHeadView, stopQrHeadService, colorQrHeadButton and animateQrHeadButton read them to
 * decide whether to bind, unbind or talk to the bubble. Keyboard events update isKeyboardOpen and
 * keyboardHeightInDp and then call handleScreenSizeChanged. That method compares the resulting dp
 * height with oldActivityHeight and switches isScreenSmall only when a threshold is crossed.
 * setDragView dereferences vTouchDrag and llDrawView without null checks, so both must already be
 * assigned when it runs.
 */
package com.Renrivo.android.slitte;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QrBubbleService;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener
{
    /**
     * Shared by the size, reload and location methods; only handleScreenSizeChanged checks it for
     * null before use.
     */
    public BaseNavigationManager m_navigationManager = null;
    static final String TAG = SlitteActivity.class.getName();
    private boolean isLandscape = false;
    /**
     * Last usable content height in dp seen by handleScreenSizeChanged; starting at 0 means the
     * first positive height is always evaluated.
     */
    private int oldActivityHeight = 0;
    private boolean isFirstImageShown;
    private boolean isScreenSmall;
    private boolean isKeyboardOpen;
    /**
     * Keyboard height converted from pixels to dp; subtracted from the content height while the
     * keyboard is open and reset to 0 when it closes.
     */
    private int keyboardHeightInDp;
    /**
     * Read by the selection listener for the special menu item with id 5 to decide whether that
     * item stays checked.
     */
    private boolean leftMenuShown;
    SlidingUpPanelLayout slidingQRScannerLayout;
    /**
     * Becomes true only in onServiceConnected, which runs after bindService returns, and false on
     * disconnect or a successful unbind.
     */
    private boolean mQrServiceBounded;
    private LinearLayout llDrawView;
    private View vTouchDrag;
    private View fakeHandle;
    private LinearLayout fakeHandleContainer;
    private QrBubbleService qrBubbleService;
    CustomBottomNavigationView customBottomNavigationView;
    private RelativeLayout rlBottomNavigationViewContainer;
    /**
     * Guards the delayed icon animation so the animator's update listener schedules it only once;
     * the shown code never resets it.
     */
    boolean animationStarted;
    private String siteId;
    private ImageView centerIcon;
    private ProgressBar pbChaynsWebview;
    /**
     * Written by the location animation callbacks; isChaynsSiteViewCreated does not read it and
     * asks the navigation manager instead.
     */
    public boolean chaynsSiteViewCreated;
    private BottomNavigationView bottomNavigationView;
    private ArrayList<Tab> bottomTabs;
    /**
     * Receives the bound QrBubbleService; the LocalBinder cast works only for a service running in
     * this process.
     */
    private final ServiceConnection mQrHeadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mQrServiceBounded = true;
            qrBubbleService = ((QrBubbleService.LocalBinder) service).getServerInstance();
            // Stores in preferences that gyro-triggered bubble scanning is enabled, each time the
            // bubble service connects.
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            qrBubbleService = null;
            mQrServiceBounded = false;
        }
    };

    public boolean isChaynsSiteViewCreated() {
        return m_navigationManager.isChaynsLocationFragmentCreated();

    }
    public void setChaynsSiteViewCreated(boolean chaynsSiteViewCreated) {
        this.chaynsSiteViewCreated = chaynsSiteViewCreated;
    }

    /**
     * Sizes the QR scanner panel from the display size. Example: a portrait phone of 1080x2340 px
     * with qrscanner_width_tablet at 1200 px gives width 1080 and height 2340, falls to the else
     * branch, and yields a 1080 px wide, 1170 px high panel. In landscape, 2340x1080 gives height
     * 1080 and width 2340. That produces drawHeight 810, and because the width exceeds 1200 the
     * cap applies, min(1200, 810) = 810, giving an 810x810 square.
     */
    final void setDragView(){
        int drawWidth = 0;
        int drawHeight = 0;
        int QrwidthTabletPx = (int) getResources().getDimension(R.dimen.qrscanner_width_tablet);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = 0;
        int height = 0;
        // Normalises the sizes so that height is the short side in landscape and the long side in
        // portrait, whatever order getSize reports.
        if(isLandscape || size.x > size.y) {
            height = Math.min(size.y,size.x);
            width = Math.max(size.x,size.y);
        } else {
            width = Math.min(size.y,size.x);
            height = Math.max(size.x,size.y);
        }

        // Tablets, landscape screens or wide displays get a square panel three quarters of the
        // height, capped at the tablet dimension; narrow portrait phones get full width and half
        // the height.
        if(SlitteApp.isTablet() || isLandscape || size.x > size.y || width > QrwidthTabletPx) {
            drawHeight = (int) ((height/4.0f) * 3.0f);
            if(drawHeight > QrwidthTabletPx || width > QrwidthTabletPx) {
                drawHeight = Math.min(QrwidthTabletPx, drawHeight);
                drawWidth = drawHeight;
            } else {
                drawWidth = drawHeight;
            }
        } else {
            drawWidth = width;
            drawHeight = (int) ((height/2.0f) * 1.0f);
        }

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        fakeHandleContainer = findViewById(R.id.fake_handle_container);
        fakeHandle = findViewById(R.id.fake_handle);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vTouchDrag.getLayoutParams();
        if(SlitteApp.isEnableSlidingQrScanner()) {
            fakeHandleContainer.setVisibility(View.VISIBLE);
        } else {
            fakeHandleContainer.setVisibility(View.GONE);
        }
        // Fixed sizes of 30 dp for the drag area height and 40 dp for its top margin, converted
        // with the system display density.
        lp.height = (int) (30* displayMetrics.density);
        lp.topMargin = (int) (40* displayMetrics.density);

        // Only the scanner content width is changed here; its height follows from the panel height
        // set below.
        RelativeLayout.LayoutParams lpQrContent = (RelativeLayout.LayoutParams) findViewById(R.id.qrscanner_content).getLayoutParams();
        lpQrContent.width = drawWidth;

        // New params replace llDrawView's existing ones, so the panel child spans the full width
        // with the computed height.
        SlidingUpPanelLayout.LayoutParams layoutPanelLayoutParams = new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawHeight);
        llDrawView.setLayoutParams(layoutPanelLayoutParams);
    }

    public View getFakeHandle() {
        return this.fakeHandle;
    }

    /**
     * Fades the bottom navigation container and the scanner panel from 0 to 1 over 300 ms,
     * starting 1000 ms after this runs. The first frame below 0.9 alpha schedules a one-shot APNG
     * animation on the first bottom menu item 2000 ms later.
     */
    private void animateMainLayoutAlpha()
    {
        runOnUI(() -> {
            if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
                // Stops any dash animation on the scanner dialog before the fade-in begins.
                slidingQRScannerLayout.getQrScannerDialog().showDashAnimation(false, false);
            }
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.f, 1.f);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(valueAnimator1 -> {
                float value = (float) valueAnimator1.getAnimatedValue();
                if(rlBottomNavigationViewContainer != null) {
                    rlBottomNavigationViewContainer.setAlpha(value);
                }
                if(slidingQRScannerLayout != null) {
                    slidingQRScannerLayout.setAlpha(value);
                }
                if (value < 0.9f) {
                    if (!animationStarted) {
                        animationStarted = true;
                        new android.os.Handler().postDelayed(() -> {
                            if (customBottomNavigationView != null && customBottomNavigationView.getMenuItemAt(0) != null) {
                                // Keeps the item's current icon so it can be put back once the
                                // one-play APNG ends.
                                Drawable drawable = customBottomNavigationView.getMenuItemAt(0).getIcon();
                                AssetStreamLoader assetStreamLoader = new AssetStreamLoader(this, "once_white.png");
                                APNGDrawable apngDrawable = new APNGDrawable(assetStreamLoader);
                                // Loop limit 1 makes the asset play once, so onAnimationEnd fires
                                // and restores the original icon.
                                apngDrawable.setLoopLimit(1);
                                apngDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                                    @Override
                                    public void onAnimationEnd(Drawable d) {
                                        super.onAnimationEnd(d);
                                        runOnUiThread(() -> {
                                            customBottomNavigationView.getMenuItemAt(0).setIcon(drawable);
                                        });
                                    }
                                });
                                customBottomNavigationView.getMenuItemAt(0).setIcon(apngDrawable);
                            }
                        }, 2000);
                    }
                }
            });
            new Handler().postDelayed(valueAnimator::start, 1000);
        });
    }

    /**
     * Starts the QR bubble. On Android M and later without overlay permission, it only opens the
     * system overlay settings for this package with request code 2084; nothing is bound in that
     * case. Otherwise an unbound service is bound after a 500 ms camera start/stop cycle, and an
     * already bound bubble is just animated into view again. The pre-M branch repeats the same
     * logic without the permission check.
     */
    public void initializeQrHeadView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2084);
            } else {
                if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
                    if (!mQrServiceBounded) {
                        // Briefly opens the scanner camera and closes it after 500 ms, before the
                        // bubble service is bound.
                        slidingQRScannerLayout.getQrScannerDialog().startCamera(true, false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slidingQRScannerLayout.getQrScannerDialog().stopCamera();
                            }
                        }, 500);
                        Intent intent = new Intent(this, QrBubbleService.class);
                        // BIND_AUTO_CREATE creates the service if needed; mQrServiceBounded is set
                        // later in onServiceConnected, not here.
                        bindService(intent, mQrHeadServiceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        if (qrBubbleService != null) {
                            qrBubbleService.animateBubbleShow();
                        }
                    }
                }

            }
        } else {
            if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
                if (!mQrServiceBounded) {
                    slidingQRScannerLayout.getQrScannerDialog().startCamera(true, false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slidingQRScannerLayout.getQrScannerDialog().stopCamera();
                        }
                    }, 500);
                    Intent intent = new Intent(this, QrBubbleService.class);
                    bindService(intent, mQrHeadServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    if (qrBubbleService != null) {
                        qrBubbleService.animateBubbleShow();
                    }
                }
            }
        }

    }

    public boolean ismQrServiceBounded() {
        return mQrServiceBounded;
    }

    /**
     * Unbinds only when the flag says bound; if unbindService throws, the exception is printed and
     * the flag stays true.
     */
    public void stopQrHeadService() {
        if(mQrServiceBounded){
            try {
                unbindService(mQrHeadServiceConnection);
                mQrServiceBounded =false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while no bubble service instance is connected; the same holds for
     * animateQrHeadButton.
     */
    public void colorQrHeadButton(boolean isMonochrome) {
        if(qrBubbleService != null) {
            qrBubbleService.colorRoundedQR(isMonochrome, this);
        }
    }

    public void animateQrHeadButton(APNGDrawable apngDrawable) {
        if(qrBubbleService != null) {
            qrBubbleService.animateRoundedQr(apngDrawable);
        }
    }

    /**
     * Wires reselection and selection listeners on the bottom navigation view, then handles any
     * screenshot intent that started the activity.
     */
    private void setupBottomNavigationView()
    {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setElevation(3);

        // Reselecting a tab resets the status bar colour on M and later and reloads the tapp. Both
        // the tab lookup and the reload depend on titleCondensed holding a numeric tab id; a
        // non-numeric value throws NumberFormatException.
        bottomNavigationView.setOnNavigationItemReselectedListener(item -> {
            Log.v("flow", "onNavigationItemReselected -> " + item.getTitle());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if(SlitteApp.isChaynsApp()) {
                    SlitteApp.setStatusBarColor(SlitteActivity.this, SlitteApp.getChaynsAppStatusbarColor());
                } else {
                    SlitteApp.setStatusBarColor(SlitteActivity.this, ColorManager.getINSTANCE().getTappBackground());
                }

                // The result can only be true inside the chayns app, when system dark mode is on
                // or the location colour mode is DARK.
                boolean colorModeDark = SlitteApp.isChaynsApp() && (SlitteApp.isDarkModeOn(SlitteActivity.this) || getLocationColorMode() == ColorManager.MODE.DARK || (!SlitteApp.isChaynsApp() && ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK));
                SlitteApp.setStatusBarTextColor(SlitteActivity.this, colorModeDark);
            }

            MenuItem startPageItem = bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());
            Tab tab = null;
            if (item.getTitleCondensed() != null) {
                tab = getBottomTabById(Integer.parseInt(item.getTitleCondensed().toString()));
            }
            if (tab == null) {
                return;
            }

            // The reload runs only when the menu contains an item for the current tapp id and the
            // reselected item maps to a known tab.
            if (startPageItem != null) {
                forceReloadTapp();
            }
        });

        // Every path returns false, so the view never applies its own selection; checked states
        // are set by hand before each return.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {

            int buttonPosition = getMenuItemPosition(item);
            Menu menu = bottomNavigationView.getMenu();
            MenuItem startPageItem = menu.findItem(TabManager.getINSTANCE().getCurrentTappId());
            hideMoreTabsView();
            // Re-enables checkable, exclusive items in group 0 before any item is checked below.
            menu.setGroupCheckable(0, true, true);
            adjustBottomTabsPadding();
            Tab tab = null;
            int headerId = 0;
            if (item.getTitleCondensed() != null) {
                headerId = Integer.parseInt(item.getTitleCondensed().toString());
                // The tab is taken by menu position, not by the parsed id; positions outside
                // bottomTabs leave tab null and the selection is ignored.
                if (buttonPosition < bottomTabs.size() && buttonPosition > -1) {
                    tab = bottomTabs.get(buttonPosition);
                }
            }

            // Item id 5 is kept checked only while leftMenuShown is true. Otherwise the check
            // returns to the current tapp's item, and no tapp is selected.
            if (item.getItemId() == 5) {
                if (leftMenuShown) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                    if (startPageItem != null) {
                        startPageItem.setChecked(true);
                    }
                }
                return false;
            }
            if (tab == null) {
                return false;
            }
            item.setChecked(true);

            String specialUrl = SlitteApp.getTappURLParam(headerId);
            selectTappJavascript(tab.getTappID(), specialUrl);
            // An open web dialog is called with false when it belongs to another tapp id and with
            // true when it matches the selected header id.
            if (WebDialog.getInstance().isWebDialogIsShown()) {
                if (WebDialog.getInstance().getCurrentTappId() != headerId) {
                    WebDialog.getInstance().hideShowWebDialog(false);
                } else {
                    WebDialog.getInstance().hideShowWebDialog(true);
                }
            }
            return false;
        });

        handleScreenShotIntent(getIntent());
    }

    /**
     * Runs only when login is forced and the user is logged out. Outside the chayns app
     * ForceLoginActivity opens on top of this activity; in the chayns app StartLoginActivity
     * starts in a new task and this activity finishes.
     */
    private void ensureLogin() {
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
            Activity instance = SlitteActivity.getInstance();
            if(!SlitteApp.isChaynsApp()) {
                Intent nextActivityIntent = new Intent(instance, ForceLoginActivity.class);
                instance.startActivity(nextActivityIntent);
            } else {
                Intent nextActivityIntent = new Intent(instance, StartLoginActivity.class);
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.startActivity(nextActivityIntent);
                SlitteActivity.this.finish();
            }
        }
    }

    public boolean getIsScreenSmall()
    {
        return isScreenSmall;
    }

    /**
     * Otto subscriber; only open/closed transitions act, so repeated events with the same state
     * just refresh the stored height. Example: 840 px at density 2.625 gives 320 dp.
     */
    @Subscribe
    public void onKeyboardShown(OnShowKeyboardEvent event)
    {
        if (event == null) {
            return;
        }

        if (event.getValue() > 0) {
            keyboardHeightInDp = (int) (event.getValue() / (getResources().getDisplayMetrics().density));
        }

        if (event.isShowing() && !isKeyboardOpen) {
            isKeyboardOpen = true;
            handleKeyboardOpened();
            handleScreenSizeChanged(true, 0);
        } else if (!event.isShowing() && isKeyboardOpen) {
            isKeyboardOpen = false;
            keyboardHeightInDp = 0;
            handleKeyboardOpened();
            handleScreenSizeChanged(true, 0);
        }
    }

    /**
     * For keyboard events the passed height is ignored and recomputed in dp from the content view
     * minus the status bar. Example: 2100 px content and a 63 px status bar at density 2.625 give
     * 800 - 24 = 776 dp; with a 320 dp keyboard that becomes 456 dp. This is then compared with
     * the small_height_keyboard threshold. Other callers must pass a height already in dp.
     */
    private void handleScreenSizeChanged(boolean fromKeyboardEvent, int newHeight)
    {
        if (fromKeyboardEvent) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null && contentView.getHeight() > 0) {
                int decorHeight = (int) (contentView.getHeight() / (getResources().getDisplayMetrics().density));
                if (SlitteApp.getStatusBarHeight() > 0) {
                    decorHeight = decorHeight - (int) (SlitteApp.getStatusBarHeight() / (getResources().getDisplayMetrics().density));
                }
                newHeight = decorHeight;
            } else {
                // A content view that is missing or not yet laid out aborts without touching
                // oldActivityHeight.
                return;
            }
        }

        if (isKeyboardOpen) {
            newHeight -= keyboardHeightInDp;
        }

        // Non-positive or unchanged heights are skipped, so identical consecutive events cause no
        // header work.
        if (newHeight <= 0 || oldActivityHeight == newHeight) {
            return;
        }

        boolean changedMode = false;

        // Different thresholds apply with and without the keyboard; mode changes only when the
        // flag actually flips.
        if ((!isKeyboardOpen && newHeight <= getResources().getInteger(R.integer.small_height_no_keyboard)) || (isKeyboardOpen && newHeight <= getResources().getInteger(R.integer.small_height_keyboard))) {
            if (!isScreenSmall) {
                isScreenSmall = true;
                changedMode = true;
            }
        } else {
            if (isScreenSmall) {
                isScreenSmall = false;
                changedMode = true;
            }
        }

        if (changedMode) {
            setHeaderVisibility();
            if (m_navigationManager != null && m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                ((NewURLFragment) m_navigationManager.getCurrentFragment()).resizeHeaderFragment(isScreenSmall);
            }
        }
        // Recorded even when the mode did not change, so the next call compares against the latest
        // height.
        oldActivityHeight = newHeight;
    }
    public CustomBottomNavigationView getCustomBottomNavigationView(){
        return this.customBottomNavigationView;
    }

    /**
     * Acts only when the starting intent carries INTENT_ACTION_RELOAD_TAPP set to true. The
     * current fragment's web view is then reloaded and resumed, told it has focus, and its tab is
     * reselected.
     */
    private void checkReloadTapp()
    {
        if (!getIntent().getBooleanExtra("INTENT_ACTION_RELOAD_TAPP", false)) {
            return;
        }

        int headerId = TabManager.getINSTANCE().getCurrentTappId();
        Fragment fragmentToRemove = m_navigationManager.getCurrentFragment();
    
        if (fragmentToRemove instanceof NewURLFragment) {
            ChaynsWebView tWeb = ((NewURLFragment) fragmentToRemove).getWebView();

            if (tWeb == null) {
                return;
            }

            tWeb.reload();
            tWeb.onResume();
            tWeb.resumeTimers();
            tWeb.getChaynsCalls().tappVisibilityChanged("onFocus");

            // Reselects the current tapp's tab only after a successful web view reload; other
            // fragment types change nothing.
            setSelectedTabItem(headerId);
        }
    }

    /**
     * A negative bottom margin equal to the navigation bar height extends the background behind
     * that bar. A missing view or non-ConstraintLayout params are caught and logged.
     */
    private void setFirstImage(){

        try{
            RelativeLayout rlBackground = findViewById(R.id.backgroundContainer);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rlBackground.getLayoutParams();
            int margin = -1 *SlitteApp.getNavigationBarHeight();
            params.bottomMargin = margin;
            rlBackground.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG, "set margin for first Image failed");
        }
    }

    /**
     * Fades the temporary background out over 150 ms and sets it GONE when the fade ends. The flag
     * is cleared when the animation starts, so a second call finds it false and returns.
     */
    public void hideFirstImage()
    {
        if (isFirstImageShown == false) {
            return;
        }
        final View rlTempBackground = findViewById(R.id.tempBackground);
        if (rlTempBackground == null) {
            return;
        }

        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(150);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                rlTempBackground.setVisibility(View.GONE);
            }
        });

        runOnUI(() -> {
            rlTempBackground.startAnimation(fadeAnimation);
            isFirstImageShown = false;
        });
    }


    /**
     * The panel is collapsed, and so reachable, when the sliding scanner is enabled, and hidden
     * otherwise.
     */
    private void setupSlidingQrScannerLayout() {
        slidingQRScannerLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        if(SlitteApp.isEnableSlidingQrScanner()) {
            slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        slidingQRScannerLayout.setTouchEnabled(true);
        // The returned dialog is discarded; only the call itself is made here.
        slidingQRScannerLayout.getQrScannerDialog();
    }

    /**
     * For non-sticky locations, shows the location fragment's center icon. After 10 seconds the
     * center icon and the web view progress bar are hidden on the UI thread.
     */
    public void onLocationAnimationInStart() {
        if (m_navigationManager.getChaynsLocationFragment() != null && !m_navigationManager.getChaynsLocationFragment().isStickyLocation()) {
            centerIcon = m_navigationManager.getChaynsLocationFragment().getCenterIcon();
            if(centerIcon != null) {
                centerIcon.setVisibility(View.VISIBLE);
            }
        }
        getChaynsViewIcon(siteId);
        chaynsSiteViewCreated = true;
        new android.os.Handler().postDelayed(
                () -> runOnUiThread(() -> {
                    if(centerIcon != null) {
                        centerIcon.setVisibility(View.GONE);
                    }
                    if(pbChaynsWebview != null) {
                        pbChaynsWebview.setVisibility(View.GONE);
                    }
                }), 10000);
    }

    /**
     * Paired with onLocationAnimationInStart; clears the field that the in-animation set to true.
     */
    public void onLocationAnimationOutStart() {
        chaynsSiteViewCreated = false;
    }

}
