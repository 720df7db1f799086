/*
 * Builds the app's main screen when the activity is created and reports the orientation it started
 * in. onCreate first checks for an older instance, records the starting rotation and runs the base
 * class setup. It then clears stored web cookies, registers sensors and a rotation observer, and
 * inflates one of two layouts depending on SlitteApp.isChaynsApp(). After that it wires the
 * navigation manager, tabs, bottom navigation, network receiver and sliding QR scanner to views
 * found in that layout. Every findViewById after setContentView depends on that choice of layout,
 * and isLandscape() exposes the portrait or landscape flag taken from the display at creation.
 */
package com.Renrivo.android.slitte;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.ScreenBlinkManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.renrivo.utilities.logger.Log;
import java.util.ArrayList;

/**
 * The activity passes itself as a listener in several places: to the navigation manager as
 * page-change callback, to setActivityResultInterface for results, and to the sensor registrations
 * as SensorEventListener.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener
{
	/**
	 * Static reference to the activity last created; onCreate assigns it only after the duplicate
	 * check, so that check still sees the previous instance.
	 */
	private static SlitteActivity Instance;
    private static Handler loadingHandler = null;

    /**
     * Posts to the main looper; assigned in onCreate, so it is null before the first creation.
     */
    private static Handler UIHandler;
    private String SMART_CLIENT_URL;
    public ListView tabsListView;
    public RelativeLayout rlMenuContent;
    private LinearLayout llDrawView;
    public RelativeLayout rlChaynsContent;
    public RelativeLayout rlMainContent;
    private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
    private boolean login;
    public Handler m_handler = null;
    private ArrayList<TabGroup> alAllTabs;
	
    private DrawerLayout m_DrawerLayout;
    private RelativeLayout drawerBackground;
	private LayoutInflater inflater;
	
	static final String TAG = SlitteActivity.class.getName();
    private RelativeLayout rlBottomNavigationView;
    private RelativeLayout rlFragmentContainer;
    private String smartClientTappUrl;
    private Bitmap centerIconDrawable;
    /**
     * Defaults to User and is replaced in onCreate by the ordinal saved in the instance-state
     * bundle, if one exists.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    public com.Renrivo.android.slitte.navigation.BaseNavigationManager m_navigationManager = null;
	private ArrayList<Integer> lastTapps;
	private ArrayList<Integer> qrScannerTapps;

    private boolean processIntentAsync = false;
    private RelativeLayout rlBottomNavigationViewContainer;
    private boolean isLandscape = false;

    private float initialCoverMotionX;
    private float initialCoverMotionY;
    private ImageView ivChaynsLogo;
    private Sensor mAccelerometer;
    private Sensor mGravitySensor;
    private View mMapCover;
    private SensorManager mSensorManager;
    private ContentObserver rotationObserver;
    /**
     * Panel whose state (COLLAPSED, NONINFOCENTER or expanded) decides whether the map cover
     * handles touches.
     */
    SlidingUpPanelLayout slidingQRScannerLayout;
    private View vSnackbarContainer;
    private View vTouchDrag;
    private ScreenBlinkManager screenBlinkManager;

    /**
     * Static flag, so it outlives a single activity; when true, the next onCreate finishes the
     * earlier Instance, and onCreate then clears it.
     */
    private static boolean shouldFinishOnNextDuplicateCreate = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		// Finishes an older activity only when both a previous instance exists and the flag was
		// raised; otherwise both activities stay alive.
		if (SlitteActivity.Instance != null) {
            if (shouldFinishOnNextDuplicateCreate) {
                SlitteActivity.Instance.finish();
            }
        }

		// Fetched before the layout exists, but init() on it is called only after setContentView,
		// since it needs the fragment container id.
		m_navigationManager = BaseNavigationManager.getINSTANCE();

		SlitteApp.setActivityRotation(this);
		WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
		if (wm != null) {
			int rotation = wm.getDefaultDisplay().getRotation();
			// ROTATION_0 and ROTATION_180 count as portrait, ROTATION_90 and ROTATION_270 as
			// landscape; if the WindowManager is null the field keeps its false default.
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) { //start in portrait
				isLandscape = false;
			} else { //start in landscape
				isLandscape = true;
			}
		}

		shouldFinishOnNextDuplicateCreate = false;

		LoggingManager.getINSTANCE();

		SlitteApp.setAppFromBackground(false);
		// Runs after the duplicate check and rotation setup, but before any layout or preference
		// work below.
		super.onCreate(savedInstanceState);

		// The URL comes from a stored preference and falls back to a default when none is saved.
		SMART_CLIENT_URL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DISPLAY_URL",
				"https://display.example/smart-client");

		processIntentAsync = true;
		SlitteActivity.Instance = this;

		smartClientTappUrl = SMART_CLIENT_URL;
		// Normalises to a trailing slash, e.g. ".../smart-client" becomes ".../smart-client/",
		// while a URL already ending in "/" is left unchanged.
		if (!smartClientTappUrl.endsWith("/")) {
			smartClientTappUrl = smartClientTappUrl + "/";
		}
		setActivityResultInterface(this);

		// Deletes every cookie for that URL by rewriting each one with an empty value and an
		// expiry in the past. For example, "a=1; b=2" yields the names "a" and "b". If getCookie
		// returns null, nothing is removed and flush is skipped.
		String sOldcookies = CookieManager.getInstance().getCookie(
				"https://chayns.net");
		CookieManager cookieManager = CookieManager.getInstance();
		if (sOldcookies != null) {
			String[] array_cookies = sOldcookies.split(";");
			// DeleteCookies
			for (int i = 0; i < array_cookies.length; i++) {
				if (array_cookies[i] != null) {
					cookieManager.setCookie("https://chayns.net",
							array_cookies[i].split("=")[0].trim()
									+ "=; Expires=Sun, 31 Dec 2000 23:59:59 GMT");
				}
			}
			// Flushes so the overwritten cookies are persisted before the web views load.
			CookieManager.getInstance().flush();
		}
		ensureLogin();

        // Sensor registration
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // If no SensorManager is available, both sensor fields stay null and nothing is
        // registered.
        if (mSensorManager != null) {
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The gravity sensor is registered only while the auto-scan preference is on; it
            // defaults to true when unset.
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true)) {
                registerGravitySensor();
            }
        }

        // The observer is kept in rotationObserver. On each change it reapplies the rotation
        // through the static instance rather than through this object.
        SlitteApp.registerRotationSensor(this, rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                SlitteApp.setActivityRotation(SlitteActivity.getInstance());
            }
        });

        // The choice of layout here fixes which views the later lookups find; the first branch
        // also closes any open StartLoginActivity.
        if (SlitteApp.isChaynsApp()) {
            if (StartLoginActivity.getInstance() != null) {
                StartLoginActivity.getInstance().finish();
            }

            this.ivChaynsLogo = findViewById(R.id.chayns_logo);

            setContentView(R.layout.activity_main_chayns);

            View statusbar = findViewById(R.id.statusBarOverlay);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)statusbar.getLayoutParams();

            // -1 means the preference was never stored. The range of 100 is requested only then,
            // and saved only when the callback reports it enabled, so a disabled result leaves -1
            // and the request repeats on the next create.
            boolean b = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", -1) == -1;

            if (b) {
                AirdentifyManager.INSTANCE.setAirdentifyRange(100, enabled -> {
                    if (enabled) {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", 100);
                    }
                });
            }

            // A failing constructor is logged and leaves screenBlinkManager null, so any code
            // using it must allow for null.
            try {
                screenBlinkManager = new ScreenBlinkManager(this);
            } catch (Exception e) {
                Log.e(TAG, e, "failed to init screenBlinkManager");
            }
        } else {
            // Klassische Client Darstellung
            setContentView(R.layout.activity_main_normal);

            setContainerBackground();
        }

        // Bundle.getInt returns 0 for a missing key, which maps to the first enum constant; a
        // stored value must be a valid ordinal of eUserModes.
        if(savedInstanceState != null) {
            // retrieve User Mode

            int userModeInt = savedInstanceState.getInt("BUNDLE_INSTANCE_STATE_USERMODE");
            m_userMode = Globals.eUserModes.values()[userModeInt];
        }


		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true);
		// Handler bound to the main looper, so anything posted to it runs on the UI thread.
		m_handler = new Handler(getMainLooper());

		// Holds the tab groups as TabManager returns them at creation time.
		alAllTabs = TabManager.getINSTANCE().getTabGroups();
		SlitteApp.clearFirstStartTapps();

		m_navigationManager.getNavigationMode().ordinal();


        lastTapps = new ArrayList<Integer>();

        // Click Listener für Default Home Icon
        View.OnClickListener mClickListenetHomeIcon = v -> gotoHome();

        if (SlitteApp.isChaynsApp()) {
            // The data service is asked for push data only when the user is logged in and a web
            // token exists; a failed start is printed and creation continues.
            if (LoginManager.getInstance().isLoggedIn()) {
                if (LoginManager.getInstance().getWebToken() != null) {
                    Intent serviceIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
                    serviceIntent.putExtra("GET_MYCHAYNS_PUSH", 1);
                    try {
                        SlitteApp.getAppContext().startService(serviceIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A square ARGB_8888 bitmap whose side is the menu header user height in pixels.
            centerIconDrawable = Bitmap.createBitmap(
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    Bitmap.Config.ARGB_8888);
        }

        SettingsManager.getINSTANCE().getHeaderBarFrontColor();

		// Gives the manager the fragment container id and this activity as its page-change
		// listener.
		m_navigationManager.init(this, R.id.rlFragmentContainer, this);
		SettingsManager.getINSTANCE().getLocationName();
		vSnackbarContainer = findViewById(R.id.vSnackbarContainer);
        // The progress bar is given an animated APNG loaded from the assets as its indeterminate
        // drawable.
        m_pbSlitteActivity = findViewById(R.id.pbSlitteActivity);
		rlWaitCursor = findViewById(R.id.rlWaitCursor);

        AssetStreamLoader loader = new AssetStreamLoader(SlitteActivity.this, "endless_white.png");
        APNGDrawable apng = new APNGDrawable(loader);
        m_pbSlitteActivity.setIndeterminateDrawable(apng);

        // Facebook Connect
        if (SettingsManager.getINSTANCE().getFacebookConnect() == 0)
        {
            LoginManager.getInstance().logout(false);
        }
        else if (SettingsManager.getINSTANCE().getFacebookConnect() == 2)
        {
            LoginManager.getInstance().login(this, true);
        }

        rlBottomNavigationView = findViewById(R.id.rlBottomNavigationView);
        rlFragmentContainer = findViewById(R.id.rlFragmentContainer);

        if (!SlitteApp.isChaynsApp())
            rlFragmentContainer.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        if (SlitteApp.isChaynsApp()){
            // 55.5 dp converted to pixels with the system density and truncated; at density 3.0
            // that is 166.5, giving 166 px.
            int bottomMenuHeight = (int) (Resources.getSystem().getDisplayMetrics().density * 55.5);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomMenuHeight);
            rlBottomNavigationView.setLayoutParams(lp);
        }

		SettingsManager.getINSTANCE().getThemeMode();
		if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
			ColorManager.MODE themeMode;
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
				themeMode = ColorManager.MODE.DARK;
			} else {
				themeMode = ColorManager.MODE.LIGHT;
			}
		}


		// BroadCast Receiver Network State Changed
		this.m_networkChangeBroadCast = new com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver();
		// Listens for connectivity changes through the system CONNECTIVITY_ACTION broadcast.
		registerReceiver(this.m_networkChangeBroadCast, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

        // Version Control
        versionCheck();

        // Only the Admin mode switches admin mode on; any other non-User mode does nothing here.
        if (m_userMode != Globals.eUserModes.User) {
            if (m_userMode == Globals.eUserModes.Admin) {
                toggleAdminMode(true);
            }
        }

		drawerBackground = findViewById(R.id.drawer_background);
		m_DrawerLayout = findViewById(R.id.drawer_layout);
        // In the first layout the drawer is locked closed, so it cannot be swiped open; the null
        // check covers a layout that has no drawer.
        if (SlitteApp.isChaynsApp() && m_DrawerLayout != null) m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		tabsListView = (ListView) findViewById(R.id.tabs_listview);
		inflater = LayoutInflater.from(this);
        // Tabs are loaded before the bottom navigation is built, and the V2 items and footer are
        // set after that.
        loadTabs(true);
		setupBottomNavigationView();

        if (SlitteApp.isChaynsApp()){
            setBottomNavigationItemsV2();
        }
        updateFooter();

		tabsListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		tabsListView.setSelector(new ColorDrawable(Color.parseColor("#555555")));

		// The sub-tapp check runs off the UI thread, so it does not block creation.
		TaskExecutor.executeAsynchronous(() -> SubTappManager.getINSTANCE().checkSubTapps(true));

		BeaconHandler.getInstance().start(this);

		// Both handlers are created on the main thread, since onCreate runs there, and both post
		// to the main looper.
		UIHandler = new Handler(Looper.getMainLooper());
		loadingHandler = new Handler();

		rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);

		rlChaynsContent = findViewById(R.id.rlChaynsContent);
		rlMenuContent = findViewById(R.id.rlMenuContent);
		rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		if (!SlitteApp.isChaynsApp()) rlMainContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		setFirstImage();
		if (SlitteApp.isChaynsApp()) setUserProfileImage();

		// Statusbar Farbe ab API 23 setzen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SlitteApp.setStatusBarColor(SlitteActivity.this, SlitteApp.getChaynsAppStatusbarColor());

		}

		RelativeLayout.LayoutParams llTappScrollLayoutLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		llDrawView = (LinearLayout) findViewById(R.id.dragView);
		// Returning false leaves every touch unconsumed, so it passes on to views beneath.
		llDrawView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		vTouchDrag = findViewById(R.id.vTouchDrag);
		rlBottomNavigationViewContainer = (RelativeLayout) findViewById(R.id.rlBottomNavigationViewContainer);

		String body = "";
		String scheme = "";

		// body is the intent action, and scheme is the URI authority rather than the scheme;
		// TextUtils.isEmpty treats a null value as empty.
		Intent intent = getIntent();

		if (intent != null) {
			body = getIntent().getAction();
			Uri intentData = getIntent().getData();

			if (intentData != null) {
				scheme = intentData.getAuthority();
			}
		}

		// The start is treated as a notification start for either of the two actions, and as
		// routing when the authority equals "selectlocation" in any case.
		boolean notification = !TextUtils.isEmpty(body) && (body.equals("INTENT_ACTION_CHAYNS_PROTOCOL") || body.equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"));
		boolean routing = !TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("selectlocation");

		// Beim Start über Benachrichtigung oder Routing keine Alpha-Animation
		if (!notification && !routing) {
			animateMainLayoutAlpha();
		}

		setDragView();

		llDrawView.setAlpha(1f);

		setupSlidingQrScannerLayout();

		mMapCover = findViewById(R.id.mapCover);
		mMapCover.setVisibility(View.GONE);
		// Kurzer Touch auf die Abdeckung klappt den QR-Scanner wieder ein
		mMapCover.setOnTouchListener((v, event) -> {
			if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.NONINFOCENTER)
				return false;

			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			// The offsets are computed before the switch, so on ACTION_DOWN they refer to the
			// previous start point and are not used.
			float diffX = x - initialCoverMotionX;
			float diffY = y - initialCoverMotionY;

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					initialCoverMotionX = x;
					initialCoverMotionY = y;
					break;
				case MotionEvent.ACTION_CANCEL:
					// For example, a start point of (100, 200) and a CANCEL at (105, 195) give
					// offsets of 5 and -5, so this counts as a tap.
					if (Math.abs(diffX) < 10 && Math.abs(diffY) < 10) {
						InputMethodManager inputManager = (InputMethodManager) v.getContext()
								.getSystemService(INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

						Handler millis = new Handler();
						millis.postDelayed(() -> {
							// The state is checked again because it may have changed during the
							// 100 ms delay.
							if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.NONINFOCENTER)
								return;

							slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

							if (!SlitteApp.isEnableSlidingQrScanner()) {
								Handler millis1 = new Handler();
								// Inside the lambda, this::hideSlidingQRScanner refers to the
								// activity; it hides the scanner 500 ms later when sliding
								// scanning is disabled.
								millis1.postDelayed(this::hideSlidingQRScanner, 500);
							}
						}, 100);
						return false;
					}
					break;
			}
			return true;
		});
		qrScannerTapps = new ArrayList<>();
		// Registers the scanner with the rear camera and geolocation turned on.
		Bundle bundle = new Bundle();
		bundle.putBoolean("INTENT_EXTRA_FRONT_CAMERA", false);
		bundle.putBoolean("INTENT_EXTRA_GEOLOCATION", true);
		registerSlidingQRScanner(bundle);
		setupChaynsSiteAnimations();
		checkReloadTapp();

		if (SlitteApp.isChaynsApp()) {
			setViewTopMargin(this);
		}

		// The bubble-scan preference is reset to false on every creation.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_SCANN", false);

        if (!SlitteApp.isChaynsApp()) {
            // Bottom tapps saved in preferences are restored, together with their style and
            // selected index, only when the list is non-null and non-empty.
            ArrayList<Tapp> bottomTapps = getBottomTappsPref();
            SetBottomTappsCall.IconStyle tappsStylePref = getTappsStylePref();
            int tappPref = getSelectedTappPref();

            if (bottomTapps != null && bottomTapps.size() > 0) {
                setBottomNavigationItems(bottomTapps, tappPref, tappsStylePref);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SlitteApp.setStatusBarColor(SlitteActivity.this, ColorManager.getINSTANCE().getTappBackground());
            }

            // In dark mode the status bar is set to light text, and otherwise to dark text.
            boolean statusbarLightColor = ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK;
            SlitteApp.setStatusBarTextColor(SlitteActivity.this, statusbarLightColor);

            Bundle bundle2 = new Bundle();
            // The site id is the two string resources joined with "-", and the external URL is
            // built from it.
            String siteId = SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2);

            bundle2.putString("INTENT_EXTRA_TITLE", null);
            bundle2.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
            bundle2.putBoolean("INTENT_LOGIN", true);
            bundle2.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
            bundle2.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
            bundle2.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
            bundle2.putString("INTENT_SITEID", siteId);
            bundle2.putString("INTENT_EXTRA_URL_EXTERN", "https://chayns.net/" + siteId);

            // onCreate already runs on the UI thread, so runOnUiThread runs this at once; it
            // pushes the fragment container below the status bar.
            this.runOnUiThread(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                layoutParams.topMargin = SlitteApp.getStatusBarHeight();
                rlFragmentContainer.setLayoutParams(layoutParams);
            });

            // Opens the site view with no title, no push notification, login enabled, no in or out
            // animation, and a forced location selection.
            createChaynsSiteView(bundle2);
        }
	}

	/**
	 * Returns the orientation that onCreate read from the display rotation when the activity was
	 * created.
	 */
	public boolean isLandscape() {
		return isLandscape;
	}
}
