package com.Renrivo.android.slitte;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.ICallback;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ScreenBlinkManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QrBubbleService;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renrivo.utilities.logger.Log;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Main activity for the app. Wires navigation, the bottom tapps bar, the web content and the QR
 * scanner, and keeps the bindings to the BLE and QR bubble services together with the callbacks
 * that report back to the web layer.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener, SensorEventListener {
	private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
	private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";
	static final String TAG = SlitteActivity.class.getName();
	private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
	public static final int BUBBLE_QR_SCANNER_INTENT_CODE = 2085;
	public static final int INPUT_FILE_REQUEST_CODE = 16;
	public static final int INTENT_BLUETOOTH_ACTIVATED = 15;
	public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
	/**
	 * A static flag, so it is shared across activity instances and survives recreation within the
	 * same process.
	 */
	private static boolean shouldFinishOnNextDuplicateCreate = false;
	public static String BOTTOM_TAPPS = "BOTTOM_TAPPS";
	public static String BOTTOM_TAPPS_LIST = "BOTTOM_TAPPS_LIST";
	public static String BOTTOM_TAPPS_STYLE = "BOTTOM_TAPPS_STYLE";
	public static String BOTTOM_SELECTED_TAPP = "BOTTOM_SELECTED_TAPP";
	private static Handler loadingHandler;
	private static Handler UIHandler;
	/**
	 * Static and therefore shared by all instances. Defaults to 0 until it is set.
	 */
	public static int firstTappId;
	public ListView tabsListView;
	public OnSelectTapEvent m_outStandingTappSelectEvent;
	public boolean m_activityPaused;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mGravitySensor;
	private float initialCoverMotionX;
	private float initialCoverMotionY;
	private float currentGyroX;
	private float currentGyroY;
	private int orientationListenerSamplingRate;
	private int pushTabId;
	private String siteId, pushUrl, pushUrlParam;
	private boolean withTitleImage;
	private boolean isFirstYValue;
	private boolean topReached;
	private boolean noPushNotification;
	private DrawerLayout m_DrawerLayout;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
	private boolean mNoInternetConnectionClosed;
	private boolean mUpdateClosed;
	public Handler m_handler = null;
	private ActionBarDrawerToggle m_DrawerToggle;
	private ValueCallback<Uri> m_uploadMessage = null;
	private Uri m_uploadImageUri = null;
	private ArrayList<String> m_Permissions;
	public final static String INTENT_ACTION_RELOAD_TAPP = "INTENT_ACTION_RELOAD_TAPP";
	private static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 1001;
	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
	public final static String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
	public final static String INTENT_ACTION_DYNAMICLINK_PROTOCOL = "INTENT_ACTION_DYNAMICLINK_PROTOCOL";
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;
	public static final String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
	public static final String BUNDLE_FORCE_SELECT_LOCATION = "BUNDLE_FORCE_SELECT_LOCATION";
	public static final String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
	public static final String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";
	public static final String BUNDLE_STICKY_LOCATION = "BUNDLE_STICKY_LOCATION";
	public BaseNavigationManager m_navigationManager = null;
	public BluetoothGattCharacteristic bleCharacteristic;
	public int bleConnectionStatus;
	public BluetoothDevice bleDevice;
	AutostartBleServerService bleServerService;
	public Callback<Object> bleServerCallback;
	public Callback<Object> connectWifiBleCallback;
	public Callback<Object> scanWifiCallback;
	public Callback<Integer> scanBleCallback;
	boolean mBounded;
	private boolean bleServiceBounded;
	private BleServerService mBluetoothLeService;
	public boolean checkTutorial;
	public Callback<Object> intercomActivityCallback;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			bleServiceBounded = true;
			// The cast assumes the binder comes from BleServerService running in this process.
			// Binding any other service through this connection throws ClassCastException.
			mBluetoothLeService = ((BleServerService.LocalBinder) iBinder).getService();
			// A failed initialize only logs a warning. The binding stays marked as bound and the
			// service reference is kept, so later callers cannot rely on a non-null
			// mBluetoothLeService meaning Bluetooth is usable.
			if (!mBluetoothLeService.initialize(SlitteActivity.this, bleServerCallback)) {
				Log.w("BleScanService", "Unable to initialize Bluetooth");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared when the service process dies unexpectedly. Code that uses
			// mBluetoothLeService has to check for null, because there is no reconnect here.
			mBluetoothLeService = null;
			bleServiceBounded = false;
		}
	};
	private boolean m_permissionLocationDialogShowing;
	public NLevelAdapter nListViewAdapter = null;
	private boolean forceSelectLocation;
	private boolean openScannerWithShortcut;
	private String externalUrl;
	private String geoLocationString;
	private GeolocationPermissions.Callback geoLocationCallback;
	private boolean differentLocation;
	private boolean leftMenuShown;
	public boolean showLocationOutAnimation;
	private String additionParam;
	private int currentSelectedBottomTabPos;


	/**
	 * A static reference to the activity. Whatever assigns it keeps the activity reachable beyond
	 * its lifecycle until it is cleared.
	 */
	private static SlitteActivity Instance;

	private int previousTabId;
	private int defaultGroupId;
	private final ServiceConnection mQrHeadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			mQrServiceBounded = true;
			QrBubbleService.LocalBinder mLocalBinder = (QrBubbleService.LocalBinder) iBinder;
			qrBubbleService = mLocalBinder.getServerInstance();
			// Every successful bind sets the gyro bubble-scan preference to true. That overrides
			// any false value stored before, so a user choice made elsewhere is reset whenever the
			// bubble service connects.
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", true);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// onServiceDisconnected only runs when the service is lost, not on a normal unbind.
			// After an explicit unbind, qrBubbleService may still hold the old instance unless it
			// is cleared there.
			qrBubbleService = null;
			mQrServiceBounded = false;
		}
	};
	private boolean isSlidingQRScannerRegistered;
	private boolean mQrServiceBounded;
	private View fakeHandle;
	private LinearLayout fakeHandleContainer;
	private QrBubbleService qrBubbleService;
	private String SMART_CLIENT_URL;
	private String _colorMode;
	private ArrayList<TabGroup> alAllTabs;
	Animation anim_2;
	private BottomNavigationView bottomNavigationView;
	private ArrayList<Tab> bottomTabs;
	private ImageView centerIcon;
	private Bitmap centerIconDrawable;
	private Animation chaynsErrorFadeOut;
	private Bundle chaynsSiteBundle;
	private ColorManager.MODE chaynsSiteColorMode;
	private String chaynsSiteMainColor;
	public boolean chaynsSiteViewCreated;
	private Animation chaynsSiteViewInAnimation;
	private ArrayList<Tab> currentBottomTabs;
	private MenuItem currentItem;
	CustomBottomNavigationView customBottomNavigationView;
	private RelativeLayout drawerBackground;
	private View footer;
	private Map<String, String> headers;
	private LayoutInflater inflater;
	public boolean isAnimating;
	private boolean isShowSlidingQRScanner;
	private boolean isShowSlidingQRScannerGyro;
	private ImageView ivChaynsLogo;
	private Bundle lastBundle;
	private Animation lastSiteAnimation;
	private ArrayList<Integer> lastTapps;
	private boolean liveOrientationInfo;
	private LinearLayout llDrawView;
	private boolean login;
	private String mCameraPhotoPath;
	public ValueCallback<Uri[]> mFilePathCallback;
	private View mMapCover;
	private boolean m_tappsChanged;
	private MoreBottomTabs moreBottomTabs;
	private Callback<OrientationListenerCall.OrientationInfo> orientationListenerCallback;
	private Callback<PageChangeListenerCall.PageChangeListenerResponse> pageChangeListenerCallback;
	private ArrayList<Integer> pageListenerTypes;
	private ProgressBar pbChaynsWebview;
	private CircleImageView profileImage;
	private ArrayList<Integer> qrScannerTapps;
	private RelativeLayout rlBottomNavigationView;
	private RelativeLayout rlBottomNavigationViewContainer;
	public RelativeLayout rlChaynsContent;
	private RelativeLayout rlFragmentContainer;
	private RelativeLayout rlHeaderContainer;
	private View rlHeaderContainerBorder;
	public RelativeLayout rlMainContent;
	public RelativeLayout rlMenuContent;
	private ContentObserver rotationObserver;
	private ImageView screenshot;
	private SensorEventListener sensorEventListener;
	private ImageView shadowBackground;
	SlidingUpPanelLayout slidingQRScannerLayout;
	private String smartClientTappUrl;
	private TextView tvHeader;
	private View vSnackbarContainer;
	private View vTouchDrag;
	private ICallback writeStoragePermissionCallback;
	private boolean processIntentAsync = false;
	private ColorManager.MODE locationColorMode = ColorManager.MODE.LIGHT;
	private boolean isLandscape = false;
	private boolean isNewConfig = false;
	private int oldActivityHeight = 0;
	/**
	 * Label padding values, in the units the code that uses them applies.
	 */
	private final int rightLabelPadding = 10;
	private final int leftLabelPadding = 10;
	private Bundle createChaynsSiteOnNextResumeBundle = null;
	/**
	 * Created on field init, so it binds to the Looper of the thread that constructs the activity,
	 * which is the main thread.
	 */
	private Handler keyboardHandler = new Handler();
	/**
	 * Weak references, so that fragments tracked here can still be garbage collected. Entries may
	 * turn null and must be checked.
	 */
	private List<WeakReference<NewURLFragment>> fragList = new ArrayList<>();
	/**
	 * This client is separate from any shared client and is used for the site design request.
	 */
	private OkHttpClient mOkChaynsSiteDesignClient = new OkHttpClient();
	private SetBottomTappsCall.IconStyle defaultIconStyle = SetBottomTappsCall.IconStyle.SOLID;
	private String lastTappParams = "";
	private ScreenBlinkManager screenBlinkManager = null;
	private boolean isFirstImageShown = true;
	private boolean isFirstLogoShown = true;
	private boolean wasMultiWindow = false;
	ValueAnimator headerAnimation = null;
	ValueAnimator headerBorderAnimation = null;
	boolean restartHeaderAnimation = false;
	private boolean isScreenSmall = false;
	private boolean isKeyboardOpen = false;
	private int keyboardHeightInDp = 0;
	boolean animationStarted = false;
	int animTopMargin = 0;
	int animLeftMargin = 0;
	// Reads the site's design and applies its main color and color mode on the UI thread.
	private okhttp3.Callback mDesignRequestCallback = new okhttp3.Callback() {
		@Override
		public void onFailure(Call call, IOException e) {
			Log.d(TAG, e, "Design request failed");
		}

		@Override
		public void onResponse(Call call, Response response) {
			try {
				// The body is checked before the status code so that a missing body returns early
				// for every status. The body is read only for a 200 response. The Response is
				// never closed here, so for other codes its body is left unconsumed.
				if (response.body() == null) {
					Log.d(TAG, "Design response is null");
					return;
				}
				if (response.code() == 200) {
					// string() consumes the body and can only be called once per response. It also
					// runs on OkHttp's background thread, which is why the UI work below is posted
					// to runOnUiThread.
					String body = response.body().string();
					// Expects a JSON object with a "design" object. A missing "design" or "color"
					// throws JSONException, which is caught below, so the colors stay as they
					// were.
					JSONObject design = new JSONObject(body).getJSONObject("design");
					// The stored color gets a "#" prefix, so "color" is expected without one. For
					// example, "ff0000" becomes "#ff0000". The field is written from the network
					// thread but read on the UI thread.
					chaynsSiteMainColor = "#" + design.getString("color");
					runOnUiThread(() -> {
						// colorMode falls back to 0 when it is absent or not an int. It is passed
						// on as text, so a colorMode of 1 arrives as "1".
						setBackgroundColor(String.valueOf(design.optInt("colorMode", 0)));
						// Runs after setBackgroundColor, so the location colors use the mode that
						// was just set and the main color stored above.
						setChaynsLocationColors();
					});
				}
			} catch (Exception e) {
				// Any parse or UI-posting error is logged and swallowed, so a bad design response
				// never crashes the activity. The previous colors stay in place.
				Log.w(TAG, e, "Unhandled error while processing design response");
			}
		}
	};
	ServiceConnection mBleServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBounded = false;
			bleServerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			mBounded = true;
			// As with the other connections, the cast ties this connection to
			// AutostartBleServerService's own LocalBinder.
			AutostartBleServerService.LocalBinder mLocalBinder = (AutostartBleServerService.LocalBinder) iBinder;
			bleServerService = mLocalBinder.getServerInstance();
			// The server is published right away on every (re)connect. Code that calls
			// bleServerService must handle null between a disconnect and the next connect.
			bleServerService.publishServer();
		}
	};
	/**
	 * -1 marks "no tapp"; tapp ids here are treated as non-negative.
	 */
	private int mNotSitesViewTappId = -1;
	private boolean mShowNoSitesView = false;
	private int mQrScannerBounceTappId = -1;
	/**
	 * Zero means no bounce interval is set.
	 */
	private long mQrScannerBounceInterval = 0L;
	private Long currentTimestamp = 0L;
	private OrientationListenerCall.Orientation orientation = OrientationListenerCall.Orientation.PORTRAIT;
	private OrientationListenerCall.Orientation screenOrientation = OrientationListenerCall.Orientation.PORTRAIT;

	public LinearLayout getFakeHandleContainer(){
		return this.fakeHandleContainer;
	};



}
