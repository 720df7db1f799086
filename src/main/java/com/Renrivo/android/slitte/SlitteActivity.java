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
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.squareup.otto.Subscribe;
import android.graphics.BitmapFactory;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import androidx.core.graphics.ColorUtils;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.colors.ColorManager.MODE;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import java.io.File;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEvent;
import android.webkit.URLUtil;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.calls.data.Gyroscope;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.gson.Gson;
import java.util.HashMap;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import com.google.gson.reflect.TypeToken;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Canvas;
import android.util.Base64;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.util.Arrays;
import okhttp3.Request;
import android.app.NotificationManager;
import android.nfc.NfcAdapter;
import com.Renrivo.android.slitte.data.model.IWeechUnlockException;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.IWeechAutoUnlockServiceHandler;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renrivo.utilities.logger.LogData;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import java.util.Iterator;
import kotlin.Triple;
import android.content.res.Configuration;
import android.os.AsyncTask;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.service.AudioStreamService;
import java.net.URLEncoder;
import android.speech.RecognizerIntent;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerSlidingDialog;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout.PanelState;
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.renrivo.android.utilities.ble.ride.ExternalRideManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import android.app.ActivityManager;
import android.view.Gravity;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.task.SelectTappTask;
import android.location.Location;
import android.text.format.Time;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import android.app.PendingIntent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.nfc.tech.MifareUltralight;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import java.io.FileOutputStream;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.view.Display;
import android.widget.IconTextView;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall.GetRadioInfoRetValue;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall.OrientationInfo;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent.TapEventType;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

/**
 * Main activity for the app. Wires navigation, the bottom tapps bar, the web content and the QR
 * scanner, and keeps the bindings to the BLE and QR bubble services together with the callbacks
 * that report back to the web layer.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {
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
	private String siteId;
	private String pushUrl, pushUrlParam;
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
	// File Upload
	private ValueCallback<Uri> m_uploadMessage = null;
	private Uri m_uploadImageUri = null;
	private ArrayList<String> m_Permissions;
	public final static String INTENT_ACTION_RELOAD_TAPP = "INTENT_ACTION_RELOAD_TAPP";
	private static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 1001;
	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
	public final static String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
	public final static String INTENT_ACTION_DYNAMICLINK_PROTOCOL = "INTENT_ACTION_DYNAMICLINK_PROTOCOL";
	// user mode (admin or user)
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
	private boolean isScreenSmall;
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
			// A scan queued by startBleServer before the bind finished is started here once the
			// service is available.
			if (scanBleCallback != null) {
				bleServerService.scanBLE(false, scanBleCallback);
			}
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

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		// A second instance may be created while an earlier one is alive; the earlier one is
		// finished only when the static flag was set before this create, and the flag is cleared
		// again further down, so each request applies to one duplicate create at most.
		if (SlitteActivity.Instance != null) {
            if (shouldFinishOnNextDuplicateCreate) {
                SlitteActivity.Instance.finish();
            }
        }

		m_navigationManager = BaseNavigationManager.getINSTANCE();

		SlitteApp.setActivityRotation(this);
		WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
		if (wm != null) {
			int rotation = wm.getDefaultDisplay().getRotation();
			// Orientation is taken from the display rotation rather than the screen size: 0 and
			// 180 degrees count as portrait, 90 and 270 as landscape. If the window service is
			// missing, isLandscape keeps its default of false.
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) { //start in portrait
				isLandscape = false;
			} else { //start in landscape
				isLandscape = true;
			}
		}

		// The flag is reset after the check above, so a later duplicate create does not finish
		// this instance unless the flag is set again.
		shouldFinishOnNextDuplicateCreate = false;

		LoggingManager.getINSTANCE();

		SlitteApp.setAppFromBackground(false);
		super.onCreate(savedInstanceState);

		SMART_CLIENT_URL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DISPLAY_URL",
				"https://display.example/smart-client");

		processIntentAsync = true;
		// The static instance is replaced before the cookie cleanup and sensor setup, so
		// getInstance() already returns this activity when the rotation observer below fires.
		SlitteActivity.Instance = this;

		smartClientTappUrl = SMART_CLIENT_URL;
		if (!smartClientTappUrl.endsWith("/")) {
			smartClientTappUrl = smartClientTappUrl + "/";
		}
		setActivityResultInterface(this);

		String sOldcookies = CookieManager.getInstance().getCookie(
				"https://chayns.net");
		CookieManager cookieManager = CookieManager.getInstance();
		// Every cookie set for chayns.net is expired by rewriting it with an empty value and an
		// expiry in the past. Only the part before the first "=" is kept as the name, so "a=b=c"
		// expires cookie "a". Nothing is done when the domain has no cookies.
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
			// The flush writes the expired cookies to persistent storage before ensureLogin runs.
			CookieManager.getInstance().flush();
		}
		ensureLogin();

        // Sensor registration
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The gravity sensor is registered only when auto scan is enabled, and that preference
            // defaults to true. Both sensors are looked up either way, so they can be registered
            // later.
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true)) {
                registerGravitySensor();
            }
        }

        SlitteApp.registerRotationSensor(this, rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                SlitteApp.setActivityRotation(SlitteActivity.getInstance());
            }
        });

        if (SlitteApp.isChaynsApp()) {
            if (StartLoginActivity.getInstance() != null) {
                StartLoginActivity.getInstance().finish();
            }

            // This lookup runs before setContentView, so it only finds a view already present in
            // the window at that moment.
            this.ivChaynsLogo = findViewById(R.id.chayns_logo);

            setContentView(R.layout.activity_main_chayns);

            View statusbar = findViewById(R.id.statusBarOverlay);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)statusbar.getLayoutParams();

            // An airdentify value of -1 means the preference was never set. A range of 100 is
            // requested only then, and 100 is stored only when the callback reports it enabled, so
            // the request repeats on later starts until it succeeds.
            boolean b = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", -1) == -1;

            if (b) {
                AirdentifyManager.INSTANCE.setAirdentifyRange(100, enabled -> {
                    if (enabled) {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", 100);
                    }
                });
            }

            // Any exception from ScreenBlinkManager is logged and start-up continues, leaving
            // screenBlinkManager null. Later uses must allow for that.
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

        if(savedInstanceState != null) {
            // retrieve User Mode

            int userModeInt = savedInstanceState.getInt("BUNDLE_INSTANCE_STATE_USERMODE");
            // The user mode is restored by its ordinal, so the saved int must be a valid index
            // into eUserModes. Reordering the enum changes what a saved value maps to.
            m_userMode = Globals.eUserModes.values()[userModeInt];
        }


		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true);
		m_handler = new Handler(getMainLooper());

		alAllTabs = TabManager.getINSTANCE().getTabGroups();
		SlitteApp.clearFirstStartTapps();

		m_navigationManager.getNavigationMode().ordinal();


        lastTapps = new ArrayList<Integer>();

        // Click Listener für Default Home Icon
        View.OnClickListener mClickListenetHomeIcon = v -> gotoHome();

        if (SlitteApp.isChaynsApp()) {
            if (LoginManager.getInstance().isLoggedIn()) {
                // The push data service starts only for a logged-in user who has a web token. A
                // failure to start the service is printed and ignored.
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

            // The center icon bitmap is a square whose width and height both come from
            // menu_header_user_height_normal.
            centerIconDrawable = Bitmap.createBitmap(
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    Bitmap.Config.ARGB_8888);
        }

        SettingsManager.getINSTANCE().getHeaderBarFrontColor();

		// The navigation manager needs the layout set above, because it binds to
		// rlFragmentContainer inside it.
		m_navigationManager.init(this, R.id.rlFragmentContainer, this);
		SettingsManager.getINSTANCE().getLocationName();
		vSnackbarContainer = findViewById(R.id.vSnackbarContainer);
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
            // The bottom bar is 55.5 dp converted with the system density, e.g. a density of 3.0
            // gives (int) 166.5 = 166 px.
            int bottomMenuHeight = (int) (Resources.getSystem().getDisplayMetrics().density * 55.5);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomMenuHeight);
            rlBottomNavigationView.setLayoutParams(lp);
        }

		SettingsManager.getINSTANCE().getThemeMode();
		if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
			ColorManager.MODE themeMode;
			// The dark mode test preference is read only when it exists, but the resulting
			// themeMode is never applied in this method.
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
				themeMode = ColorManager.MODE.DARK;
			} else {
				themeMode = ColorManager.MODE.LIGHT;
			}
		}


		// BroadCast Receiver Network State Changed
		this.m_networkChangeBroadCast = new com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver();
		// The receiver listens for the connectivity broadcast for as long as it stays registered.
		registerReceiver(this.m_networkChangeBroadCast, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

        // Version Control
        versionCheck();

        if (m_userMode != Globals.eUserModes.User) {
            if (m_userMode == Globals.eUserModes.Admin) {
                toggleAdminMode(true);
            }
        }

		drawerBackground = findViewById(R.id.drawer_background);
		m_DrawerLayout = findViewById(R.id.drawer_layout);
        // In the chayns app the drawer is locked closed, so it cannot be swiped open.
        if (SlitteApp.isChaynsApp() && m_DrawerLayout != null) m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		tabsListView = (ListView) findViewById(R.id.tabs_listview);
		inflater = LayoutInflater.from(this);
        // Tabs are loaded before the bottom navigation is set up and the footer is updated,
        // because both of those steps use the tab list.
        loadTabs(true);
		setupBottomNavigationView();

        if (SlitteApp.isChaynsApp()){
            setBottomNavigationItemsV2();
        }
        updateFooter();

		tabsListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		tabsListView.setSelector(new ColorDrawable(Color.parseColor("#555555")));

		TaskExecutor.executeAsynchronous(() -> SubTappManager.getINSTANCE().checkSubTapps(true));

		BeaconHandler.getInstance().start(this);

		// These static handlers are replaced on every create and always point at the latest
		// instance's main thread.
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

		Intent intent = getIntent();

		if (intent != null) {
			body = getIntent().getAction();
			Uri intentData = getIntent().getData();

			if (intentData != null) {
				scheme = intentData.getAuthority();
			}
		}

		// A start from a notification or from a "selectlocation" routing link skips the alpha
		// fade-in. A null action or data counts as neither.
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
			// While the scanner panel is collapsed or NONINFOCENTER, touches pass through the
			// cover to the views beneath it.
			if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.NONINFOCENTER)
				return false;

			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			float diffX = x - initialCoverMotionX;
			float diffY = y - initialCoverMotionY;

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					initialCoverMotionX = x;
					initialCoverMotionY = y;
					break;
				case MotionEvent.ACTION_CANCEL:
					// The release comes through as ACTION_CANCEL here. Movement under 10 px on
					// both axes counts as a tap: the keyboard is hidden, and after 100 ms the
					// panel collapses unless it is already collapsed. If sliding scanning is
					// disabled, the scanner is also hidden 500 ms later.
					if (Math.abs(diffX) < 10 && Math.abs(diffY) < 10) {
						InputMethodManager inputManager = (InputMethodManager) v.getContext()
								.getSystemService(INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

						Handler millis = new Handler();
						millis.postDelayed(() -> {
							if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.NONINFOCENTER)
								return;

							slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

							if (!SlitteApp.isEnableSlidingQrScanner()) {
								Handler millis1 = new Handler();
								millis1.postDelayed(this::hideSlidingQRScanner, 500);
							}
						}, 100);
						return false;
					}
					break;
			}
			// Every other touch on the open cover is consumed so it does not reach the content
			// below.
			return true;
		});
		qrScannerTapps = new ArrayList<>();
		Bundle bundle = new Bundle();
		bundle.putBoolean("INTENT_EXTRA_FRONT_CAMERA", false);
		bundle.putBoolean("INTENT_EXTRA_GEOLOCATION", true);
		registerSlidingQRScanner(bundle);
		setupChaynsSiteAnimations();
		checkReloadTapp();

		if (SlitteApp.isChaynsApp()) {
			setViewTopMargin(this);
		}

		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_SCANN", false);

        if (!SlitteApp.isChaynsApp()) {
            ArrayList<Tapp> bottomTapps = getBottomTappsPref();
            SetBottomTappsCall.IconStyle tappsStylePref = getTappsStylePref();
            int tappPref = getSelectedTappPref();

            // Stored bottom tapps are restored only when the list is non-empty.
            if (bottomTapps != null && bottomTapps.size() > 0) {
                setBottomNavigationItems(bottomTapps, tappPref, tappsStylePref);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SlitteApp.setStatusBarColor(SlitteActivity.this, ColorManager.getINSTANCE().getTappBackground());
            }

            boolean statusbarLightColor = ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK;
            SlitteApp.setStatusBarTextColor(SlitteActivity.this, statusbarLightColor);

            Bundle bundle2 = new Bundle();
            // The site id is joined from two string resources with a dash, e.g. "12345" and
            // "67890" give "12345-67890". The same id forms the external chayns.net URL.
            String siteId = SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2);

            bundle2.putString("INTENT_EXTRA_TITLE", null);
            bundle2.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
            bundle2.putBoolean("INTENT_LOGIN", true);
            bundle2.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
            bundle2.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
            bundle2.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
            bundle2.putString("INTENT_SITEID", siteId);
            bundle2.putString("INTENT_EXTRA_URL_EXTERN", "https://chayns.net/" + siteId);

            this.runOnUiThread(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                // The fragment container is moved below the status bar by setting its top margin
                // to the status bar height.
                layoutParams.topMargin = SlitteApp.getStatusBarHeight();
                rlFragmentContainer.setLayoutParams(layoutParams);
            });

            createChaynsSiteView(bundle2);
        }
	}

	public boolean isLandscape() {
		return isLandscape;
	}

    /**
     * This reads the navigation manager, not the chaynsSiteViewCreated field that the setter
     * writes.
     */
    public boolean isChaynsSiteViewCreated() {
        return m_navigationManager.isChaynsLocationFragmentCreated();

    }
    public void setChaynsSiteViewCreated(boolean chaynsSiteViewCreated) {
        this.chaynsSiteViewCreated = chaynsSiteViewCreated;
    }

    final void setDragView(){
        int drawWidth = 0;
        int drawHeight = 0;
        int QrwidthTabletPx = (int) getResources().getDimension(R.dimen.qrscanner_width_tablet);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = 0;
        int height = 0;
        // Width and height are normalized so that height is the short side in landscape and the
        // long side in portrait, whatever order getSize reports.
        if(isLandscape || size.x > size.y) {
            height = Math.min(size.y,size.x);
            width = Math.max(size.x,size.y);
        } else {
            width = Math.min(size.y,size.x);
            height = Math.max(size.x,size.y);
        }

        if(SlitteApp.isTablet() || isLandscape || size.x > size.y || width > QrwidthTabletPx) {
            // In tablet or landscape layout the panel is a square sized to three quarters of the
            // height and capped at qrscanner_width_tablet. For example, a height of 1080 gives
            // 810, which the cap may then lower.
            drawHeight = (int) ((height/4.0f) * 3.0f);
            if(drawHeight > QrwidthTabletPx || width > QrwidthTabletPx) {
                drawHeight = Math.min(QrwidthTabletPx, drawHeight);
                drawWidth = drawHeight;
            } else {
                drawWidth = drawHeight;
            }
        } else {
            // On a portrait phone the panel uses the full width and half of the long side.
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
        // The drag handle is 30 dp tall with a 40 dp top margin, converted to px with the system
        // density.
        lp.height = (int) (30* displayMetrics.density);
        lp.topMargin = (int) (40* displayMetrics.density);

        RelativeLayout.LayoutParams lpQrContent = (RelativeLayout.LayoutParams) findViewById(R.id.qrscanner_content).getLayoutParams();
        lpQrContent.width = drawWidth;

        SlidingUpPanelLayout.LayoutParams layoutPanelLayoutParams = new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawHeight);
        llDrawView.setLayoutParams(layoutPanelLayoutParams);
    }

    public View getFakeHandle() {
        return this.fakeHandle;
    }

    private void animateMainLayoutAlpha()
    {
        runOnUI(() -> {
            if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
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
                // The check runs on every frame below 0.9, but animationStarted limits the delayed
                // icon animation to one launch.
                if (value < 0.9f) {
                    if (!animationStarted) {
                        animationStarted = true;
                        new android.os.Handler().postDelayed(() -> {
                            if (customBottomNavigationView != null && customBottomNavigationView.getMenuItemAt(0) != null) {
                                Drawable drawable = customBottomNavigationView.getMenuItemAt(0).getIcon();
                                // The first menu item's icon is swapped for a single-loop APNG.
                                // The original drawable is captured beforehand so it can be
                                // restored when the animation ends.
                                AssetStreamLoader assetStreamLoader = new AssetStreamLoader(this, "once_white.png");
                                APNGDrawable apngDrawable = new APNGDrawable(assetStreamLoader);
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
            // The fade-in starts 1 s after being posted. The icon animation then fires 2 s after
            // the first frame below 0.9.
            new Handler().postDelayed(valueAnimator::start, 1000);
        });
    }

    /**
     * Binds the QR bubble service, or, if it is already bound, shows the existing bubble. From API
     * 23 the overlay permission is needed first, so the settings screen is opened with request
     * code CODE_DRAW_OVER_OTHER_APP_PERMISSION and nothing is bound in that case.
     */
    public void initializeQrHeadView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
            } else {
                if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
                    if (!mQrServiceBounded) {
                        // The camera is started and then stopped 500 ms later, just before the
                        // service is bound.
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
     * The flag is cleared only when unbinding succeeds. If unbindService throws, the activity
     * still counts as bound.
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

    private void setupBottomNavigationView()
    {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setElevation(3);

        bottomNavigationView.setOnNavigationItemReselectedListener(item -> {
            Log.v("flow", "onNavigationItemReselected -> " + item.getTitle());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if(SlitteApp.isChaynsApp()) {
                    SlitteApp.setStatusBarColor(SlitteActivity.this, SlitteApp.getChaynsAppStatusbarColor());
                } else {
                    SlitteApp.setStatusBarColor(SlitteActivity.this, ColorManager.getINSTANCE().getTappBackground());
                }

                // The first operand requires isChaynsApp, so the inner !isChaynsApp() branch can
                // never add anything. Dark text therefore only applies to the chayns app.
                boolean colorModeDark = SlitteApp.isChaynsApp() && (SlitteApp.isDarkModeOn(SlitteActivity.this) || getLocationColorMode() == ColorManager.MODE.DARK || (!SlitteApp.isChaynsApp() && ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK));
                SlitteApp.setStatusBarTextColor(SlitteActivity.this, colorModeDark);
            }

            MenuItem startPageItem = bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());
            Tab tab = null;
            if (item.getTitleCondensed() != null) {
                // titleCondensed holds the numeric tab id. A non-numeric value would throw
                // NumberFormatException.
                tab = getBottomTabById(Integer.parseInt(item.getTitleCondensed().toString()));
            }
            if (tab == null) {
                return;
            }

            // Reselecting a tab reloads the tapp only when the current tapp id matches a menu
            // item.
            if (startPageItem != null) {
                forceReloadTapp();
            }
        });

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {

            int buttonPosition = getMenuItemPosition(item);
            Menu menu = bottomNavigationView.getMenu();
            MenuItem startPageItem = menu.findItem(TabManager.getINSTANCE().getCurrentTappId());
            hideMoreTabsView();
            menu.setGroupCheckable(0, true, true);
            adjustBottomTabsPadding();
            Tab tab = null;
            int headerId = 0;
            if (item.getTitleCondensed() != null) {
                headerId = Integer.parseInt(item.getTitleCondensed().toString());
                // The tab is looked up by menu position, while headerId comes from titleCondensed.
                // Both are expected to refer to the same tab.
                if (buttonPosition < bottomTabs.size() && buttonPosition > -1) {
                    tab = bottomTabs.get(buttonPosition);
                }
            }

            // Item id 5 never becomes the selection itself. Its checked state follows
            // leftMenuShown, and otherwise the check goes back to the current tapp's item.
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
            if (WebDialog.getInstance().isWebDialogIsShown()) {
                // An open web dialog is shown again if it belongs to the selected tapp and hidden
                // otherwise.
                if (WebDialog.getInstance().getCurrentTappId() != headerId) {
                    WebDialog.getInstance().hideShowWebDialog(false);
                } else {
                    WebDialog.getInstance().hideShowWebDialog(true);
                }
            }
            // Returning false stops the view from changing the checked state itself, since it was
            // already set by hand above.
            return false;
        });

        handleScreenShotIntent(getIntent());
    }

    private void ensureLogin() {
        // Login is only enforced when the settings require it and nobody is logged in. Only the
        // chayns path finishes this activity.
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
            Activity instance = SlitteActivity.getInstance();
            if(!SlitteApp.isChaynsApp()) {
                Intent nextActivityIntent = new Intent(instance, ForceLoginActivity.class);
                instance.startActivity(nextActivityIntent);
            } else {
                Intent nextActivityIntent = new Intent(instance, StartLoginActivity.class);
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // setFlags replaces the REORDER_TO_FRONT flag added on the line above, so only
                // NEW_TASK remains.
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

    @Subscribe
    public void onKeyboardShown(OnShowKeyboardEvent event)
    {
        if (event == null) {
            return;
        }

        // A value of 0 or less keeps the last known keyboard height instead of replacing it. Only
        // the closing branch resets it to 0.
        if (event.getValue() > 0) {
            keyboardHeightInDp = (int) (event.getValue() / (getResources().getDisplayMetrics().density));
        }

        // Only a real change of state is acted on. A repeated "showing" or "hidden" event with the
        // same state does nothing.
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
     * If fromKeyboardEvent is true, newHeight is ignored and measured from the content view in dp.
     * The method returns early while that view has not been laid out yet (height 0).
     */
    private void handleScreenSizeChanged(boolean fromKeyboardEvent, int newHeight)
    {
        if (fromKeyboardEvent) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null && contentView.getHeight() > 0) {
                // Heights are compared in dp. For example, a 1920 px content view at density 3.0
                // gives 640 dp, and a 72 px status bar then brings it down to 616 dp.
                int decorHeight = (int) (contentView.getHeight() / (getResources().getDisplayMetrics().density));
                if (SlitteApp.getStatusBarHeight() > 0) {
                    decorHeight = decorHeight - (int) (SlitteApp.getStatusBarHeight() / (getResources().getDisplayMetrics().density));
                }
                newHeight = decorHeight;
            } else {
                return;
            }
        }

        if (isKeyboardOpen) {
            // keyboardHeightInDp is already in dp, so it can be subtracted straight from the dp
            // height. While the keyboard is hidden it is reset to 0.
            newHeight -= keyboardHeightInDp;
        }

        // Skip the update when there is no usable height, or when the height has not changed since
        // the last call. This keeps setHeaderVisibility from running again for repeated keyboard
        // events.
        if (newHeight <= 0 || oldActivityHeight == newHeight) {
            return;
        }

        boolean changedMode = false;

        // The small-mode threshold depends on whether the keyboard is open, so the same height can
        // count as small in one state and not in the other.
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

        // The header is only resized when the mode flips. oldActivityHeight is still updated on
        // every accepted height.
        if (changedMode) {
            setHeaderVisibility();
            if (m_navigationManager != null && m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                ((NewURLFragment) m_navigationManager.getCurrentFragment()).resizeHeaderFragment(isScreenSmall);
            }
        }
        oldActivityHeight = newHeight;
    }
    public CustomBottomNavigationView getCustomBottomNavigationView(){
        return this.customBottomNavigationView;
    }

    private void checkReloadTapp()
    {
        // This runs only when the intent asks for a reload. The current web view is reloaded and
        // resumed, and the tab selection is restored to the current tapp.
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

            setSelectedTabItem(headerId);
        }
    }

    private void setFirstImage(){

        try{
            RelativeLayout rlBackground = findViewById(R.id.backgroundContainer);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rlBackground.getLayoutParams();
            // A negative bottom margin lets the background extend under the navigation bar. A
            // failure here is only logged.
            int margin = -1 *SlitteApp.getNavigationBarHeight();
            params.bottomMargin = margin;
            rlBackground.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG, "set margin for first Image failed");
        }
    }

    public void hideFirstImage()
    {
        // This returns early when the first image is no longer shown, so the fade runs at most
        // once. The flag is cleared on the UI thread once the fade starts.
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
                // The view is set to GONE only after the 150 ms fade, so it stops covering the
                // content once it is invisible.
                rlTempBackground.setVisibility(View.GONE);
            }
        });

        runOnUI(() -> {
            rlTempBackground.startAnimation(fadeAnimation);
            isFirstImageShown = false;
        });
    }


    private void setupSlidingQrScannerLayout() {
        slidingQRScannerLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // When the sliding scanner is disabled the panel is hidden rather than collapsed.
        // setDragView hides the fake handle to match.
        if(SlitteApp.isEnableSlidingQrScanner()) {
            slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        slidingQRScannerLayout.setTouchEnabled(true);
        slidingQRScannerLayout.getQrScannerDialog();
    }

    public void onLocationAnimationInStart() {
        if (m_navigationManager.getChaynsLocationFragment() != null && !m_navigationManager.getChaynsLocationFragment().isStickyLocation()) {
            centerIcon = m_navigationManager.getChaynsLocationFragment().getCenterIcon();
            if(centerIcon != null) {
                centerIcon.setVisibility(View.VISIBLE);
            }
        }
        getChaynsViewIcon(siteId);
        chaynsSiteViewCreated = true;
        // After 10 s the center icon and progress bar are hidden whether or not loading has
        // finished.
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

    public void onLocationAnimationOutStart() {
        chaynsSiteViewCreated = false;
    }

    @Override
    public BaseNavigationManager getNavigationManager()
    {
        return m_navigationManager;
    }

	@Override
	public void onLocationAnimationInEnd()
	{
		runOnUiThread(() -> {
			hideWaitCursor();
			boolean d3 = false;
			if(SlitteApp.isChaynsApp())
			{
				((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.bnv_inactive_bgcolor));
				clearBottomViewSelection();
			}
			boolean isSticky = false;
			if (m_navigationManager.getCurrentFragment() instanceof ChaynsLocationFragment)
			{
				// For the tapp whose id matches david3_tappid, the color mode comes from the
				// location mode or the system dark setting rather than from the fragment.
				d3 = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).getFragmentTappId() == getResources().getInteger(R.integer.david3_tappid);
				if (d3)
				{
					if (locationColorMode == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(SlitteActivity.getInstance()))
					{
						chaynsSiteColorMode = ColorManager.MODE.DARK;
					} else
					{
						chaynsSiteColorMode = ColorManager.MODE.LIGHT;
					}

				} else
				{
					chaynsSiteColorMode = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).getColorMode();
				}
				chaynsSiteMainColor = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).getMainColor();
				isSticky = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).isStickyLocation();
			}
			// A sticky location leaves the bottom navigation selection untouched.
			if (customBottomNavigationView != null && !isSticky)
			{
				if (customBottomNavigationView.getCurrentTabIndex() != 0)
				{
					customBottomNavigationView.selectTapp(firstTappId);
				}
				String create_new_site_siteid = getResources().getString(R.string.create_site_siteid);
				// -602 is selected only for the create-site site id, and only when the more-tabs
				// list does not already hold a tab with that id; otherwise the selection is
				// cleared.
				if (siteId != null && siteId.equalsIgnoreCase(create_new_site_siteid) && moreBottomTabs.findTab(-602) == null)
				{
					customBottomNavigationView.selectTapp(-602);
				} else
				{
					customBottomNavigationView.clearSelection();
				}
			}
			// The status bar color is changed only from API 23 on, and only once both the color
			// mode and the main color are known.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && chaynsSiteColorMode != null && chaynsSiteMainColor != null)
			{
				int backgroundColor = getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor);

				if(!SlitteApp.isChaynsApp())
				{
					backgroundColor = ColorManager.getINSTANCE().getTappBackground();
				}
				ColorUtils.setAlphaComponent(backgroundColor, 100);
				if (d3)
				{
					// For the david3 tapp the activity's own status bar color is used instead of
					// the site background.
					setStatusBarColor();
				} else
				{
					SlitteApp.setStatusBarColor(SlitteActivity.getInstance(), backgroundColor);
				}
			}
			// Outside the chayns app the global ColorManager mode decides the status bar text
			// color, overriding the site mode.
			if(!SlitteApp.isChaynsApp())
			{
				chaynsSiteColorMode = ColorManager.getINSTANCE().getMode();
			}
			// White status bar text is used only for DARK; a null mode gives dark text.
			boolean useWhiteStatusTextColor = chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK;
			SlitteApp.setStatusBarTextColor(SlitteActivity.getInstance(), useWhiteStatusTextColor);
			// The QR scanner slider is checked half a second later on this thread's looper, after
			// the location view has settled.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (SlitteActivity.this.slidingQRScannerLayout != null)
					{
						SlitteActivity.this.slidingQRScannerLayout.checkSliderOffset();
						if (SlitteActivity.this.slidingQRScannerLayout.getQrScannerDialog() != null)
						{
							SlitteActivity.this.slidingQRScannerLayout.getQrScannerDialog().resizeDragView(false);
						}
					}
				}
			}, 500);
			m_navigationManager.setShowLocation(true);
			// The info center is hidden only while the location fragment's view is actually
			// visible.
			if(m_navigationManager != null && m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getView() != null && m_navigationManager.getChaynsLocationFragment().getView().getVisibility() == View.VISIBLE)
			{
				m_navigationManager.hideInfoCenterFragment();
			}
		});
	}

	@Override
	public void onLocationAnimationOutEnd(boolean clearTerminals)
	{
		setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());
		if(rlChaynsContent != null){
			// Posting to rlChaynsContent defers the cleanup until that view has been processed,
			// after the out-animation.
			rlChaynsContent.post(() -> runOnUiThread(() -> {
				// The site id is cleared on every exit, whether or not a location was shown.
				siteId = null;
				if (m_navigationManager.isShowLocation())
				{
					if (centerIcon != null)
					{
						centerIcon.setImageDrawable(null);
					}
					externalUrl = null;
					if (centerIcon != null)
					{
						centerIcon.setImageDrawable(null);
					}
					// Leaving a shown location also stops the BLE server.
					startBleServer(false, null, scanBleCallback);

					if (customBottomNavigationView != null)
					{
						customBottomNavigationView.refreshSelection();
					}
				}
				if (customBottomNavigationView != null)
				{
					// The first tapp is selected by index 0; any other current tapp is selected by
					// its id.
					if (TabManager.getINSTANCE().getCurrentTappId() != firstTappId)
					{
						customBottomNavigationView.selectTapp(TabManager.getINSTANCE().getCurrentTappId());
					} else
					{
						customBottomNavigationView.setSelectionIndex(0);
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// The app status bar color is restored only when no location fragment remains.
					if (m_navigationManager.getChaynsLocationFragment() == null)
					{
						SlitteApp.setStatusBarColor(this, SlitteApp.getChaynsAppStatusbarColor());
					}
				}
				// The drag view is resized back only in the chayns app, where the QR scanner panel
				// exists.
				if(SlitteApp.isChaynsApp()) {
					if ((slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null)) {
						slidingQRScannerLayout.getQrScannerDialog().resizeDragView(true);
					}
				}
			}));
		}
		// Resumes the web view that was paused when the site in-animation started.
		if(m_navigationManager != null){
			Fragment currentFragment = m_navigationManager.getCurrentFragment();
			if(currentFragment instanceof NewURLFragment){
				if (((NewURLFragment) currentFragment).getWebView() != null){
					((NewURLFragment) currentFragment).getWebView().onResume();
				}
			}
		}

	}

	private void setupChaynsSiteAnimations()
	{
		chaynsSiteViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up);
		chaynsSiteViewInAnimation.setInterpolator(new DecelerateInterpolator());
		chaynsSiteViewInAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// The web view under the site overlay is paused while the site is shown, and is
				// resumed in onLocationAnimationOutEnd.
				if(m_navigationManager != null){
					Fragment currentFragment = m_navigationManager.getCurrentFragment();
					if(currentFragment != null && currentFragment instanceof NewURLFragment){
						if (((NewURLFragment) currentFragment).getWebView() != null){
							((NewURLFragment) currentFragment).getWebView().onPause();
						}
					}
				}
				chaynsSiteViewCreated = true;
				Handler handler = new Handler();
				// The center icon is hidden ten seconds after the in-animation starts.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUiThread(() -> centerIcon.setVisibility(View.GONE));
					}
				}, 10000);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The same status bar and navigation update as onLocationAnimationInEnd runs here
				// once the scale-up animation finishes.
				rlChaynsContent.post(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								if (customBottomNavigationView != null)
								{
									customBottomNavigationView.clearSelection();
								}
								if (SlitteApp.isChaynsApp())
								{
									((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.bnv_inactive_bgcolor));
									clearBottomViewSelection();
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && chaynsSiteColorMode != null && chaynsSiteMainColor != null)
								{
									int backgroundColor = getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor);

									if(!SlitteApp.isChaynsApp())
									{
										backgroundColor = ColorManager.getINSTANCE().getTappBackground();
									}
									ColorUtils.setAlphaComponent(backgroundColor, 100);
									SlitteApp.setStatusBarColor(SlitteActivity.getInstance(), backgroundColor);
								}
								if(!SlitteApp.isChaynsApp())
								{
									chaynsSiteColorMode = ColorManager.getINSTANCE().getMode();
								}
								boolean useWhiteStatusTextColor = chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK;
								SlitteApp.setStatusBarTextColor(SlitteActivity.getInstance(), useWhiteStatusTextColor);
								new Handler().postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if (SlitteActivity.this.slidingQRScannerLayout != null)
										{
											SlitteActivity.this.slidingQRScannerLayout.checkSliderOffset();
										}
									}
								}, 500);
							}
						});
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
	}

	private void startSiteAnimation(View view, Animation animation)
	{
		// A null view or animation does nothing, and the screenshot intent is then not handled
		// either.
		if (view == null || animation == null)
		{
			return;
		}
		// The same animation object still running is not restarted, so repeated calls do not reset
		// it mid-play. A different animation, or one that has ended, starts again.
		if(lastSiteAnimation != null && !lastSiteAnimation.hasEnded() && lastSiteAnimation == animation)
		{
			return;
		}else{
			lastSiteAnimation = animation;
		}
		view.startAnimation(animation);
		handleScreenShotIntent(getIntent());
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Reads the platform status_bar_height dimension; 0 is returned when the resource is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * While the keyboard is open, the bottom navigation is hidden and the fragment container
	 * margin is set to 0, so the content can use the freed space.
	 */
	private void handleKeyboardOpened() {
		if (isKeyboardOpen) {
			if (rlBottomNavigationView != null){
				rlBottomNavigationView.setVisibility(View.GONE);
				if (rlFragmentContainer != null) {
					((RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams()).bottomMargin = 0;
					rlFragmentContainer.setLayoutParams(rlFragmentContainer.getLayoutParams());
				}
			}
			if (rlBottomNavigationViewContainer != null){
				rlBottomNavigationViewContainer.setVisibility(View.GONE);
			}
			// Outside the chayns app there is no QR scanner panel to adjust, so the method stops
			// here.
			if(!SlitteApp.isChaynsApp()){
				return;
			}
			if (slidingQRScannerLayout != null) {
				((RelativeLayout.LayoutParams) slidingQRScannerLayout.getLayoutParams()).bottomMargin = 0;
				slidingQRScannerLayout.setLayoutParams(slidingQRScannerLayout.getLayoutParams());
			}
			View qrscannerContent = findViewById(R.id.qrscanner_content);
			if (qrscannerContent != null){
				qrscannerContent.setVisibility(View.GONE);
			}
			if (fakeHandleContainer != null){
				fakeHandleContainer.setVisibility(View.GONE);
			}
		} else {
			if(rlBottomNavigationView != null) {
				rlBottomNavigationView.setVisibility(View.VISIBLE);
				if (rlFragmentContainer != null) {
					// The fragment bottom margin is restored only when the sliding QR scanner is
					// enabled; otherwise it stays at 0.
					if (SlitteApp.isEnableSlidingQrScanner()) {
						((RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
						rlFragmentContainer.setLayoutParams(rlFragmentContainer.getLayoutParams());
					}
				}
			}
			if (rlBottomNavigationViewContainer != null){
				rlBottomNavigationViewContainer.setVisibility(View.VISIBLE);
			}
			if(!SlitteApp.isChaynsApp()){
				return;
			}
			if(slidingQRScannerLayout != null){
				((RelativeLayout.LayoutParams) slidingQRScannerLayout.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
				slidingQRScannerLayout.setLayoutParams(slidingQRScannerLayout.getLayoutParams());
			}
			View qrscannerContent = findViewById(R.id.qrscanner_content);
			if (qrscannerContent != null){
				qrscannerContent.setVisibility(View.VISIBLE);
			}
			if (fakeHandleContainer != null){
				fakeHandleContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideChaynsLogo() {
		// The logo stays visible while the no-sites view is shown.
		if (!getShowNoSitesView() && ivChaynsLogo != null){
			ivChaynsLogo.setVisibility(View.GONE);
		}
		// The temporary icon is hidden only the first time after the first logo was shown.
		if(isFirstLogoShown) {
			isFirstLogoShown = false;
			ImageView tempIcon = (ImageView)findViewById(R.id.tempIcon);
			if (tempIcon != null){
				tempIcon.setVisibility(View.GONE);
			}
		}
		hideFirstImage();
		// Clears the async intent flag once the start images are gone.
		processIntentAsync = false;
	}

	private static void setViewTopMargin(Activity activity) {
		activity.findViewById(android.R.id.content).getRootView();
	}

	private int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits within both requested sides keeps inSampleSize 1 and decodes
		// at full size.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private Bitmap decodeSampledBitmap(String picturePathString, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels, so the size
		// can be read before committing memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePathString, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(picturePathString, options);
	}

	@Subscribe
	public void onAppBackgroundUpdate(OnAppBackgroundUpdate onAppBackgroundUpdate){
		// The container background is reset only for events that flag a background change.
		if(onAppBackgroundUpdate.isBgChange()){
			setContainerBackground();
		}
	}

    /**
     * Sets the container background color or image and the overlay color.
     */
    private void setContainerBackground() {
        // In the chayns app, neither the container background nor the overlay is touched.
        if (!SlitteApp.isChaynsApp()) {
            int colorValue = 0;
            float opacityValue = 1;
            // get location settings from settings
            LocationSettings settings = SettingsManager.getINSTANCE().getLocationSettings();
            final ImageView ivContainerBg = (ImageView) findViewById(R.id.ivContainerBg);
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);

            if (settings != null && settings.getDesign() != null) {
                if (settings.getDesign().getBackgroundColor() != null) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, and nothing here catches it.
                    colorValue = Color.parseColor(settings.getDesign().getBackgroundColor());
                }
                opacityValue = settings.getDesign().getCanvasOpacity();
            }

            // A parsed color of 0 (fully transparent black) is treated the same as no background
            // color, so a design color of transparent black falls through to the background image.
            if (colorValue != 0) {

                final int bgColorValue = colorValue;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears any previous background image so that the plain color shows
                        // through.
                        ivContainerBg.setImageDrawable(null);
                        rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
                        rlMainContent.setBackgroundColor(bgColorValue);
                    }
                });

            } else {
                // get app background image
                File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
                if (file.exists() == true) {
                    Bitmap bitmapBg;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image dimensions without allocating pixels.
                    // Those dimensions then size the sampled decode below.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    // The bitmap is decoded on the calling thread, and only the drawable
                    // assignment is posted to the UI thread.
                    bitmapBg = decodeSampledBitmap(file.getAbsolutePath(), imageWidth, imageHeight);

                    // use image on ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // create new Drawable Image from loaded Bitmap with AppContext
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmapBg);
                            if (ivContainerBg != null) {
                                // set image
                                ivContainerBg.setImageDrawable(bd);
                            }
                        }
                    });
                }
            }

            // The overlay color is chosen from the theme mode, independently of whether the
            // container got a color or an image above. Light mode always uses the fixed light
            // gray, and dark mode uses the toolbar color.
            colorValue = SettingsManager.getINSTANCE().getThemeMode() != MODE.DARK ? Color.parseColor("#FFF9F9F9") : ColorManager.getINSTANCE().getToolbar();

            final int ovColorValue = colorValue;
            final float ovOpacityValue = opacityValue;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int colorValue;
                    // A negative canvas opacity falls back to the tapp background color instead of
                    // tinting the overlay color. Because the default is 1, a missing design still
                    // gives a fully opaque overlay.
                    if (ovOpacityValue > -1) {
                        colorValue = getColorWithAlpha(ovColorValue, ovOpacityValue);
                    } else {
                        colorValue = ColorManager.getINSTANCE().getTappBackground();
                    }
                    vContainerOverlay.setBackgroundColor(colorValue);
                }
            });
        }
    }

    public void setBottomNavigationBarColor() {
        MODE colorMode = SettingsManager.getINSTANCE().getThemeMode();
        // The test preference, when it exists, overrides the theme mode. Its stored boolean picks
        // DARK or LIGHT.
        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            colorMode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? MODE.DARK : MODE.LIGHT;
        }

        int itemBackground = 0;
        int itemColor = 0;
        int activeColor = 0;
        int inactiveColor = 0;

        // In the chayns app, both colors are white and the sliding QR scanner colors are left
        // unchanged.
        if (SlitteApp.isChaynsApp()) {
            itemColor = Color.parseColor("#ffffff");
            activeColor = Color.parseColor("#ffffff");
        } else {
            itemBackground = ColorManager.getINSTANCE().getToolbar();
            inactiveColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            if (colorMode != MODE.DARK) {
                itemBackground = Color.parseColor("#FFF9F9F9");
                inactiveColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
                itemColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
                // default colors
                activeColor = SlitteApp.isHighTextContrastEnabled() ? Color.parseColor("#000000") : Color.parseColor("#aaaaaa");
            } else {
                itemColor = ColorManager.getINSTANCE().getBodyText();
                // default colors
                activeColor = SlitteApp.isHighTextContrastEnabled() ? Color.parseColor("#ffffff") : Color.parseColor("#818181");
            }

            // set sliding layout colors
            if (slidingQRScannerLayout != null) {
                int finalItemBackground = itemBackground;
                // The callback restores the bottom bar background to the same item background
                // passed to the sliding layout.
                slidingQRScannerLayout.setSlidingColor(itemBackground, inactiveColor, locationColorMode, c -> bottomNavigationView.setBackgroundColor(finalItemBackground));
            }
        }

        // ColorStateList uses the first state set that matches. Checked items get itemColor, and
        // every other combination gets activeColor, so only the first entry really differs.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                itemColor,
                activeColor,
                activeColor,
                activeColor,
        };

        ColorStateList navList = new ColorStateList(states, colors);
        bottomNavigationView.setItemIconTintList(navList);
        bottomNavigationView.setItemTextColor(navList);
    }

    public void forceReloadTapp() {
        if (SlitteApp.isChaynsApp()) {
            Fragment fragment = m_navigationManager.getCurrentFragment();
            if (fragment instanceof NewURLFragment) {
                NewURLFragment urlFragment = (NewURLFragment) fragment;
                if (urlFragment.getWebView() != null) {
                    // This condition repeats the outer check and is always true here, so the
                    // selectTapp branch below is never reached.
                    if (SlitteApp.isChaynsApp()) {
                        urlFragment.getWebView().checkReload();
                        m_navigationManager.showFragment(fragment);
                    } else {
                        int tappId = TabManager.getINSTANCE().getCurrentTappId();
                        String url = SlitteApp.getTappURLParam(tappId);
                        urlFragment.getWebView().loadUrl("javascript:window.chayns.selectTapp({\"id\":" + tappId + "}, \"" + url + "\")");
                    }
                }
            }
        } else {
            if (m_navigationManager.getChaynsLocationFragment() != null) {
                ChaynsLocationWebView webView = m_navigationManager.getChaynsLocationFragment().getWebView();
                if (webView != null) {
                    webView.reload();
                }
            }
        }
    }

    public int getLastSelectedTappId() {
        if (m_navigationManager != null) {
            return m_navigationManager.getLastSelectedTappId();
        }
        // -500 is returned when no navigation manager exists yet.
        return -500;
    }


    /**
     * Create a new color value with an opacity value.
     *
     * @param color  base color
     * @param factor factor applied to the alpha of the base color
     * @return new color with opacity
     */
    private int getColorWithAlpha(int color, float factor) {
        // Scales the existing alpha rather than replacing it: an opaque base (alpha 255) with
        // factor 0.5 gives round(127.5) = 128. The RGB channels are kept unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Sets the status bar color.
     */
    private void setStatusBarColor() {
        // The status bar is left alone while the first image is shown.
        if (isFirstImageShown) {
            return;
        }

        if (SlitteApp.isChaynsApp()) {
            // Inside this branch isChaynsApp() is true, so the third clause is always false. Only
            // the dark mode setting or the location color mode decide.
            boolean isDarkTheme = (SlitteApp.isChaynsApp() && SlitteApp.isDarkModeOn(this)) ||
                    (getLocationColorMode() == MODE.DARK) ||
                    (!SlitteApp.isChaynsApp() && (ColorManager.getINSTANCE().getMode() == MODE.DARK));
            if (isDarkTheme) {
                SlitteApp.setStatusBarColor(this, Color.TRANSPARENT);
            } else {
                if (customBottomNavigationView != null && customBottomNavigationView.getMenuItemAt(customBottomNavigationView.getCurrentTabIndex()) != null) {
                    Tab selectTab = customBottomNavigationView.getMenuItemAt(customBottomNavigationView.getCurrentTabIndex()).getTab();
                    // The smart client tapp keeps a white status bar in light mode, and every
                    // other tab gets a transparent one.
                    if (selectTab != null && selectTab.getTappID() == getSmartClientTappId()) {
                        SlitteApp.setStatusBarColor(this, Color.WHITE);
                    } else {
                        SlitteApp.setStatusBarColor(this, Color.TRANSPARENT);
                    }
                } else {
                    SlitteApp.setStatusBarColor(this, Color.TRANSPARENT);
                }
            }
            SlitteApp.setStatusBarTextColor(this, isDarkTheme);
        } else {
            SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().getTappBackground());
            boolean isDarkTheme = (ColorManager.getINSTANCE().getMode() == MODE.DARK) ? true : false;
            SlitteApp.setStatusBarTextColor(this, isDarkTheme);
        }
        // The center icon is hidden every time the status bar color is applied.
        if (centerIcon != null) {
            centerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if the selection changes to the smart client site view.
     *
     * @param lastTappId tapp id to check against the first tapp
     * @param selTappId  selected tapp id
     */
    public void checkChaynsSiteView(int lastTappId, int selTappId) {
        // Any last tapp other than the first one closes the site view, resets the selection to the
        // first tab and recomputes the status bar.
        if (lastTappId != firstTappId) {
            showHideChaynsSiteView(false);
            if (customBottomNavigationView != null) {
                customBottomNavigationView.setSelectionIndex(0);
            }
            setStatusBarColor();
            return;
        }

        // check if smart client location is already visible
        if (selTappId == firstTappId && m_navigationManager.isShowLocation()) {
            // A second selection of the first tapp while the location is showing closes the open
            // QR scanner panel first. Only when the panel is not open does it close the site view
            // itself.
            if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.SEARCH) {
                closeSlidingQRScanner();
            } else {
                closeChaynsSiteView();
            }
            if (customBottomNavigationView != null) {
                customBottomNavigationView.setSelectionIndex(0);
            }
            return;
        }

        showHideChaynsSiteView(true);

        // The status bar color is only set once both the color mode and the main color are known.
        // The text color is still updated, defaulting to light-mode text.
        if (chaynsSiteColorMode != null && chaynsSiteMainColor != null) {
            SlitteApp.setStatusBarColor(this, getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor));
        }

        SlitteApp.setStatusBarTextColor(this, chaynsSiteColorMode != null && chaynsSiteColorMode == MODE.DARK);
    }

    /**
     * Returns a boolean if smart client web view is active.
     *
     * @return true if the location fragment has been created
     */
    public boolean isChaynsSiteView() {
        // This dereferences m_navigationManager without a null check, unlike
        // isChaynsSiteViewVisible.
        return m_navigationManager.isChaynsLocationFragmentCreated();
    }

    /**
     * Returns a boolean if webview is visible.
     *
     * @return true if the location fragment and its web view are visible
     */
    public boolean isChaynsSiteViewVisible() {
        if (m_navigationManager != null) {
            ChaynsLocationFragment chaynsLocationFragment = m_navigationManager.getChaynsLocationFragment();
            if (chaynsLocationFragment != null && chaynsLocationFragment.getWebView() != null
                    && chaynsLocationFragment.getWebView().getVisibility() == View.VISIBLE && chaynsLocationFragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public String getChaynsSiteViewColor() {
        return chaynsSiteMainColor;
    }

    public void hideShowMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
        } else {
            showMoreTabsView();
        }
    }

    private void createMoreTabsView() {
        try {
            // A visible view is kept as is. Otherwise any previous instance is removed from the
            // layout before a new one is created, so the layout never holds two of them.
            if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
                return;
            }
            // create more view
            ArrayList<Tab> tappIds = SlitteApp.getMyChaynsMoreViewTapps();
            if (rlMainContent == null) {
                rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
            }
            if (moreBottomTabs != null) {
                rlMainContent.removeView(moreBottomTabs);
            }
            moreBottomTabs = new MoreBottomTabs(this, rlMainContent, tappIds);
            moreBottomTabs.setVisibility(View.GONE);

            int bottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_light_mode);
            int bottomBackgrounTextdColor = getResources().getColor(R.color.more_bottom_text_color_light_mode);
            int moreTabTextColor = getResources().getColor(R.color.more_bottom_background_name_color_light_mode);
            int moreIndicatorColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            //set Colors
            if (getLocationColorMode() == MODE.DARK || SlitteApp.isDarkModeOn(this)) {
                bottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_dark_mode);
                bottomBackgrounTextdColor = getResources().getColor(R.color.more_bottom_text_color_dark_mode);
                moreTabTextColor = getResources().getColor(R.color.more_bottom_background_name_color_dark_mode);
                moreIndicatorColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
            }

            final int finalBottomBackgroundColor_1 = bottomBackgroundColor;
            final int finalBottomBackgrounTextdColor_1 = bottomBackgrounTextdColor;
            final int finalBottomBackgroundColor_2 = bottomBackgroundColor;
            final int finalMoreTabTextColor = moreTabTextColor;
            final int finalMoreIndicatorColor = moreIndicatorColor;

            // The colors are applied in a posted task, after the new view has been added. The view
            // is hidden again there because the post runs after creation.
            new Handler().post(() -> {
                if (moreBottomTabs != null) {
                    // set colors
                    moreBottomTabs.setBackgroundColor(finalBottomBackgroundColor_1, finalBottomBackgrounTextdColor_1, finalBottomBackgroundColor_2, finalMoreTabTextColor, finalMoreIndicatorColor);
                    // Because this runs later, it can hide a view that show() already displayed in
                    // showMoreTabsView.
                    moreBottomTabs.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMoreTabsView() {
        if (moreBottomTabs == null) {
            createMoreTabsView();
            // If createMoreTabsView failed before assigning moreBottomTabs, this throws a
            // NullPointerException.
            moreBottomTabs.show();
        } else if (moreBottomTabs.getVisibility() != View.VISIBLE && moreBottomTabs.getMoreTabsList().size() > 0) {
            moreBottomTabs.show();
        }
        // Opening the more view always closes the sliding QR scanner.
        if (isShowSlidingQRScanner) {
            closeSlidingQRScanner();
        }
    }

    public void hideMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            // The selection is cleared through the static instance rather than the field, and
            // before the null check on the field below.
            SlitteActivity.getInstance().getCustomBottomNavigationView().clearSelection();
            moreBottomTabs.hide();

            if (customBottomNavigationView == null) return;

            int tappId = TabManager.getINSTANCE().getCurrentTappId();
            // While the site view is visible, only the david3 tapp is reselected in the bottom
            // bar. For any other tapp the selection stays cleared.
            if (isChaynsSiteViewVisible()) {
                if (tappId != getResources().getInteger(R.integer.david3_tappid)) {
                    return;
                }
            }
            customBottomNavigationView.selectTapp(tappId);
        }
    }

    public void setPageChangeListener(boolean addTappSelectionChangedListener, ArrayList<Integer> pageListenerTypes, ArrayList<Integer> selectChangeList, ArrayList<Integer> activeTappsChangeList, Callback<PageChangeListenerCall.PageChangeListenerResponse> pageChangeListenerCallback) {
        this.pageChangeListenerCallback = pageChangeListenerCallback;
        this.pageListenerTypes = pageListenerTypes;
        // The response built here is not stored or sent.
        new PageChangeListenerCall.PageChangeListenerResponse(3,
                "accessTokenChange",
                new PageChangeListenerCall.PageChangeCallbackObject(null, null, null, null, null, null, LoginManager.getInstance().getWebToken()));
    }


    public ScreenBlinkManager getScreenBlinkManager() {
        return screenBlinkManager;
    }

    /**
     * Any other enum value would leave aClass null. The transition override is made before
     * startActivity.
     */
    public void startInternalActivity(ACTIVITIES activity) {
        Class aClass = null;
        switch (activity) {
            case Push:
                aClass = NewPushPreferenceActivity.class;
                break;
            case Preferences:
                aClass = SlittePreferenceActivity.class;
                break;
        }

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        startActivity(new Intent(this, aClass));
    }

    /**
     * Opens the intercom thread activity or adds the bundle to the already open one.
     * Hides an open keyboard first and delays the start accordingly.
     */
    public void startIntercomActivity(final Bundle intercomBundle, Callback<Object> callback) {
        // The bundle must carry both a view ID and a view URL, otherwise nothing happens and the
        // callback is not called.
        if (intercomBundle == null || TextUtils.isEmpty(intercomBundle.getString(IntercomThreadActivity.VIEW_ID)) || TextUtils.isEmpty(intercomBundle.getString("VIEW_URL"))) {
            return;
        }
        // When the intercom activity is already open, the bundle is added to it as a new fragment
        // instead of starting another activity.
        if (IntercomThreadActivity.getInstance() == null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View activeView = null;
            if ((m_navigationManager != null) && (m_navigationManager.getCurrentFragment() != null) && m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                activeView = ((NewURLFragment) m_navigationManager.getCurrentFragment()).getWebView();
            }
            int delay = 0;
            if (imm != null && activeView != null) {
                // An open keyboard is hidden first, and the start is delayed by 200 ms so the
                // keyboard is gone before the transition.
                if (isKeyboardOpen) {
                    imm.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
                    delay = 200;
                }
            }
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(SlitteActivity.this, IntercomThreadActivity.class);
                intent.putExtra(IntercomThreadActivity.INTERCOM_BUNDLE, intercomBundle);
                intercomActivityCallback = callback;
                // The callback is stored and immediately called with true before the activity
                // starts.
                callback.callback(true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }, delay);
        } else {
            IntercomThreadActivity.getInstance().addFragment(intercomBundle);
        }
    }

    /**
     * The screenshot slides up by the content height while the shadow fades out, over 600 ms.
     * isAnimating blocks a second run while this one is in progress.
     */
    public void hideWebviewScreenshot() {
        if (screenshot != null && !isAnimating) {
            rlMainContent.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rlMainContent.getDrawingCache());
            rlMainContent.setDrawingCacheEnabled(false);
            isAnimating = true;
            ArrayList<ObjectAnimator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(screenshot, "y", new float[]{bitmap.getHeight() * -1}));
            animators.add(ObjectAnimator.ofFloat(shadowBackground, "alpha", new float[]{0f}));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether((Animator[]) animators.toArray(new ObjectAnimator[animators.size()]));
            animatorSet.setDuration((long) 600);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                // When the animation ends, the ImageView children of the main content are removed.
                // Removing a child while counting up by index skips the child that follows it.
                public void onAnimationEnd(Animator animation) {
                    shadowBackground.setVisibility(View.GONE);
                    screenshot.setVisibility(View.GONE);
                    isAnimating = false;
                    for (int i = 0; i < rlMainContent.getChildCount(); i++) {
                        View v = rlMainContent.getChildAt(i);
                        if (v instanceof ImageView) {
                            rlMainContent.removeView(v);
                        }
                    }
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Compares two tab lists by their Gson JSON form, ignoring order. Two null lists are equal,
     * and one null list is unequal to a non-null one. Because only containment from old to new is
     * checked, duplicate tabs can make lists of equal size compare as equal.
     */
    private boolean checkArrayLists(ArrayList<Tab> oldlist, ArrayList<Tab> newList) {
        if (oldlist == null && newList == null) {
            return true;
        } else if ((oldlist == null && newList != null) || (oldlist != null && newList == null)) {
            return false;
        } else if (oldlist.size() != newList.size()) {
            return false;
        } else {
            for (Tab tabOld : oldlist) {
                boolean isContained = false;
                for (Tab tabNew : newList) {
                    if (new Gson().toJson(tabNew).equals(new Gson().toJson(tabOld))) {
                        isContained = true;
                    }
                }
                if (!isContained) {
                    return false;
                }
            }
            return true;
        }
    }

    public ArrayList<Tab> getBottomTabs() {
        return bottomTabs;
    }

    /**
     * Returns the first bottom tab with the given tapp ID, or null when there is none or the list
     * is empty.
     */
    public Tab getBottomTabById(int id) {
        if (bottomTabs != null && bottomTabs.size() > 0) {
            for (Tab tab : bottomTabs) {
                if (tab != null && tab.getTappID() == id) {
                    return tab;
                }
            }
        }
        return null;
    }

    public void setBottomNavigationItems(final ArrayList<Tapp> tabs, final int preSelectedTappID, SetBottomTappsCall.IconStyle iconStyle) {
        runOnUiThread(() -> {
            if (rlBottomNavigationView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                // The bottom margin reserves room for the sliding QR scanner when it is enabled.
                // Otherwise the margin is zero.
                layoutParams.bottomMargin = SlitteApp.isEnableSlidingQrScanner() ? (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter) : 0;
                rlFragmentContainer.setLayoutParams(layoutParams);
                rlBottomNavigationView.setVisibility(View.VISIBLE);
            }
            // With forced login and no user logged in, the menu is emptied and no tabs or
            // preferences are stored.
            if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
                bottomNavigationView.getMenu().clear();
                return;
            }
            bottomTabs = new ArrayList<>();
            for (Tapp tapp : tabs) {
                bottomTabs.add(new Tab(tapp));
            }
            defaultIconStyle = iconStyle;
            // The menu is rebuilt only when the new tab list differs in content from the one
            // shown. Otherwise only badges and the checked item are refreshed, in the else branch
            // below.
            if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs)) {
                currentBottomTabs = bottomTabs;
                // In the chayns app the menu is not cleared, so existing items stay in place. The
                // findItem check below then skips IDs that are already present.
                if (!SlitteApp.isChaynsApp()) {
                    bottomNavigationView.getMenu().clear();
                }
                int maxSize = bottomNavigationView.getMaxItemCount();
                if (bottomNavigationView.getMenu().size() < maxSize) {
                    //fill the items.
                    if (bottomTabs != null && bottomTabs.size() > 0) {
                        int i = 0;
                        for (Tab tab : bottomTabs) {
                            if (tab != null) {
                                // Exclusive-mode tapps never get a bottom item, and they do not
                                // advance the position counter i.
                                if (tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                    if (bottomNavigationView.getMenu().size() < maxSize && bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {
                                        String iconName;
                                        if (tab.getIcon() != null) {
                                            iconName = tab.getIcon();
                                        } else {
                                            iconName = "fa-plus";
                                        }

                                        FAIconManager iconManager = FAIconManager.getInstance(SlitteActivity.this);
                                        iconManager.getFAIcon(iconName);

                                        Bitmap iconBitmap = iconAsBitmap(iconName, false, false, iconStyle != null ? Iconify.FAIconStyle.fromInt(iconStyle.getValue()) : null);
                                        BitmapDrawable menu_icon = new BitmapDrawable(getResources(), iconBitmap);

                                        // The menu order i matches the child index of the item
                                        // view inside the BottomNavigationMenuView. That index is
                                        // used below to find the view for badges and icons.
                                        bottomNavigationView.getMenu().add(0, tab.getTappID(), i, tab.getText()).setIcon(menu_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        final MenuItem tempMenuItem = bottomNavigationView.getMenu().findItem(tab.getTappID());

                                        // In the chayns app the fifth slot (i == 4) gets its menu
                                        // item but no badge, no stored ID and no custom icon. It
                                        // also does not increment i.
                                        if (SlitteApp.isChaynsApp() && i == 4) {
                                            continue;
                                        }

                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                                        if (itemView != null) {
                                            // A badge is shown only for suffix type 1 with
                                            // non-empty text. Otherwise any existing badge view is
                                            // removed.
                                            if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                if (badge == null) {
                                                    LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                                    badge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badge);
                                                }
                                                TextView text = (TextView) badge.findViewById(R.id.badge);
                                                text.setText(tab.getSuffix().getText().getValue());
                                                text.setVisibility(View.VISIBLE);
                                            } else {
                                                // remove badge
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                itemView.removeView(badge);
                                            }
                                        }
                                        // The tapp ID is stored as the condensed title so the
                                        // refresh path can map menu items back to tabs.
                                        tempMenuItem.setTitleCondensed(String.valueOf(tab.getTappID()));

                                        String iconUrl = tab.getIconUrl();
                                        final String base64 = tab.getIconBase64();

                                        if (StaticMethods.isBase64(base64)) {
                                            final int position = i;
                                            // The custom icon is applied after 100 ms, presumably
                                            // so the item view created by the menu add exists
                                            // first. The position is captured in a final copy
                                            // because i keeps changing.
                                            new Handler().postDelayed(() -> setBottomMenuItemBase64(base64, position), 100);
                                        } else if (URLUtil.isValidUrl(iconUrl)) {
                                            final int position = i;
                                            new Handler().postDelayed(() -> setBottomMenuItemUrl(iconUrl, position), 100);
                                        } else {
                                            // reset icon to default icon
                                            resetBottomMenuItemIcon(i);
                                        }
                                        i++;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (bottomTabs != null && bottomTabs.size() > 0) {
                        for (Tab tab : bottomTabs) {
                            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                                final MenuItem item = bottomNavigationView.getMenu().getItem(i);

                                if (itemView != null && item != null && item.getTitleCondensed() != null && String.valueOf(tab.getTappID()).equals(item.getTitleCondensed().toString())) {
                                    if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                        View badge = itemView.findViewById(R.id.rlBadge);
                                        if (badge == null) {
                                            LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                            badge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                            itemView.addView(badge);
                                        }
                                        TextView text = (TextView) badge.findViewById(R.id.badge);
                                        text.setText(tab.getSuffix().getText().getValue());
                                        text.setVisibility(View.VISIBLE);
                                    } else {
                                        // remove badge
                                        View badge = itemView.findViewById(R.id.rlBadge);
                                        itemView.removeView(badge);
                                    }
                                }
                            }
                        }
                        // After a refresh, the item for the most recently opened tapp is checked
                        // again. lastTapps must not be null here.
                        if (lastTapps.size() > 0) {
                            final int lastTappID = lastTapps.get(lastTapps.size() - 1);
                            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                final MenuItem item = bottomNavigationView.getMenu().getItem(i);
                                if (item.getTitleCondensed() != null && String.valueOf(lastTappID).equals(item.getTitleCondensed().toString())) {
                                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                    item.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            saveBottomTappsPref(tabs, preSelectedTappID, iconStyle);

            // A pending push URL takes precedence over the preselected tapp. The tapp is selected
            // through JavaScript in the location web view, and the pending push URL is then
            // cleared so it is handled only once.
            if (!TextUtils.isEmpty(pushUrl)) {
                Map<String, String> headerParams = new HashMap<>();
                String token = LoginManager.getInstance().getWebToken();
                if (token != null) {
                    headerParams.put("Authorization", "Bearer " + token);
                }
                if (m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getWebView() != null) {
                    m_navigationManager.getChaynsLocationFragment().getWebView().loadUrl("javascript:window.chayns.selectTapp({\"id\":" + pushTabId + "}, \"" + pushUrlParam + "\")");
                }
                pushUrl = null;
            } else {
                setSelectedTabItem(preSelectedTappID);
                TabManager.getINSTANCE().setCurrentTappId(preSelectedTappID);
            }
            adjustBottomTabsPadding();

        });
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (orientationListenerCallback != null) {

            if (isLandscape) {
                return;
            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The axis with the larger magnitude decides between portrait and landscape. A
                // reading within ±1 on that axis leaves the previous orientation unchanged, so a
                // flat device keeps its last value.
                if (Math.abs(sensorEvent.values[1]) > Math.abs(sensorEvent.values[0])) {
                    if (sensorEvent.values[1] > 1) {
                        // Device is in portrait position.
                        orientation = OrientationListenerCall.Orientation.PORTRAIT;
                        Log.d(TAG, "Portrait");
                    } else if (sensorEvent.values[1] < -1) {
                        // Device is upside down position.
                        orientation = OrientationListenerCall.Orientation.REVERSE_PORTRAIT;
                        Log.d(TAG, "Inverse portrait");
                    }
                } else {
                    if (sensorEvent.values[0] > 1) {
                        // Device is in landscape right position (facing left).
                        orientation = OrientationListenerCall.Orientation.LANDSCAPE;
                        Log.d(TAG, "Landscape - right side up");
                    } else if (sensorEvent.values[0] < -1) {
                        // Device is in landscape left position (facing right).
                        orientation = OrientationListenerCall.Orientation.REVERSE_LANDSCAPE;
                        Log.d(TAG, "Landscape - left side up");
                    }
                }
                // The screen orientation is taken from the activity, while the orientation above
                // comes from the accelerometer. Both values are reported together so a listener
                // can tell how the device is held apart from how the UI is drawn.
                switch (getScreenOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        screenOrientation = OrientationListenerCall.Orientation.LANDSCAPE;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        screenOrientation = OrientationListenerCall.Orientation.REVERSE_PORTRAIT;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        screenOrientation = OrientationListenerCall.Orientation.REVERSE_LANDSCAPE;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    default:
                        screenOrientation = OrientationListenerCall.Orientation.PORTRAIT;
                        break;
                }

            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                Long tenthsOfSecond = (sensorEvent.timestamp / 100000000L);
                // Sensor timestamps are nanoseconds, so dividing by 100000000 gives units of 0.1
                // s. The sampling rate is divided by 100, so a rate of 500 means a gap of 5 units,
                // which is half a second. currentTimestamp must be set before the first gravity
                // event, or unboxing it here throws.
                if (((int) (tenthsOfSecond - currentTimestamp)) >= (orientationListenerSamplingRate / 100f)) {
                    currentTimestamp = tenthsOfSecond;
                    Gyroscope currentGyroscope = new Gyroscope((int) x, (int) y, (int) z);
                    OrientationListenerCall.OrientationInfo info = new OrientationListenerCall.OrientationInfo(currentGyroscope, orientation, screenOrientation);
                    if (orientationListenerCallback != null) {

                        orientationListenerCallback.callback(info);

                        // A one-shot listener is dropped after its first report. The gravity
                        // sensor is released only when auto scan does not also need it.
                        if (!liveOrientationInfo) {
                            //remove from callbackList
                            orientationListenerCallback = null;
                            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true)) {
                                unregisterGravitySensor();
                            }
                        }
                    }
                }
            }
        }

        // Everything below is the gyro-triggered QR scanner, which runs for every sensor event
        // once the orientation listener has been handled.
        if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true)) {
            return;
        }

        // In the background the scanner reacts only if bubble gyro scan is enabled. In the
        // foreground it stays inactive while the chayns site view is visible.
        if (!SlitteApp.isActivityInForeground()) {
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", false)) {
                return;
            }
        } else if (isChaynsSiteViewVisible()) {
            return;
        }
        if (sensorEvent.sensor.getType() != Sensor.TYPE_GRAVITY)
            return;

        float currentGyroY = sensorEvent.values[1];
        float currentGyroX = sensorEvent.values[0];

        // The first gravity sample seeds the stored baseline, so the threshold checks below
        // compare against a known starting value.
        if (!isFirstYValue) {
            setCurrentGyroY(currentGyroX, currentGyroY);
            isFirstYValue = true;
        }

        // Thresholds are on the gravity Y axis in m/s², with about 9.8 meaning upright. A value of
        // 8 or more opens the scanner. A value of 4 or less updates the baseline, and 2 or less
        // also closes the scanner. Values between 4 and 8 are ignored, which acts as hysteresis.
        if (currentGyroY >= 8) {
            openSlidingQRScannerGyro(currentGyroX, currentGyroY);
            return;
        } else if (currentGyroY <= 4) {
            setCurrentGyroY(currentGyroX, currentGyroY);
        } else {
            return;
        }

        if (currentGyroY <= 2) {
            closeSlidingQRScannerGyro();
        }

    }

    /**
     * Each value goes through its own editor and its own asynchronous apply(), so the three keys
     * are not written as one unit.
     */
    private void saveBottomTappsPref(ArrayList<Tapp> tapps, int selectedTapp, SetBottomTappsCall.IconStyle iconStyle) {
        Gson gson = new Gson();
        String list = gson.toJson(tapps);
        String selected = gson.toJson(selectedTapp);
        String style = gson.toJson(iconStyle);
        SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);

        prefs.edit().putString(BOTTOM_TAPPS_LIST, list).apply();
        prefs.edit().putString(BOTTOM_TAPPS_STYLE, style).apply();
        prefs.edit().putString(BOTTOM_SELECTED_TAPP, selected).apply();
    }
    /**
     * Gives null when no list has been stored yet.
     */
    private ArrayList<Tapp> getBottomTappsPref() {
        Gson gson = new Gson();
        SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);
        String json = prefs.getString(BOTTOM_TAPPS_LIST, null);
        return gson.fromJson(json, new TypeToken<ArrayList<Tapp>>(){}.getType());
    }

    private SetBottomTappsCall.IconStyle getTappsStylePref() {
        Gson gson = new Gson();
        SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);
        String json = prefs.getString(BOTTOM_TAPPS_STYLE, null);
        return gson.fromJson(json, new TypeToken<SetBottomTappsCall.IconStyle>(){}.getType());
    }

    /**
     * Returns the stored selected tapp, or -1 when nothing is stored or the value can't be parsed.
     * Any exception is only printed.
     */
    private int getSelectedTappPref() {
        int selectedTapp = -1;
        try {
            Gson gson = new Gson();
            SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);
            String selected = prefs.getString(BOTTOM_SELECTED_TAPP, null);

            // Gson writes an int as a bare number such as "3". That is neither a JSON object nor
            // an array, so it takes the Integer.parseInt branch below.
            if (!TextUtils.isEmpty(selected)) {
                if (isJSONValid(selected)) selectedTapp = Integer.parseInt(Objects.requireNonNull(gson.fromJson(selected, new TypeToken<Integer>() {
                }.getType())));
                else selectedTapp = Integer.parseInt(selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedTapp;
    }
    /**
     * Only a JSON object or a JSON array counts as valid here. Bare numbers, strings and literals
     * give false.
     */
    private boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public void selectTappJavascript(int tappId, String defaultTappName) {
        if (m_navigationManager.getChaynsLocationFragment() != null) {
            ChaynsLocationWebView webView = m_navigationManager.getChaynsLocationFragment().getWebView();
            if (webView != null)
                webView.loadUrl("javascript:window.chayns.selectTapp({\"id\":" + tappId + "}, \"" + defaultTappName + "\")");
        }
    }

    /**
     * Records the tapp as current. If it is already a bottom tab, it is only selected. Otherwise
     * it is appended while the bar has free slots, or else it replaces the last bottom tab. The
     * bar is left alone when the bottom tab list is null or empty.
     */
    public void selectTapp(Tab tapp, String tappIcon) {
        if (tapp == null) return;
        TabManager.getINSTANCE().setCurrentTappId(tapp.getTappID());
        if (bottomTabs != null && bottomTabs.size() > 0) {
            for (Tab bottomTab : bottomTabs) {
                if (bottomTab.getTappID() == tapp.getTappID()) {
                    setSelectedTabItem(tapp.getTappID());
                    return;
                }
            }
            if (bottomNavigationView != null && bottomNavigationView.getMaxItemCount() > bottomNavigationView.getMenu().size()) {
                bottomTabs.add(tapp);
                addNewBottomTab(tapp);
            } else {
                // When the bar is full, the last slot is the one that gets overwritten. bottomTabs
                // and the menu are changed together so they stay in step.
                bottomTabs.set(bottomTabs.size() - 1, tapp);
                replaceLastBottomTab(tapp);
            }
        }
    }

    /**
     * The animation is cleared before hiding the circle, so a running zoom doesn't keep drawing
     * the hidden view.
     */
    private void clearBottomViewSelection() {
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < navigationMenuView.getChildCount(); i++) {
            BottomNavigationItemView v = (BottomNavigationItemView) navigationMenuView.getChildAt(i);
            View bgView = v.findViewById(R.id.bnv_menuitem_bg);
            if (bgView != null) {
                bgView.setAnimation(null);
                bgView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Widens the item at itemPosition and sets its icon to 40 dp square, which is 120 px at
     * density 3. It also reloads the zoom-in animation used for the selection circle.
     */
    private void changeTabIconSize(int itemPosition) {
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View v = navigationMenuView.getChildAt(itemPosition);

        v.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.menu_item_height_normal);
        v.requestLayout();
        View icon = v.findViewById(com.google.android.material.R.id.icon);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        icon.setLayoutParams(params);
        anim_2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
    }
    /**
     * Draws the selection circle behind the item at itemPosition and starts the zoom-in animation
     * on it. Nothing happens when the menu view or the item is missing. The circle is placed using
     * the margins saved by the last touch.
     */
    private void setBottomViewSelectedItem(int itemPosition, int color) {
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View v = null;
        if (navigationMenuView != null)
            v = navigationMenuView.getChildAt(itemPosition);
        if (anim_2 == null)
            anim_2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        anim_2.setFillEnabled(true);
        if (v != null) {
            BottomNavigationItemView bottomNavigationItemView = (BottomNavigationItemView) v;
            RelativeLayout menuItemRelativeLayout = bottomNavigationItemView.findViewById(R.id.bnv_menuitem_rl);
            // Any earlier circle container is removed first, so each item holds at most one
            // container and one circle, even when it is selected again and again.
            if (menuItemRelativeLayout != null) bottomNavigationItemView.removeView(menuItemRelativeLayout);
            menuItemRelativeLayout = new RelativeLayout(this);
            menuItemRelativeLayout.setId(R.id.bnv_menuitem_rl);

            // remember the touch position so the selection circle starts there
            bottomNavigationItemView.setOnTouchListener((v1, event) -> {
                // ACTION_DOWN comes before the click that selects the item, so the margins stored
                // here are already set when the circle is placed for that same tap.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float y = event.getY();
                        float x = event.getX();
                        float width_dimen = getResources().getDimension(R.dimen.bnv_menuitem_bg_width) / 2;
                        float width = getResources().getDimension(R.dimen.bottom_navigation_icon_width);
                        // The offset of the touch from the icon width is clamped to plus or minus
                        // half the icon width, then shifted by half the circle size. For example,
                        // with an icon width of 24 px and a circle of 48 px: a touch at x = 30
                        // gives 6, plus 24, so 30. A touch at x = 0 gives -24, clamped to -12,
                        // plus 24, so 12.
                        animLeftMargin = (int) Math.min(Math.max((x - width), -(width/2)), (width/2)) + (int) width_dimen;
                        animTopMargin = (int) Math.min(Math.max((y - width), -(width/2)), (width/2)) + (int) width_dimen;
                }
                // Returning false leaves the event unconsumed, so the item's normal click and
                // selection handling still runs.
                return false;
            });

            // A negative Z keeps the circle container behind the icon and label of the item.
            menuItemRelativeLayout.setZ(-10);
            // -1 is MATCH_PARENT in both directions, so the container covers the whole item.
            bottomNavigationItemView.addView(menuItemRelativeLayout, new ViewGroup.LayoutParams(-1, -1));

            View bgView = new View(this);
            bgView.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) this.getResources().getDimension(R.dimen.bnv_menuitem_bg_width),
                    (int) this.getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            params.topMargin = animTopMargin;
            params.leftMargin = animLeftMargin;
            bgView.setLayoutParams(params);

            Drawable d = getDrawable(R.drawable.circle_color);
            if (d != null) {
                // The circle is only tinted in the chayns app with the dark location mode;
                // otherwise the drawable keeps its own color.
                if (SlitteApp.isChaynsApp() && getLocationColorMode() == ColorManager.MODE.DARK) {
                    d.setColorFilter(getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode), PorterDuff.Mode.SRC_ATOP);
                }
            }
            bgView.setBackground(d);

            menuItemRelativeLayout.addView(bgView);
            bgView.startAnimation(anim_2);
        }
    }

    /**
     * Reads the tapp id back from the condensed title set in setBottomNavigationItemsV2. A
     * non-numeric title throws NumberFormatException. Gives -1 when no bottom tab has that id.
     */
    private int getMenuItemPosition(MenuItem item) {
        if (bottomTabs != null && bottomTabs.size() > 0 && item != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                int id = Integer.parseInt(item.getTitleCondensed().toString());
                if (bottomTabs.get(i).getTappID() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs on the UI thread. The bar and the menu are rebuilt only when no tabs were shown yet,
     * when the tab list changed, or when isNewConfig is set. Selection and badges are refreshed
     * every time.
     */
    public void setBottomNavigationItemsV2() {
        runOnUiThread(() -> {
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", false)) {
                // If the disabled tapp is the one showing, the first tapp is selected before its
                // fragment is removed.
                if (m_navigationManager.getLastSelectedTappId() == getResources().getInteger(R.integer.david3_tappid)) {
                    SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                }
                // The removal is delayed by one second, so the switch to the first tapp is handled
                // before the fragment goes away.
                new Handler().postDelayed(() -> m_navigationManager.removeFragment(getResources().getInteger(R.integer.david3_tappid)), 1000);
            }

            bottomTabs = SlitteApp.getMyChaynsBottomNavigationTapps(defaultGroupId);
            createMoreTabsView();
            if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs) || isNewConfig) {
                currentBottomTabs = bottomTabs;

                if (customBottomNavigationView != null) customBottomNavigationView.clearSelection();
                customBottomNavigationView = new CustomBottomNavigationView(this, bottomTabs);
                setToolbarBackgroundColor(false, true, this);

                // The bar height in dp drops by one pixel's worth of dp and is rounded to two
                // decimals. At density 2: 56 - 0.5 = 55.5, times 2 gives 111 px.
                float density = (1.0f / getResources().getDisplayMetrics().density);
                double rawValue = (SlitteApp.isChaynsApp() ? 55.5 : 56) - density;
                double roundedValue = Math.round(rawValue * 100.0) / 100.0;
                int height = (int) (roundedValue * Resources.getSystem().getDisplayMetrics().density);
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(-1, height);
                // Rule 8 is RelativeLayout.ALIGN_BOTTOM.
                rl2.addRule(8);
                rlBottomNavigationView.addView(customBottomNavigationView, rl2);

                if (bottomNavigationView.getMenu().size() < bottomNavigationView.getMaxItemCount()) {
                    if (bottomTabs != null && bottomTabs.size() > 0) {
                        int counter = 0;
                        for (Tab tapp : bottomTabs) {
                            if (counter <= 3 && tapp != null && tapp.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                if (bottomNavigationView.getMenu().size() < 1 && bottomNavigationView.getMenu().findItem(tapp.getTappID()) == null) {
                                    bottomNavigationView.getMenu().add(0, tapp.getTappID(), counter, tapp.getText())
                                            .setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                    // keep the tapp id in the condensed title, read back by getMenuItemPosition
                                    bottomNavigationView.getMenu().findItem(tapp.getTappID()).setTitleCondensed(String.valueOf(tapp.getTappID()));
                                    counter++;
                                }
                            }
                        }
                    }
                }
            }
            setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());
            setBottomViewSelectedItem(0, SlitteApp.getDefaultColorSchemeColor());
            setBottomTabBadges();
        });
    }

    public void setToolbarBackgroundColor(boolean newDarkModeState) {
        setToolbarBackgroundColor(newDarkModeState,false, this);
    }
    
    public void setToolbarBackgroundColor(boolean newDarkModeState, Activity activity) {
        setToolbarBackgroundColor(newDarkModeState,false, activity);
    }

    /**
     * Changes the color based on the parameters and the current color mode of the app site.
     *
     * @param newColorMode when true, the light mode is used unless the system dark mode is on
     * @param isSiteColorChange when true and the site view isn't created yet, the site color mode is ignored
     */
    public void setToolbarBackgroundColor(final boolean newColorMode, final boolean isSiteColorChange, Activity activity) {
        if (SlitteApp.isChaynsApp() && customBottomNavigationView != null) {
            // bottom tapps bar
            int bottomTappsBarColorBgDefault = getResources().getColor(R.color.custom_bootom_nav_bar_background_light_mode);
            int customBottomNavBarInactive = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            int customBottomNavBarBorder = getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode);
            getResources().getColor(R.color.account_grey);

            // more button view
            int moreBottomBackground = getResources().getColor(R.color.custom_bootom_nav_bar_background_light_mode);
            int moreBottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_light_mode);
            int moreBottomTextColor = getResources().getColor(R.color.more_bottom_text_color_light_mode);
            int moreBottomTextColorAlternate = getResources().getColor(R.color.more_bottom_text_color_light_mode);
            int moreBottomBackgroundNameColor = getResources().getColor(R.color.more_bottom_background_name_color_light_mode);
            int customBottomNavBarInactiveAlternate = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);

            boolean isLightMode;

            boolean isLocationRequest = true;
            // When the site view isn't created yet, a site color change doesn't count as a
            // location request, which forces the light branch below.
            if (isSiteColorChange && !isChaynsSiteViewCreated()) isLocationRequest = false;
            
            if (!SlitteApp.isDarkModeOn(activity != null ? activity : this) && (newColorMode || this.chaynsSiteColorMode == null || (this.chaynsSiteColorMode != null && this.chaynsSiteColorMode != ColorManager.MODE.DARK || !isLocationRequest ))){
                // light mode
                isLightMode = (locationColorMode == ColorManager.MODE.LIGHT);
                if (!isLightMode) {
                    moreBottomBackground = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                    moreBottomTextColorAlternate = getResources().getColor(R.color.more_bottom_background_color_dark_mode);
                }
                this.locationColorMode = ColorManager.MODE.LIGHT;
            }else{
                // dark mode
                isLightMode = (locationColorMode == ColorManager.MODE.DARK);
                this.locationColorMode = ColorManager.MODE.DARK;
                bottomTappsBarColorBgDefault = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                customBottomNavBarInactive = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
                customBottomNavBarBorder = getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode);

                moreBottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_dark_mode);
                moreBottomTextColor = getResources().getColor(R.color.more_bottom_text_color_dark_mode);
                moreBottomBackgroundNameColor = getResources().getColor(R.color.more_bottom_background_name_color_dark_mode);
                customBottomNavBarInactiveAlternate = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
            }
            // These final copies exist because the lambdas below can only capture effectively
            // final locals.
            int finalCustomBottomNavBarBorder = customBottomNavBarBorder;
            int finalCustomBottomNavBarInactive = customBottomNavBarInactive;
            int finalBottomTappsBarColorBgDefault = bottomTappsBarColorBgDefault;
            int finalMoreBottomBackgroundColor = moreBottomBackgroundColor;
            int finalMoreBottomTextColor = moreBottomTextColor;
            int finalMoreBottomBackgroundNameColor = moreBottomBackgroundNameColor;
            int finalMoreBottomTextColorAlternate = moreBottomTextColorAlternate;
            int finalCustomBottomNavBarInactiveAlternate = customBottomNavBarInactiveAlternate;
            int finalMoreBottomBackground = moreBottomBackground;

            boolean finalIsLightModeOn = isLightMode;

            // Fragments update their color mode at once, while the views below are changed later
            // on the UI thread.
            if (m_navigationManager != null) {
                m_navigationManager.setFragmentsColorMode();
            }

            runOnUI(() -> {
                // more
                if (moreBottomTabs != null) {
                    if (finalIsLightModeOn) {
                        moreBottomTabs.setBackgroundColor(finalMoreBottomBackgroundColor, finalMoreBottomTextColor,
                                finalMoreBottomBackgroundColor, finalMoreBottomBackgroundNameColor,
                                finalCustomBottomNavBarInactiveAlternate);
                    } else {
                        moreBottomTabs.setBackgroundColor(finalMoreBottomBackgroundColor, finalMoreBottomTextColor,
                                finalMoreBottomTextColorAlternate, finalMoreBottomBackgroundNameColor,
                                finalCustomBottomNavBarInactiveAlternate);
                    }
                }

                if (m_navigationManager != null) {
                    if (m_navigationManager.getCurrentFragment() != null) {
                        if (m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                            ((NewURLFragment) m_navigationManager.getCurrentFragment()).setBackgroundColor();
                        }
                    }
                }

                // QR code scanner
                if (slidingQRScannerLayout != null)
                    slidingQRScannerLayout.setSlidingColor(finalBottomTappsBarColorBgDefault, finalCustomBottomNavBarInactive, locationColorMode, v -> {
                        // The bar's background is only reset when its color differs from the
                        // target color.
                        if (!isCurrentBackgroundColor(customBottomNavigationView, finalBottomTappsBarColorBgDefault)) {
                            if (finalIsLightModeOn) customBottomNavigationView.setViewBackgroundColor(finalBottomTappsBarColorBgDefault, finalBottomTappsBarColorBgDefault);
                            else customBottomNavigationView.setViewBackgroundColor(finalBottomTappsBarColorBgDefault, finalMoreBottomBackground);
                        }

                        if (rlBottomNavigationView != null) {
                            rlBottomNavigationView.setBackgroundColor(finalCustomBottomNavBarBorder);
                        }
                        if (rlBottomNavigationViewContainer != null) {
                            rlBottomNavigationViewContainer.setBackgroundColor(finalBottomTappsBarColorBgDefault);
                        }
                    });
            });
        }
    }

    /**
     * Expects the background to be a ColorDrawable when it isn't null. Any other drawable type
     * throws ClassCastException.
     */
    private boolean isCurrentBackgroundColor(View view, int color) {
        return view != null && view.getBackground() != null && ((ColorDrawable) view.getBackground()).getColor() == color;
    }

    public ColorManager.MODE getLocationColorMode() {
        return locationColorMode;
    }

    public void setLocationColorMode(ColorManager.MODE m_mode){
        locationColorMode = m_mode;
    }

    private void setBottomMenuItemUrl(String url, int tappIconPos) {
        if (URLUtil.isValidUrl(url)) {
            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            changeBottomMenuItemIcon(tappIconPos, resource);
                        }
                    });
        }
    }

    private void setBottomMenuItemBase64(String tappIcon, int tappIconPos) {
        byte[] decodedString;
        try {
            decodedString = Base64.decode(tappIcon, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            changeBottomMenuItemIcon(tappIconPos, decodedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeBottomMenuItemIcon(int tappIconPos, Bitmap tappIcon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup bottomNavigationBar = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (bottomNavigationBar != null) {
                        BottomNavigationItemView menuItem = (BottomNavigationItemView) bottomNavigationBar.getChildAt(tappIconPos);

                        ImageView imageView = (ImageView) menuItem.getChildAt(0);
                        ViewGroup.LayoutParams iconLayoutParams = imageView.getLayoutParams();
                        imageView.setVisibility(View.GONE);

                        View menuItemLayout = menuItem.findViewById(R.id.rlMenuItem);
                        if(menuItemLayout == null){
                            menuItemLayout = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.bottom_menuitem_layout, menuItem, false);
                            menuItemLayout.setLayoutParams(iconLayoutParams);
                            menuItem.addView(menuItemLayout);
                        }
                        menuItemLayout.setVisibility(View.VISIBLE);

                        ImageView tappIconView = (ImageView) menuItemLayout.findViewById(R.id.menuItemIcon);
                        tappIconView.setImageBitmap(tappIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void resetBottomMenuItemIcon(int tappIconPos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup bottomNavigationBar = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (bottomNavigationBar != null) {
                        BottomNavigationItemView menuItem = (BottomNavigationItemView) bottomNavigationBar.getChildAt(tappIconPos);

                        ImageView imageView = (ImageView) menuItem.getChildAt(0);
                        ViewGroup.LayoutParams iconLayoutParams = imageView.getLayoutParams();
                        imageView.setVisibility(View.VISIBLE);

                        View menuItemLayout = menuItem.findViewById(R.id.rlMenuItem);
                        if(menuItemLayout != null){
                            menuItemLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkBottomNavTab(Tab tapp) {
        if (bottomTabs == null) {
            return;
        }
        if(bottomTabs.contains(tapp)) {
            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                try {
                    int tappId = Integer.parseInt(menuItem.getTitleCondensed().toString());
                    if (tappId == tapp.getTappID()) {
                        int tappIconPos = i;
                        String tappIcon = tapp.getIconUrl();
                        String tappIconBase64 = tapp.getIconBase64();
                        if (StaticMethods.isBase64(tappIconBase64)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomMenuItemBase64(tappIconBase64, tappIconPos);
                                }
                            }, 100);
                        } else {
                            if (URLUtil.isValidUrl(tappIcon)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBottomMenuItemUrl(tappIcon, tappIconPos);
                                    }
                                }, 100);
                            } else {
                                resetBottomMenuItemIcon(i);
                            }
                        }

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void changeBottomMenuItemIcon(int tappId, final String icon){
        if(SlitteApp.isChaynsApp()){
            if(customBottomNavigationView != null){
                customBottomNavigationView.setTabIcon(tappId, icon);
            }
            return;
        }
        if(bottomNavigationView == null || bottomNavigationView.getMenu().size() < 1) {
            return;
        }
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
            try {
                int bottomBarTappId = Integer.parseInt(menuItem.getTitleCondensed().toString());
                if (bottomBarTappId == tappId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap iconBitmap = iconAsBitmap(icon, false, false, null);
                            BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), iconBitmap);
                            menuItem.setIcon(iconDrawable);
                            setBottomTabBadges();
                        }
                    });

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBottomTabBadges() {
        runOnUiThread(() -> {
            if (SlitteApp.isChaynsApp()) {
                if(customBottomNavigationView != null){
                    customBottomNavigationView.updateTabs();
                    ArrayList<Tab> tabs = SlitteApp.getMyChaynsMoreViewTapps();
                    if (tabs.size() > 0) {
                        int badgeCount = 0;
                        for (int tabIndex = 1; tabIndex < tabs.size(); tabIndex++) {
                            Tab tab = tabs.get(tabIndex);
                            if (tab != null && tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
                                try {
                                    badgeCount = badgeCount + Integer.parseInt(tab.getSuffix().getText().getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (customBottomNavigationView.getMoreItem() != null) {
                            customBottomNavigationView.getMoreItem().setBadge(badgeCount);
                        }
                    }

                    if (moreBottomTabs != null) {
                        moreBottomTabs.updateTabsList(tabs);
                    }
                }
            }

            TabManager.getINSTANCE().getTabGroups();

            for (int i = 0; i < bottomNavigationView.getMenu().size() - 1; i++) {
                BottomNavigationItemView menuItem = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
                MenuItem buttomBarMenuItem = bottomNavigationView.getMenu().getItem(i);
                if(SlitteApp.isChaynsApp() && i == 4) continue;
                if (menuItem != null && buttomBarMenuItem != null && buttomBarMenuItem.getTitleCondensed() != null) {
                    Tab tapp = null;
                    try {
                        tapp = TabManager.getINSTANCE().getTapp(Integer.parseInt(buttomBarMenuItem.getTitleCondensed().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (tapp != null && tapp.getSuffix() != null && tapp.getSuffix().getText() != null && !TextUtils.isEmpty(tapp.getSuffix().getText().getValue()) && tapp.getSuffix().getType() == 1) {

                        View badge = menuItem.findViewById(R.id.rlBadge);
                        if (badge == null) {
                            badge = LayoutInflater.from(this).inflate(R.layout.badge_layout, menuItem, false);
                            menuItem.addView(badge);
                        }
                        TextView badgeText = (TextView) badge.findViewById(R.id.badge);
                        badgeText.setText(tapp.getSuffix().getText().getValue());
                        badgeText.setVisibility(View.VISIBLE);
                    } else {
                        menuItem.removeView(menuItem.findViewById(R.id.rlBadge));
                    }

                    TextView largeLabel = menuItem.findViewById(com.google.android.material.R.id.largeLabel);
                    largeLabel.setEllipsize(TextUtils.TruncateAt.END);
                    largeLabel.setPadding(10, 0, 10, 0);
                    largeLabel.requestLayout();

                    TextView smallLabel = menuItem.findViewById(com.google.android.material.R.id.smallLabel);
                    smallLabel.setEllipsize(TextUtils.TruncateAt.END);
                    smallLabel.setPadding(10, 0, 10, 0);
                    smallLabel.requestLayout();
                }
            }
        });
    }

    private void adjustBottomTabsPadding(){
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            BottomNavigationItemView menuItem = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
            MenuItem buttomBarMenuItem = bottomNavigationView.getMenu().getItem(i);
            if(SlitteApp.isChaynsApp() && i == 4) continue;

            if (menuItem != null && buttomBarMenuItem != null && buttomBarMenuItem.getTitleCondensed() != null) {

                TextView largeLabel = menuItem.findViewById(com.google.android.material.R.id.largeLabel);
                largeLabel.setEllipsize(TextUtils.TruncateAt.END);
                largeLabel.setPadding(10, 0, 10, 0);
                largeLabel.requestLayout();

                TextView smallLabel = menuItem.findViewById(com.google.android.material.R.id.smallLabel);
                smallLabel.setEllipsize(TextUtils.TruncateAt.END);
                smallLabel.setPadding(10, 0, 10, 0);
                smallLabel.requestLayout();
            }
        }
    }

    public void setFBPermissions(ArrayList<String> m_Permissions) {
        this.m_Permissions = m_Permissions;

        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof NewURLFragment) {
            NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
            if (newURLFragment.getWebView() != null) {
                newURLFragment.getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
            }
        }
    }

    public Bitmap iconAsBitmap(String icon, boolean chaynsTappIcon, boolean fill, Iconify.FAIconStyle style) {
        Bitmap iconBitmap = null;
        try {
            int iconWidth = getResources().getDimensionPixelSize(chaynsTappIcon ? R.dimen.bottom_navigation_icon_width : R.dimen.bottom_navigation_icon_width);

            iconBitmap = Bitmap.createBitmap(iconWidth, iconWidth, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            final FAIcon faIcon = FAIconManager.getInstance(getApplicationContext()).getFAIcon(icon);

            Iconify.FAIconStyle faIconStyle = faIcon.getStyles().get(0);
            if (style != null) {
                if (faIcon.getStyles() != null && faIcon.getStyles().size() > 0) {
                    for (final Iconify.FAIconStyle styleInfo : faIcon.getStyles()) {
                        if (style.name().equalsIgnoreCase(styleInfo.name())) {
                            faIconStyle = style;
                            break;
                        } else {
                            faIconStyle = faIcon.getStyles().get(0);
                        }
                    }
                }
            }

            ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
            if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
                mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
            }
            int color = mode == ColorManager.MODE.DARK ?
                    SlitteApp.isHighTextContrastEnabled() ? Color.WHITE : ColorManager.getINSTANCE().getBodyText() :
                    SlitteApp.isHighTextContrastEnabled() ? Color.BLACK : ColorManager.getINSTANCE().getBodyText();
            FAIconManager.getInstance(getApplicationContext()).getIconDrawable(getApplicationContext(),
                    faIcon,
                    faIconStyle,
                    chaynsTappIcon ? R.dimen.bottom_navigation_chayns_icon_width : R.dimen.bottom_navigation_icon_width,
                    SlitteApp.isChaynsApp() ? Color.WHITE : color,
                    fill,
                    0).getCurrent().draw(iconCanvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconBitmap;
    }

    private void gotoHome() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null) {
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
        }

        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        closeChaynsSiteView();
    }

    public void setChaynsLocationColors() {
        ChaynsLocationFragment chaynsLocationFragment = m_navigationManager.getChaynsLocationFragment();

        if (chaynsLocationFragment == null) {
            return;
        }

        // The design's answer can come before the fragment has made its web view, which then takes the colours itself.
        if (!chaynsLocationFragment.isStickyLocation() && chaynsLocationFragment.getWebView() != null) {
            chaynsLocationFragment.getWebView().setBackgroundColor(getTappBackground(chaynsSiteColorMode == null ? ColorManager.MODE.LIGHT : chaynsSiteColorMode, chaynsSiteMainColor));
            chaynsLocationFragment.getWebView().invalidate();
        }

        chaynsLocationFragment.setColorMode(chaynsSiteColorMode);
        chaynsLocationFragment.setMainColor(chaynsSiteMainColor);
    }

    public void setChaynsWebviewSettings() {
        if (m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getWebView() != null) {
            m_navigationManager.getChaynsLocationFragment().getWebView().setWebViewClient(new MyWebViewClient());
            m_navigationManager.getChaynsLocationFragment().getWebView().setWebChromeClient(new ChaynsLocationWebChromeClient() {


                @Override
                public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                    handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    geoLocationCallback = callback;
                    geoLocationString = origin;

                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, granted -> {
                        geoLocationCallback.invoke(geoLocationString, true, granted);
                    });
                }

                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // As with the location above, the page gets the camera only once the user has
                    // allowed it to the app; whatever else the page asks for is refused.
                    if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        runOnUiThread(request::deny);
                        return;
                    }
                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.PHOTO, granted -> runOnUiThread(() -> {
                        if (granted) {
                            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        } else {
                            request.deny();
                        }
                    }));
                }
            });

            m_navigationManager.getChaynsLocationFragment().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
                // blob urls are not handed to an external viewer
                if (url.startsWith("blob:")) {
                    return;
                }

                Uri source = Uri.parse(url);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, source);
                startActivity(viewIntent);
            });

            setChaynsLocationColors();
        }
    }

    public void openDavid3Location() {
            if (LoginManager.getInstance().isLoggedIn()) {
                int tappId = getSmartClientTappId();
                Fragment fragment = m_navigationManager.getFragmentById(tappId);
                if (fragment == null) {
                    Bundle locationUrl = new Bundle();
                    locationUrl.putString("INTENT_EXTRA_TITLE", null);
                    locationUrl.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
                    locationUrl.putBoolean("INTENT_LOGIN", true);
                    locationUrl.putString("TAPP_ID", null);
                    locationUrl.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                    locationUrl.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
                    locationUrl.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
                    locationUrl.putBoolean("BUNDLE_STICKY_LOCATION", true);
                    locationUrl.putString("INTENT_SITEID", "77892-10814");
                    locationUrl.putInt("INTENT_FRAGMENT_TAPPID", tappId);
                    locationUrl.putString("INTENT_EXTRA_URL_EXTERN", smartClientTappUrl + SlitteApp.getDefaultServer());
                    createChaynsSiteView(locationUrl);
                } else {
                    m_navigationManager.showHideChaynsLocationFragment(tappId, true);
                    onLocationAnimationInEnd();
                }
            }
    }

    public void createChaynsSiteView(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (m_activityPaused) {
            Log.v(TAG, "Opted out of createChaynsSiteView() because activity is paused.");
            return;
        }
        this.m_handler = new Handler(this.getMainLooper());
        lastBundle = bundle;

        if (bundle.getString("INTENT_EXTRA_URL_EXTERN") != null) {
            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
            additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
            runOnUI(() -> {
                if (m_navigationManager.isChaynsLocationFragmentCreated()) {
                    if (TextUtils.isEmpty(siteId) || !siteId.equals(bundle.getString("INTENT_SITEID"))) {
                        differentLocation = true;
                    } else {
                        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                        differentLocation = false;
                    }
                }
                showLocationOutAnimation = bundle.getBoolean("BUNDLE_SHOW_ANIMATION_OUT", true);
                siteId = bundle.getString("INTENT_SITEID");
                _colorMode = bundle.getString("INTENT_COLOR_MODE");
                chaynsSiteMainColor = bundle.getString("INTENT_MAIN_COLOR");
                boolean changedTabId = (bundle.getInt("INTENT_FRAGMENT_TAPPID") != getSmartClientTappId());
                MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);

                if (chaynsSiteMainColor != null && _colorMode != null) {
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
                    setBackgroundColor(_colorMode, changedTabId);
                } else if (pushData != null) {
                    //color from myChaynsPush
                    chaynsSiteMainColor = "#" + pushData.getColor();
                    bundle.putString("INTENT_MAIN_COLOR", chaynsSiteMainColor);
                    setBackgroundColor(String.valueOf(pushData.getColorMode()), changedTabId);
                } else {
                    if(SlitteApp.isChaynsApp()) {
                        sendChaynsSiteDesignRequest(siteId);
                    } else {
                        chaynsSiteColorMode = ColorManager.getINSTANCE().getMode();
                        chaynsSiteMainColor = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(1.0f)));
                        setBackgroundColor(String.valueOf(chaynsSiteColorMode.ordinal()), changedTabId);
                        bundle.putString("INTENT_MAIN_COLOR", chaynsSiteMainColor);
                    }
                }

                WebDialog.getInstance().setWebViewDialogServerUrl();

                pbChaynsWebview = findViewById(R.id.pbChaynsWebview);

                checkTutorial = mShowNoSitesView;
                setShowNoSitesView(false, true);

                boolean stickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION", false);
                if (SlitteApp.isChaynsApp() && !stickyLocation) {
                    String createSiteSiteId = getResources().getString(R.string.create_site_siteid);
                    if (siteId.equalsIgnoreCase(createSiteSiteId) && moreBottomTabs.findTab(-602) == null)
                        customBottomNavigationView.selectTapp(-602);
                    else
                        customBottomNavigationView.clearSelection();
                }

                noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
                login = bundle.getBoolean("INTENT_LOGIN");
                forceSelectLocation = bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION");

                headers = new HashMap<>();
                String webToken = LoginManager.getInstance().getWebToken();
                if (webToken != null)
                    headers.put("Authorization", "Bearer " + webToken);
                int version = StaticMethods.getVersionCode(SlitteApp.getAppContext());
                headers.put("X-mychanys", "" + version);
                headers.put("chayns-login", String.valueOf(login ? 1 : 0));

                if ((externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN")) != null) {
                    bundle.putBoolean("INTENT_ASYNC_LOAD_URL", true);
                    Log.v(TAG, "Opening location");
                    handleLocationFragment(bundle);

                    if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                        MyChaynsPushContents contents = new MyChaynsPushContents();
                        contents.setEnabled(true);
                        contents.setSiteId(siteId);
                        MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(new MyChaynsPushData(contents), null);
                    }
                }
            });
        }
    }

    public String getCurrentSiteId() {
        return siteId;
    }

    private void handleLocationFragment(Bundle bundle) {
        if (m_activityPaused) {
            Log.v(TAG, "Opted out of handleLocationFragment() because activity is paused");
            createChaynsSiteOnNextResumeBundle = bundle;
            return;
        } else {
            createChaynsSiteOnNextResumeBundle = null;
        }

        runOnUiThread(() -> {
            bundle.putString("INTENT_EXTRA_URL_EXTERN", externalUrl);
            boolean stickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION", false);
            if (isChaynsSiteViewCreated() && !stickyLocation) {
                int davidTappId = SlitteApp.getAppContext().getResources().getInteger(R.integer.david3_tappid);
                if (m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getFragmentTappId() != davidTappId && m_navigationManager.getChaynsLocationFragment().getWebView() != null) {
                    m_navigationManager.getChaynsLocationFragment().getWebView().onResume();
                    setChaynsWebviewSettings();

                    // Animation changes for Sticky Location
                    if(!m_navigationManager.getChaynsLocationFragment().isStickyLocation()) {
                        centerIcon = m_navigationManager.getChaynsLocationFragment().getCenterIcon();
                    }

                    if (differentLocation) {
                        getChaynsViewIcon(siteId);
                        onLocationAnimationInEnd();
                        if (m_navigationManager.getChaynsLocationFragment() != null) {
                            m_navigationManager.getChaynsLocationFragment().getWebView().loadUrl("about:blank");
                            new Handler().postDelayed(() -> m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle), 200);
                        }
                        if (centerIcon != null)
                            centerIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (centerIcon != null)
                            centerIcon.setVisibility(View.GONE);
                        String selectTappId = bundle.getString("TAPP_ID");
                        if (!TextUtils.isEmpty(selectTappId)) {
                            //fast switch in the same site
                            new Handler().postDelayed(() -> m_navigationManager.getChaynsLocationFragment().getWebView().loadUrl("javascript:window.chayns.selectTapp({\"id\":" + selectTappId + "}, \"" + additionParam + "\")"), 2000);
                        } else {
                            m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle);
                        }
                        onLocationAnimationInEnd();
                    }
                    m_navigationManager.showHideChaynsLocationFragment(firstTappId, true);

                } else {
                    m_navigationManager.openChaynsLocation(bundle);
                    if (m_navigationManager.getChaynsLocationFragment() != null) {
                        m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle);
                    }
                }
            } else {
                try {
                    if (m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                        ((NewURLFragment) m_navigationManager.getCurrentFragment()).getWebView().getChaynsCalls().tappVisibilityChanged("onLeave");
                    }
                } catch (Exception e) {
                }
                m_navigationManager.setLastSelectedTappId(firstTappId);

                m_navigationManager.openChaynsLocation(bundle);
                if (m_navigationManager.getChaynsLocationFragment() != null) {
                    m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle);
                }

                // Animation changes for Sticky Location
                if (m_navigationManager.getChaynsLocationFragment() != null && !m_navigationManager.getChaynsLocationFragment().isStickyLocation()) {
                    centerIcon = m_navigationManager.getChaynsLocationFragment().getCenterIcon();
                }
            }

            if (rlBottomNavigationViewContainer != null) {
                rlBottomNavigationViewContainer.setAlpha(1.0f);
            }

            if (slidingQRScannerLayout != null) {
                slidingQRScannerLayout.setAlpha(1.0f);
            }

        });

    }

    public void sendChaynsSiteDesignRequest(String siteId) {
        String url = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SITE_DESIGN_URL", "https://service.example/redirect/v0.5/") + siteId + "/locationsettings/raw?fields=design,color,colormode";
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", SlitteApp.getUserAgent())
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Connection", "Keep-Alive")
                .header("Keep-Alive", "timeout=10").build();
        mOkChaynsSiteDesignClient.newCall(request).enqueue(mDesignRequestCallback);
    }

    public void handleWebViewOnShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Prefer the intercom thread activity as host while it is open
        Activity activityToBeAttached;
        if (IntercomThreadActivity.getInstance() != null) {
            activityToBeAttached = IntercomThreadActivity.getInstance();
        } else {
            activityToBeAttached = SlitteActivity.this;
        }
        PermissionManager.checkPermission(activityToBeAttached, PermissionManager.PERMISSIONS.PHOTO, isGranted -> {
            if (!isGranted) {
                return;
            }
            PermissionManager.checkPermission(activityToBeAttached, PermissionManager.PERMISSIONS.STORAGE, isGranted1 -> {
                if (!isGranted1) {
                    return;
                }

                startSelectContentActivity(filePathCallback, fileChooserParams);
            });
        });
    }


    public void startSelectContentActivity(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        List<String> types = new ArrayList<>(Arrays.asList(fileChooserParams.getAcceptTypes()));
        types.remove("");
        boolean noAcceptTypes = types.size() == 0;
        boolean acceptsImages = false;
        for (String s : types) {
            if (s.contains("img/")) {
                acceptsImages = true;
            }
            if (s.contains("image/")) {
                acceptsImages = true;
            }
            if (s.contains("*/")) {
                acceptsImages = true;
            }
            if (acceptsImages) break;
        }
        boolean isImageCaptureAllowed = noAcceptTypes || acceptsImages;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        if (!noAcceptTypes)
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && isImageCaptureAllowed) {
            Uri imageUri = null;
            try {
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

            } catch (Exception ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.e(TAG, ex, "Unable to create Image File");
            }
            // Continue only if the File was successfully created
            if (imageUri != null) {
                mCameraPhotoPath = imageUri.toString();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        if (IntercomThreadActivity.getInstance() != null) {
            IntercomThreadActivity.getInstance().startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        } else {
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }
    }

    public void requestStoragePermission(ICallback callback) {
        if (ContextCompat.checkSelfPermission(SlitteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            callback.callback(true);
        } else {
            writeStoragePermissionCallback = callback;
            ActivityCompat.requestPermissions(SlitteActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE && writeStoragePermissionCallback != null) {
            try {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        writeStoragePermissionCallback.callback(false);
                        return;
                    }
                }
                writeStoragePermissionCallback.callback(true);
            } catch (Exception ex) {
                Log.w(TAG, ex, "exception in onRequestPermissionsResult");

            } finally {
                writeStoragePermissionCallback = null;
            }
        }
    }

    private void setBackgroundColor(String colorMode) {
        setBackgroundColor(colorMode, true);
    }

    private void setBackgroundColor(String colorMode, boolean changeColor) {
        if (colorMode != null) {
            Log.v(TAG, "setBackgroundColor -> " + colorMode);

            switch (colorMode) {
                case "1":
                    chaynsSiteColorMode = ColorManager.MODE.DARK;
                    break;
                case "2":
                    chaynsSiteColorMode = ColorManager.MODE.PURE;
                    break;
                default:
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
                    break;
            }

            if (SlitteApp.isChaynsApp() && changeColor)
                setToolbarBackgroundColor(false, false, SlitteActivity.this);

        } else {
            Log.v(TAG, "setBackgroundColor -> null");
        }
    }

    private void getChaynsViewIcon(String siteId) {
        String url = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SITE_ICON_URL", "https://storage.example/storage/") + siteId + "/Images/icon-57.png";
        if(centerIcon != null) {
            runOnUiThread(() -> Glide.with(SlitteActivity.this)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(centerIcon));
        }
        if (pbChaynsWebview != null) {
            pbChaynsWebview.setVisibility(View.GONE);
        }
    }

    private int getTappBackground(ColorManager.MODE mode, String colorCode) {
        if (colorCode == null) {
            return Color.WHITE;
        }
        float diffPercent;
        int overlay;
        switch (mode) {
            case LIGHT:
                overlay = ColorManager.COLORS.WHITE.getColor();
                diffPercent = 0.07f;
                break;
            case DARK:
                overlay = ColorManager.COLORS.BACKGROUND10.getColor();
                diffPercent = 0.1f;
                break;
            case PURE:
                overlay = ColorManager.COLORS.WHITE.getColor();
                diffPercent = 0.0f;
                break;
            default:
                overlay = 0;
                diffPercent = 0.0f;
        }
        try {
            return ColorManager.getINSTANCE().calculateColor(diffPercent, Color.parseColor(colorCode), overlay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ColorManager.getINSTANCE().calculateColor(diffPercent, Color.WHITE, overlay);
    }

    public static void runOnUI(Runnable run) {
        if (UIHandler == null)
            UIHandler = new Handler(Looper.getMainLooper());
        UIHandler.post(run);
    }

    public void clipOnParents(View view, boolean clip) {
        if(view.getParent() == null)
            return;

        if (view instanceof ViewGroup) {
            ViewGroup myGroup = ((ViewGroup) view);
            myGroup.setClipChildren(clip);
        }

        if(view.getParent() instanceof View)
            clipOnParents((View) view.getParent(), clip);
    }

    public static SlitteActivity getInstance()
    {
        return Instance;
    }

    /**
     * Rebuilds the tab list from TabManager, then refreshes the list adapter, firstTappId and
     * defaultGroupId; onResume calls it with reload true on every resume.
     */
    public void loadTabs(boolean reload) {

        alAllTabs = TabManager.getINSTANCE().getTabGroups();

        // This local list shadows the field of the same name, so the field holds the TabGroups and
        // the local holds the NLevelItems filled by tabsToListView.
        ArrayList<NLevelItem> alAllTabs = new ArrayList<>();

        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this, this.alAllTabs, tabsListView, alAllTabs, inflater, reload);

        // firstTappId is only overwritten when the general group has a first tapp, so otherwise it
        // keeps its previous value (0 before the first assignment).
        if (TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)) != null) {
            firstTappId = TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID();
        }

        defaultGroupId = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (SlitteApp.isChaynsApp()) {
            if (ev != null) {
                try {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (screenBlinkManager != null && screenBlinkManager.isAnimationActive()) {
                            screenBlinkManager.endAnimation(false);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageChanged(Fragment newFragment, Fragment oldFragment, int newTappID, int oldTappID) {

        Log.v(TAG, "onPageChanged");

        SlitteApp.setCurrentTappId(newTappID);

        hideWaitCursor();

        // -2 is written back whenever the stored orientation differs, so an orientation set by the
        // previous tapp does not carry over to the new one.
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
            SlitteApp.setCurrentScreenOrientation(this, -2);
        }

        // The title image starts enabled only in layout mode 0; a Tab parcel that asks to hide it,
        // or a NORMAL view mode, turns it off again.
        boolean showTitleImage = SettingsManager.getINSTANCE().getLayoutMode() == 0;
        if (showTitleImage && newFragment instanceof BaseFragment) {
            Bundle bun = newFragment.getArguments();
            Tab tapp = bun.getParcelable("TAB_ARGS_PARCEL");
            if( tapp != null ) {
                showTitleImage = !tapp.isHideTitleImage();
            }
        }

        if (showTitleImage) {
            // Unlike the check above, this block does not test the fragment type, so
            // getArguments() must return a non-null Bundle whenever showTitleImage is still true
            // here.
            Bundle bun = newFragment.getArguments();
            Tab tapp = bun.getParcelable("TAB_ARGS_PARCEL");
            if (tapp != null && tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.NORMAL) {
                showTitleImage = false;
            }
        }


        recalculateFABMargin();


        boolean urlChanged = false;

        String param = "";



        // A different tapp id always counts as a URL change; for the same id the check below
        // compares the two webviews' URLs.
        if(newTappID != oldTappID) { //if tapp changed
            urlChanged = true;
        }

        if(SlitteApp.getTappURLParam(newTappID) != null) {
            param = SlitteApp.getTappURLParam(newTappID);
        }

        lastTappParams.equalsIgnoreCase(param);

        if(!urlChanged) { //same tapp: the url counts as changed when both webviews show different urls

            // These casts assume both fragments are NewURLFragment whenever the tapp id did not
            // change; another fragment type here throws ClassCastException.
            NewURLFragment fragment = (NewURLFragment) newFragment;
            NewURLFragment oldFragment2 = (NewURLFragment) oldFragment;
            if(fragment != null && oldFragment2 != null) {
                ChaynsWebView webView = fragment.getWebView();
                ChaynsWebView webView2 = oldFragment2.getWebView();

                if(webView != null && webView2 != null) {
                    String newURL = webView.getUrl();
                    String oldURL = webView2.getUrl();
                    if(newURL != null) {
                        // Stays false when the new webview has no URL yet, so a same-tapp switch
                        // to an unloaded page is treated as unchanged.
                        urlChanged = !newURL.equals(oldURL);
                    }
                }
            }
        }
        // Release geo location, bluetooth and NFC of the previous tapp
        if (oldFragment instanceof NewURLFragment) {
            // Only a changed URL notifies the old tapp of the visibility change; live geo
            // location, the bluetooth callback and scan, and NFC are released on every switch.
            NewURLFragment fragment = (NewURLFragment) oldFragment;
            if (fragment.getWebView() != null) {
                if(urlChanged)
                    fragment.getWebView().getChaynsCalls().tappVisibilityChanged();
                if (fragment.getWebView().getChaynsCalls().isGPSScanning()) {
                    fragment.getWebView().getChaynsCalls().stopLiveGeoLocation();
                    fragment.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }
                fragment.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                fragment.getWebView().getChaynsCalls().enableBluetoothScan(false);
                fragment.getWebView().setBluetoothCallbackFunction(null);
                if(fragment.getWebView().isNFCEnabled()) {
                    EventBus.getInstance().post(new OnNFCEvent(false));
                }
            }
        }

        try {
            // This and the next block match BaseListFragment by class name two and one levels up;
            // a fragment one level down from it is matched only by the second block, so onVisible
            // runs once for it.
            if (newFragment.getClass().getSuperclass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFragment).onVisible();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (newFragment.getClass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFragment).onVisible();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //stop the bluetooth scan if it is active.
        if (BluetoothManager.getInstance().isActive()) {
            // The global bluetooth scan is stopped on every page switch, regardless of which tapp
            // started it.
            BluetoothManager.getInstance().stopScan();
        }

        if (newFragment instanceof NewURLFragment) {
            NewURLFragment fragment = (NewURLFragment) newFragment;

            fragment.resizeHeaderFragment(isScreenSmall);

            fragment.onVisible();

            if (fragment.getWebView() != null) {
                // Tapp 394940 is refreshed even when its URL is unchanged.
                if (urlChanged || newTappID == 394940) {
                    Log.v("NewURLFragment", "Webview Height: " + fragment.getWebView().getHeight());

                    if (!getInstance().isAnimating)
                        getInstance().hideWebviewScreenshot();

                    // A webview below 50 pixels high goes through checkReload rather than a direct
                    // reload or a selectTapp call.
                    if (fragment.getWebView().getHeight() < 50) {
                        fragment.getWebView().checkReload();
                    } else {
                            if (SlitteApp.isChaynsApp()) {
                                fragment.getWebView().reload();
                                fragment.getWebView().onResume();
                                fragment.getWebView().resumeTimers();
                                fragment.getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");
                            } else {
                                // JSONObject.quote escapes and quotes the param, so it reaches the
                                // JavaScript call as a string literal; the param is removed
                                // afterwards so it is sent only once.
                                fragment.getWebView().loadUrl("javascript:window.chayns.selectTapp({" + "\"id\":" + newTappID + "}, " + JSONObject.quote(param) + ")");
                                lastTappParams = param;
                                SlitteApp.removeTappURLParam(newTappID);
                            }
                    }
                }
            }
        } else {
            // The title image is toggled only for fragments that are not NewURLFragment.
            toggleTitleImage(showTitleImage);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void scheduleUpdate() {
        Log.v(TAG, "scheduleUpdate");
        // Runs 2 seconds after the window is attached; the first run requests all data and clears
        // the "first_start" flag, so later runs do nothing.
        m_handler.postDelayed(() -> {
            boolean bFirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);
            if (bFirstStart) {
                Intent iDataReq = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                startService(iDataReq);
                Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
            }
        }, 2000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.v(TAG, "onAttachedToWindow");

        scheduleUpdate();
    }

    public void hideShowBubbleQR(boolean show) {
        // The bubble is only touched on the chayns app, on API 23 or higher, with the overlay
        // permission, and while the QR service is bound.
        if (SlitteApp.isChaynsApp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) && mQrServiceBounded) {
            if (qrBubbleService != null) {
                qrBubbleService.hideShowQrBubble(show);
            }
        }
    }

    @Override
    public void onResume() {

        Log.v(TAG, "onResume");

        super.onResume();

        setStatusBarColor();

        if(moreBottomTabs != null){
            moreBottomTabs.onResume();
        }

        if (SlitteApp.isChaynsApp()) {
            if (m_navigationManager != null) {
                if (m_navigationManager.getFragmentsList() != null) {
                    // An empty fragment list while fragments still exist is taken as the state
                    // left by a low-memory suspension; the app restarts its launch task and exits
                    // the process.
                    if (m_navigationManager.getFragmentsList().size() == 0 && m_navigationManager.getAllFragments().size() > 0) {
                        try {
                            SlitteActivity ctx = getInstance();
                            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                            if (i != null) {
                                Intent mainIntent = Intent.makeRestartActivityTask(i.getComponent());
                                ctx.startActivity(mainIntent);
                                Runtime.getRuntime().exit(0);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Failed to restart the app after low memory suspension");
                        }
                    }
                }
            }

            //close the qr head if the permission is no more available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                stopQrHeadService();
            }
            //close the qr bubble if the service is bound
            if(mQrServiceBounded && qrBubbleService !=null)
                qrBubbleService.hideShowQrBubble(false);
            if (slidingQRScannerLayout != null) {
                slidingQRScannerLayout.onResume();
            }
        }




        if(LoginManager.getInstance().getAmazonRequestContext() != null)
            LoginManager.getInstance().getAmazonRequestContext().onResume();

        try {
            Intent iDataReq = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
            SlitteApp.getAppContext().startService(iDataReq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Tabs reload on every resume, and the data service is asked to refresh them, so changes
        // made while paused appear.
        this.loadTabs(true);

        if(SlitteApp.isChaynsApp()) {
            if (customBottomNavigationView != null) {
                if(m_navigationManager.isShowLocation() && m_navigationManager.getChaynsLocationFragment() != null && !m_navigationManager.getChaynsLocationFragment().isStickyLocation()){
                    customBottomNavigationView.clearSelection();
                }else {
                    int currentTapp = TabManager.getINSTANCE().getCurrentTappId();
                    // A current tapp id of 0 means no tapp is selected, so the first bottom tab is
                    // selected instead.
                    if (currentTapp == 0) {
                        customBottomNavigationView.setSelectionIndex(0);
                    } else {
                        customBottomNavigationView.selectTapp(currentTapp);
                        if(moreBottomTabs != null && moreBottomTabs.getVisibility()==View.VISIBLE){
                            moreBottomTabs.hide();
                        }
                    }
                }
            }
        }


        int resultCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            SlitteApp.getGoogleApiClient().connect();
        }

        //Notifications in der Menuleiste löschen
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // 6515 is the id of the notification that resuming the activity removes from the
                // status bar.
                notificationManager.cancel(6515);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e(TAG, ex, "onResume ex 1");
        }
        try {
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex, "onResume ex 2");
        }
        EventBus.getNotificationInstance().register(this);

        this.m_activityPaused = false;

        try {
            if (SlitteApp.isInUACGroup(1) || SlitteApp.isDebug())
                WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", true));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "onResume ex 3", new LogData().add("ex_message", ex.getMessage()));
        }

        Intent intent = getIntent();
        String intentAction = null;

        if (intent != null) {
            intentAction = intent.getAction();
        }

        // The extra is removed before the tapp is selected, so a later resume does not select it
        // again; with no extra and no last tapps, the chayns app opens firstTappId.
        if (intent != null && intent.hasExtra("PREF_LAST_SELECTED_TAPP")) {
            OnSelectTapEvent tapEvent = new OnSelectTapEvent(intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0), null, OnSelectTapEvent.TapEventType.TAPPID, false);
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
            onSelectTabEvent(tapEvent);
        } else if (lastTapps == null || lastTapps.size() < 1) {
            if (SlitteApp.isChaynsApp()) {
                OnSelectTapEvent tapEvent = new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false);
                onSelectTabEvent(tapEvent);
            }
        }

        if (SlitteApp.isChaynsApp() && LoginManager.getInstance().isLoggedIn()) {
            // Only one pending link is handled per resume, in the order dynamic link, CC link,
            // then Stadtquiz link; the finally blocks clear all three so none is replayed.
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null) != null) {
                try {
                    String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", "");
                    Uri param = Uri.parse(data);

                    if (intent == null) {
                        intent = new Intent();
                    }

                    if (param != null) {
                        intent.setData(param);
                        intentAction = "INTENT_ACTION_DYNAMICLINK_PROTOCOL";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null);
                }
            } else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null) != null) {
                try {
                    String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", "");
                    Uri param = Uri.parse(data);

                    if (intent == null) {
                        intent = new Intent();
                    }

                    if (param != null) {
                        intent.setData(param);
                        intentAction = "INTENT_ACTION_CHAYNS_PROTOCOL";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null);
                }
            } else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null) != null) {
                try {
                    String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", "");
                    Uri param = Uri.parse(data);

                    if (intent == null) {
                        intent = new Intent();
                    }

                    if (param != null) {
                        intent.setData(param);
                        intentAction = "INTENT_ACTION_CHAYNS_PROTOCOL";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null);
                }
            }

            String tappAction = null;
            if (intent != null && intent.getData() != null) {
                tappAction = intent.getData().getQueryParameter("tappAction");
            }

            // On a cold start the sliding QR scanner is closed unless the link's tappAction is
            // "scan_qr", which keeps it open for scanning.
            if(!SlitteApp.isAppFromBackground()) {
                if (tappAction == null) {
                    closeSlidingQRScanner();
                } else {
                    if (!tappAction.equalsIgnoreCase("scan_qr")) {
                        closeSlidingQRScanner();
                    }
                }
            }
        }

        handleOnResumeAction(intent, intentAction);

        getWindow().getDecorView().findViewById(android.R.id.content);

        handleKeyboardOpened();

        if (!SlitteApp.isChaynsApp()) {
            if (createChaynsSiteOnNextResumeBundle != null) {
                handleLocationFragment(createChaynsSiteOnNextResumeBundle);
            }
        }

        // Bluetooth being off and missing nearby permissions are expected states and are logged at
        // debug level; other unlock errors are logged as warnings.
        try {
            //start or stop the auto unlock service depending on the bookings
            IWeechAutoUnlockServiceHandler.getInstance().startOrStopServiceBasedOnBookings(null);

        } catch (IWeechUnlockException iwEx) {
            if (iwEx.getType() == IWeechUnlockException.Type.BLUETOOTH_OFF || iwEx.getType() == IWeechUnlockException.Type.NEARBY_PERMISSIONS_NOT_GRANTED) {
                Log.d(TAG, iwEx, "startOrStopServiceBasedOnBookings: " + iwEx.getType().toString());
            } else {
                Log.w(TAG, iwEx, "startOrStopServiceBasedOnBookings iweech exception, iwEx: " + iwEx.getMsg());
            }
        } catch (Exception ex) {
            Log.w(TAG, ex, "startOrStopServiceBasedOnBookings exception");
        }
    }

    /**
     * Routes the resume intent by action; a null intent or action does nothing, and unknown
     * actions are ignored.
     */
    private void handleOnResumeAction(Intent intent, String intentAction) {
        if (intent != null && intentAction != null) {
            switch (intentAction) {
                case "INTENT_ACTION_CHAYNS_PROTOCOL":
                    handleChaynsProtocol(intent);
                    break;
                case "INTENT_ACTION_DYNAMICLINK_PROTOCOL":
                    handleDynamicLinkProtocol(intent);
                    break;
                case "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI":
                    handleBeaconNotification(intent);
                    break;
                case NfcAdapter.ACTION_NDEF_DISCOVERED:
                case NfcAdapter.ACTION_TAG_DISCOVERED:
                case NfcAdapter.ACTION_TECH_DISCOVERED:
                    handleNfcDiscovered(intent);
                    break;

                case "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION":
                    handleSplashIntentNotification(intent);

                    break;
            }
        }
    }

    private void handleChaynsProtocol(Intent _intent) {

        Uri m_data = _intent.getData();
        if (m_data == null) {
            return;
        }

        String m_host = m_data.getAuthority();
        if (m_host == null) {
            return;
        }

        switch (m_host.toLowerCase()) {
            case "selecttapp": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleSelectTappIntent(m_data);
                break;
            }
            case "selectlocation": {
                handleSelectLocationIntent(_intent, m_data);
                break;
            }
            case "login": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleLoginIntent(m_data);
                break;
            }
            case "enforcelogin": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                LoginManager.getInstance().handelAuthProviderToken(m_data);
                setIntent(null);
                break;
            }
            case "chayns.cc": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleSelectCCIntent(m_data);
                setIntent(null);
                break;
            }

            case "wmw-quiz.de":
            case "stadtquiz.de": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleQuizIntent(m_data);
                setIntent(null);
                break;
            }
            default: {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                setIntent(null);
                break;
            }
        }

        //subdomains of stadtquiz.de are quiz links as well
        if (m_host.toLowerCase().contains(".stadtquiz" +
                ".de")) {
            handleQuizIntent(m_data);
            setIntent(null);
        }

        // at this point we will check, if we have set any password reset param
        Object resetPasswordParam = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null);
        if (resetPasswordParam != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null);
            onSelectTabEvent(new OnSelectTapEvent(-2, "?accordion=accessEMail",
                    OnSelectTapEvent.TapEventType.TAPPID, false));
        }
    }

    private void handleDynamicLinkProtocol(Intent _intent) {
        final Uri m_data = _intent.getData();
        if (m_data == null) {
            return;
        }

        final String m_host = m_data.getAuthority();
        if (m_host != null && m_host.equals("chayns.cc")) {
            handleSelectCCIntent(m_data);
            setIntent(null);
            return;
        }
        if (m_host != null && m_host.equals("wmw-quiz.de")) {
            handleQuizIntent(m_data);
            setIntent(null);
            return;
        }

        if (m_host != null && m_host.equals("stadtquiz.de")) {
            handleQuizIntent(m_data);
            setIntent(null);
            return;
        }

        //subdomains of stadtquiz.de are quiz links as well
        if (m_host != null && m_host.toLowerCase().contains(".stadtquiz.de")) {
            handleQuizIntent(m_data);
            setIntent(null);
            return;
        }

        final String path = m_data.getPath();
        if (path == null) {
            return;
        }

        final String[] paths = {"/selecttapp", "/selectlocation", "/login", "/enforcelogin", "/default"};
        int index = 0;
        for (; index < paths.length; index++) {
            if (path.toLowerCase().startsWith(paths[index])) {
                break;
            }
        }
        if (index >= paths.length) {
            index = 4;
        }
        switch (paths[index]) {
            case "/selecttapp":
                handleSelectTappIntent(m_data);
                break;
            case "/selectlocation":
                handleSelectLocationIntent(_intent, m_data);
                break;
            case "/login":
                handleLoginIntent(m_data);
                break;
            case "/enforcelogin":
                LoginManager.getInstance().handelAuthProviderToken(m_data);
                setIntent(null);
                break;
            case "/default":
                break;
        }
    }

    private void handleBeaconNotification(Intent BeaconIntent) {
        int action = BeaconIntent.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
        if (action > 0) {
            String actionParam = BeaconIntent.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
            onSelectTabEvent(new OnSelectTapEvent(actionParam, null));
            setIntent(null);
        }
    }

    private void handleNfcDiscovered(final Intent nfcIntent) {
        m_handler.postDelayed(() -> onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(nfcIntent)), 200);
    }

    private void handleSplashIntentNotification(final Intent pushIntent) {
        if (WebDialog.getInstance() != null) {
            WebDialog.getInstance().dismissWebViewDialog(null, false);
        }

        if (pushIntent.hasExtra("id") && pushIntent.hasExtra("type")) {
            String type = pushIntent.getStringExtra("type");

            if (type != null && type.contains("rss-")) {
                final String typeRep = type.replace("rss-", "");
                showHideChaynsSiteView(false);
                m_handler.postDelayed(() -> {
                    OnSelectTapEvent tappEvent = new OnSelectTapEvent(typeRep, null, OnSelectTapEvent.TapEventType.NAME);
                    EventBus.getInstance().post(tappEvent);
                }, 200);

                animateMainLayoutAlpha();
                //clear intent, so it will not be handled again
                setIntent(null);
                return;
            }
            if (pushIntent.hasExtra("chaynsSite")) {
                chaynsSiteBundle = pushIntent.getBundleExtra("chaynsSite");
            }
            if (chaynsSiteBundle != null) {
                //select first tapp
                if (TabManager.getINSTANCE().getCurrentTappId() != getFirstTappId()) {
                    selectFirstTapp();
                }

                chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);

                //create new chayns view
                if (processIntentAsync) {
                    processIntentAsync = false;
                }
                Handler nfcHandler = new Handler();
                nfcHandler.postDelayed(() -> {
                    createChaynsSiteView(chaynsSiteBundle);
                    chaynsSiteBundle = null;
                    setIntent(null);
                }, 200);

                return;
            }
        }

        //Only select the tapp when it is not the last selected one
        int tappId = pushIntent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
        if (pushIntent.hasExtra("tappId")) {
            int newtappId = -1;
            //we need to try catch this, should not be a reason for crashing whole app because there is no tappid value.
            try {
                newtappId = Integer.parseInt(pushIntent.getStringExtra("tappId"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (newtappId >= 0 && newtappId != tappId) {
                chaynsSiteBundle = null;
                if (pushIntent.hasExtra("chaynsSite")) {
                    chaynsSiteBundle = pushIntent.getBundleExtra("chaynsSite");
                }

                if (chaynsSiteBundle != null) {

                    //select first tapp
                    if (TabManager.getINSTANCE().getCurrentTappId() != getFirstTappId()) {
                        selectFirstTapp();
                    }

                    chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);

                    if (processIntentAsync) {
                        processIntentAsync = false;
                    }

                    //create new chayns view
                    Handler nfcHandler = new Handler();
                    nfcHandler.postDelayed(() -> {
                        createChaynsSiteView(chaynsSiteBundle);
                        chaynsSiteBundle = null;
                        setIntent(null);
                    }, 200);

                    return;

                } else {
                    animateMainLayoutAlpha();

                    if (SlitteApp.isChaynsApp()) {
                        final int newTappIdClone = newtappId;
                        m_handler.postDelayed(() -> {
                                    OnSelectTapEvent tappEvent = new OnSelectTapEvent(newTappIdClone
                                            , null, OnSelectTapEvent.TapEventType.TAPPID, false);
                                    EventBus.getInstance().post(tappEvent);
                                }
                                , 200);
                    } else {

                        //reset the push values before reading them from the extras
                        this.pushUrl = null;
                        pushUrlParam = null;
                        String startAction = null;
                        if (pushIntent.hasExtra("INTENT_EXTRA_PUSH_ACTION")) {
                            startAction = pushIntent.getStringExtra("INTENT_EXTRA_PUSH_ACTION");
                        }
                        if (pushIntent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
                            this.pushUrl = pushIntent.getStringExtra("INTENT_EXTRA_URL_EXTERN");
                            //remember the tab id of the push
                            this.pushTabId = newtappId;
                            if (this.pushUrl != null && this.pushUrl.contains("?")) {
                                this.pushUrlParam = pushUrl.substring(pushUrl.indexOf("?") + 1);
                            }
                        }
                        if (pageChangeListenerCallback != null && pageListenerTypes.size() > 0) {
                            // notify the page listener only if it listens for push notifications
                            if (pageListenerTypes.contains(PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.getValue())) {
                                PageChangeListenerCall.PageChangeListenerResponse response = new PageChangeListenerCall.PageChangeListenerResponse(
                                        PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.getValue(), "pushNotification",
                                        new PageChangeListenerCall.PageChangeCallbackObject(
                                                null, newtappId, this.pushUrlParam, SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
                                                startAction, this.pushUrl, null
                                        ));
                                pageChangeListenerCallback.callback(response);
                            }
                        }
                    }
                }
            }
            //clear intent, so it will not be handled again
            setIntent(null);
            return;
        }

        if (pushIntent.hasExtra("type")) {
            animateMainLayoutAlpha();

            String pushType = pushIntent.getStringExtra("type");
            if (!"ShowTapp".equalsIgnoreCase(pushType)) {
                return;
            }

            String newTapp = pushIntent.getStringExtra("tappname");
            int newtappId = -1;
            //we need to try catch this, should not be a reason for crashing whole app because there is no tappid value.
            try {
                newtappId = Integer.parseInt(newTapp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //select by tapp id if the name is numeric, otherwise by name
            if (newTapp != null && newtappId != tappId) {
                if (m_navigationManager.isShowLocation()) {
                    showHideChaynsSiteView(false);
                }
                final String newTappClone = newTapp;

                if (newtappId > 0) {
                    final int newTappIdClone = newtappId;
                    m_handler.postDelayed(() -> {
                                OnSelectTapEvent tappEvent = new OnSelectTapEvent(newTappIdClone, null, OnSelectTapEvent.TapEventType.TAPPID, false);
                                EventBus.getInstance().post(tappEvent);
                            }
                            , 200);
                } else {
                    final String newTappClone1 = newTappClone;
                    m_handler.postDelayed(() -> {
                        OnSelectTapEvent tappEvent = new OnSelectTapEvent(newTappClone1, null);
                        EventBus.getInstance().post(tappEvent);
                    }, 200);
                }
                //clear intent, so it will not be handled again
                setIntent(null);
            }
        }
    }

    public String getPushUrl() {
        return this.pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    private void handleLoginIntent(Uri _data) {
        String accessToken = _data.getQueryParameter("accessToken");

        if (accessToken == null) {
            return;
        }

        LoginManager.getInstance().openTobitSession(LoginTypes.None, accessToken);

        //clear intent, so it will not be handled again
        getIntent().replaceExtras(new Bundle());
        getIntent().setAction("");
        getIntent().setData(null);
        getIntent().setFlags(0);
    }

    private void handleSelectLocationIntent(Intent _intent, Uri _data) {
        String targetUri = null;
        List<Triple<String, String, Boolean>> addUriParams = new ArrayList<>();

        targetUri = _data.getQueryParameter("targetUri");
        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_TARGETURI")) {
            targetUri = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_TARGETURI");
        }

        if (targetUri != null) {
            targetUri = Uri.decode(targetUri);
        }

        String siteIdString = _data.getQueryParameter("siteId");
        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_SITEID")) {
            siteIdString = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_SITEID");
        }

        String tappIdString = _data.getQueryParameter("tapp");
        if (_data.getQueryParameter("tappId") != null) {
            tappIdString = _data.getQueryParameter("tappId");
        }

        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPID")) {
            tappIdString = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPID");
        }

        String tappActionString = _data.getQueryParameter("tappAction");
        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")) {
            tappActionString = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPACTION");
        }

        String mainColor = null;
        int colorMode = 0;
        if (siteIdString != null) {
            if (targetUri == null) {
                targetUri = "https://chayns.net/" + siteIdString;
                if (tappIdString != null) {
                    targetUri += "/tapp/index/" + tappIdString;
                }
            }

            //try to get color of mychayns site
            final MyChaynsPushData m_pushDataSingle = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteIdString);
            if (m_pushDataSingle != null) {
                mainColor = m_pushDataSingle.getColor();
                colorMode = m_pushDataSingle.getColorMode();

                if (mainColor != null && !mainColor.contains("#")) {
                    mainColor = "#" + mainColor;
                }
            }
        }

        if (targetUri == null) {
            return;
        }

        if (tappActionString != null) {
            addUriParams.add(new Triple<>("tappAction", tappActionString, false));
        }

        String uriQueryParams = getQueryFromChaynsProtocol(_data, addUriParams);

        //create chaynsSite Bundle.
        Bundle chaynsSiteBundle = null;

        if (_intent.hasExtra("location_settings")) {
            chaynsSiteBundle = _intent.getBundleExtra("location_settings");
        }

        if (chaynsSiteBundle == null) {
            chaynsSiteBundle = new Bundle();
            chaynsSiteBundle.putString("INTENT_EXTRA_URL_EXTERN", targetUri);
            chaynsSiteBundle.putString("INTENT_EXTRA_TITLE", null);
            chaynsSiteBundle.putString("INTENT_MAIN_COLOR", mainColor);
            chaynsSiteBundle.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
            chaynsSiteBundle.putString("INTENT_SITEID", siteIdString);
            chaynsSiteBundle.putBoolean("INTENT_LOGIN", true);
            chaynsSiteBundle.putString("TAPP_ID_URL", null);
            chaynsSiteBundle.putString("TAPP_ID", tappIdString);
            chaynsSiteBundle.putString("TAPP_ADDITIONAL_PARAM", uriQueryParams);
            chaynsSiteBundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
            chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
            chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
            chaynsSiteBundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
        }

        this.chaynsSiteBundle = chaynsSiteBundle;

        //select main tapp
        if (m_navigationManager.isChaynsLocationFragmentCreated()) {

            m_navigationManager.showHideChaynsLocationFragment(firstTappId, true);

            //Show animation
            onLocationAnimationInStart();
            onLocationAnimationInEnd();
        } else if (TabManager.getINSTANCE().getCurrentTappId() != getFirstTappId()) {
            //select first tapp
            selectFirstTapp();
        }

        if (processIntentAsync) {
            processIntentAsync = false;
        }

        if (chaynsSiteBundle != null) {
            //create new chayns view
            Handler nfcHandler = new Handler();
            nfcHandler.postDelayed(() -> {
                createChaynsSiteView(this.chaynsSiteBundle);
                this.chaynsSiteBundle = null;
            }, 500);
        }

        //clear intent, so it will not be handled again
        setIntent(null);
    }

    public int getFirstTappId() {
        return firstTappId;
    }

    private String getQueryFromChaynsProtocol(Uri _data, List<Triple<String, String, Boolean>> addUriParams) {
        if (_data == null) {
            return null;
        }

        try {
            boolean additionalParamsFound = false;
            Iterator<String> keys;
            StringBuilder builder = new StringBuilder();
            keys = _data.getQueryParameterNames().iterator();
            while (keys.hasNext()) {
                String key = keys.next();

                if (key.equalsIgnoreCase("siteId") || key.equalsIgnoreCase("tappId")) {
                    continue;
                }

                String value = _data.getQueryParameter(key);
                if (value == null) {
                    continue;
                }

                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(value);

                additionalParamsFound = true;
            }

            if (addUriParams != null) {
                Iterator<Triple<String, String, Boolean>> iter = addUriParams.iterator();
                while (iter.hasNext()) {
                    Triple<String, String, Boolean> uriParam = iter.next();
                    if (uriParam.getThird() || !builder.toString().contains(uriParam.getFirst())) {
                        builder.append("&");
                        builder.append(uriParam.getFirst());
                        builder.append("=");
                        builder.append(uriParam.getSecond());
                        additionalParamsFound = true;
                    }
                }
            }

            if (!additionalParamsFound) {
                return null;
            }

            return builder.toString().replaceFirst("&", "?");
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get parameters", new LogData().add("ex", ex));
            return null;
        }

    }

    public void selectFirstTapp() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
    }

    private void handleSelectTappIntent(Uri _data) {

        String tappParamsOnly = getQueryFromChaynsProtocol(_data, null);

        //get internalname
        String internalName = _data.getQueryParameter("InternalName");
        if (internalName != null) {
            onSelectTabEvent(new OnSelectTapEvent(internalName, tappParamsOnly, OnSelectTapEvent.TapEventType.NAME));
            setIntent(null);

            return;
        }

        String showName = _data.getQueryParameter("ShowName");
        if (showName != null) {
            onSelectTabEvent(new OnSelectTapEvent(showName, tappParamsOnly, OnSelectTapEvent.TapEventType.TEXT));
            setIntent(null);

            return;
        }

        String tappPosition = _data.getQueryParameter("Position");
        if (_data.getQueryParameter("Position") != null) {
            onSelectTabEvent(new OnSelectTapEvent(tappPosition, tappParamsOnly, OnSelectTapEvent.TapEventType.POSITION));
            setIntent(null);

            return;
        }

        String tappAction = _data.getQueryParameter("tappAction");
        if (!TextUtils.isEmpty(tappAction) && tappAction.equalsIgnoreCase("scan_qr")) {
            Handler _handler = new Handler();
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setOpenScannerWithShortcut(true);
                    openSlidingQRScanner();
                    setIntent(null);
                }
            }, 1000);
            return;
        }

        String tappIdString = _data.getQueryParameter("TappID");
        if (tappIdString == null) {
            tappIdString = _data.getQueryParameter("tappId");
        }

        if (tappIdString == null) {
            tappIdString = String.valueOf(firstTappId);
        }

        int tappId = -1;
        try {
            tappId = Integer.parseInt(tappIdString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (tappId <= 0) {
            return;
        }
        if (SlitteApp.isChaynsApp() && tappParamsOnly != null && tappId == firstTappId) {
            m_navigationManager.showHideChaynsLocationFragment(tappId, true);
        }

        if (SlitteApp.isChaynsApp()) {
            onSelectTabEvent(new OnSelectTapEvent(tappId, tappParamsOnly, OnSelectTapEvent.TapEventType.TAPPID, false));
        } else {
            //only hand over the tappParams to chayns screen
            selectTappJavascript(tappId, tappParamsOnly);
        }
        setIntent(null);
    }


	private void handleSelectCCIntent(Uri webIntentUri) {
		if (webIntentUri == null) return;
		try {
			// The URI is URL-encoded into the ccUrl parameter so its own query characters do not
			// split the outer query string; an encoding failure is caught and the tab switch is
			// skipped.
			String siteId = "?tappAction=cc" + "&ccUrl=" + URLEncoder.encode(webIntentUri.toString(), "UTF-8");

			// When the location view is showing, its center icon and external URL are cleared so
			// the first tapp opens without the previous external page.
			if (m_navigationManager.isShowLocation()) {
				centerIcon.setImageDrawable(null);
				externalUrl = null;

			}
			onSelectTabEvent(new OnSelectTapEvent(firstTappId, siteId, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
		} catch (Exception e1) {
			e1.printStackTrace();
		}


	}

	private void handleQuizIntent(Uri webIntentUri) {
		if (webIntentUri == null) return;
		try {
			// Same as the cc intent, but the encoded URI goes into quizUrl and any open chayns
			// site view is closed before the first tapp is selected.
			String siteId = "?tappAction=quiz" + "&quizUrl=" + URLEncoder.encode(webIntentUri.toString(), "UTF-8");

			if (m_navigationManager.isShowLocation()) {
				closeChaynsSiteView();
				centerIcon.setImageDrawable(null);
				externalUrl = null;

			}
			onSelectTabEvent(new OnSelectTapEvent(firstTappId, siteId, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
		} catch (Exception e1) {
			e1.printStackTrace();
		}


	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
		Log.flush();
		AirdentifyManager.INSTANCE.requestAirdentifyStatus(response -> {
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", response.getRange());
		});
		LoginManager.getInstance().registerTracker();
	}

	@Subscribe
	public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed event) {
		if (event != null) {
			SlitteApp.isActivityInForeground();
		}
	}



	@Override
	protected void onRestart() {
		Log.v(TAG, "onRestart");
		super.onRestart();
		try {
			EventBus.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "onRestart", new LogData().add("ex_message", e.getMessage()));
		}


		m_navigationManager.onRestart();

		if (SlitteApp.isReloadOnForeGround()) {
			if (!SlitteApp.IsSplashscreenGetSlitteData()) {
				LoginManager.getInstance().renewWebToken();
			}
			SlitteApp.setIsSplashscreenGetSlitteData(false);
			SlitteApp.setReloadOnForeGround(false);
		}
	}

	@Override
	protected void onPause() {


		Log.v(TAG, "onPause");




		if (mShowNoSitesView) {
			setShowNoSitesView(true, false);
		}

		// Multi-window mode exists only from API 24; when paused there, the soft keyboard is
		// hidden and wasMultiWindow is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isInMultiWindowMode()) {
				wasMultiWindow = true;
				final View layout = getWindow().getDecorView().findViewById(android.R.id.content);
				InputMethodManager input = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (input != null)
					input.hideSoftInputFromWindow(layout.getWindowToken(), 0);
			}
		}
		super.onPause();
		try {
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The paused flag and background state are set after super.onPause and after leaving the
		// notification bus.
		m_activityPaused = true;
		SlitteApp.setAppFromBackground(true);

		if (SlitteApp.isChaynsApp()) {

			if (isShowSlidingQRScanner && slidingQRScannerLayout != null) {
				slidingQRScannerLayout.getQrScannerDialog();
			}
			// slidingQRScannerLayout is optional, so it is paused only when it is set.
			if (slidingQRScannerLayout != null) {
				slidingQRScannerLayout.onPause();
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// Only NewURLFragment and BaseListFragment know how to recalculate their views; any other
		// current fragment, or none, is left as is.
		Fragment fragment = m_navigationManager.getCurrentFragment();
		if (fragment instanceof NewURLFragment) {
			((NewURLFragment) fragment).recalculateView();
		} else if (fragment instanceof BaseListFragment) {
			((BaseListFragment) fragment).recalculateView();
		}




		if (SlitteApp.isChaynsApp()) {
			// Only the night bits of uiMode are compared; UI_MODE_NIGHT_UNDEFINED matches neither
			// case and leaves locationColorMode and the toolbar as they were.
			switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
				case Configuration.UI_MODE_NIGHT_YES:
					locationColorMode = ColorManager.MODE.DARK;
					setToolbarBackgroundColor(false, true, this);
					if (SlitteApp.isChaynsApp()) {
						if (!isChaynsSiteViewVisible()) {
							SlitteApp.setStatusBarColor(getInstance(), 0);
						}
					}
					break;

				case Configuration.UI_MODE_NIGHT_NO:
					locationColorMode = ColorManager.MODE.LIGHT;
					setToolbarBackgroundColor(false, true, this);
					if (SlitteApp.isChaynsApp()) {
						if (!isChaynsSiteViewVisible()) {
							SlitteApp.setStatusBarColor(getInstance(), 0);
							SlitteApp.setStatusBarTextColor(this, false);
						}
					}
					break;
			}
		}






		// 1 = portrait, 9 is treated as portrait as well
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == 9) {
			isLandscape = false;
		} else {
			isLandscape = true;
		}

		handleScreenSizeChanged(false, newConfig.screenHeightDp);


		isNewConfig = true;
		// isNewConfig stays true for 500 ms after each configuration change, so code that checks
		// it can tell a change that just happened; a second change within that window restarts a
		// timer but the earlier one still clears the flag at its own 500 ms mark.
		new Handler().postDelayed(() -> {
			isNewConfig = false;
		}, 500);


		if (slidingQRScannerLayout != null) {
			if (slidingQRScannerLayout.getQrScannerDialog() != null) {

				setDragView();
				slidingQRScannerLayout.getQrScannerDialog().configureDialogStyle();
				// An expanded panel gets its camera stopped and restarted with the last code type
				// so the preview matches the new layout; a collapsed or hidden panel gets its
				// camera stopped and its main view made fully transparent.
				if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
					QRScanCall.CodeType payType					= slidingQRScannerLayout.getQrScannerDialog().getLastCodeType();
					slidingQRScannerLayout.getQrScannerDialog().stopCamera(false);
					slidingQRScannerLayout.getQrScannerDialog().startCamera(false, false,payType);
					slidingQRScannerLayout.getQrScannerDialog().setMainAlpha(1.0f);
				} else {
					slidingQRScannerLayout.getQrScannerDialog().stopCamera();
					slidingQRScannerLayout.getQrScannerDialog().setMainAlpha(0.0f);
				}
			}
		}
		if (SlitteApp.isChaynsApp()) {
			setBottomNavigationItemsV2();
			hideMoreTabsView();
		}


	}

	private void onWentToBackground() {
		Log.v(TAG, "onWentToBackground");
		m_navigationManager.onBackground();
		new WentToBackgroundTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
		onWentToBackground();

		m_navigationManager.onStop();
		ShortcutBuilder.createAppFlag();
		new StopAppTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		SlitteApp.setAppFromBackground(true);
		// Each service is unbound only while its flag says it is bound, and the flag is cleared
		// right after, so a second onStop does not unbind twice.
		if (mBounded) {
			unbindService(mBleServiceConnection);
			mBounded = false;
		}
		// After the connection is released, BLE advertising is started here when the preference
		// allows it (on by default) and it is not already running.
		if (bleServiceBounded) {
			unbindService(mServiceConnection);
			bleServiceBounded = false;
			if (SlitteApp.isChaynsApp()) {
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true)) {
					if (!BlePersonFinderManager.get(this).isAdvertising()) {
						BlePersonFinderManager.get(this).startBle();
					}
				}

			}
		}

	}

	/**
	 * Marks that the next duplicate create of this activity should finish.
	 */
	public static void finishOnNextDuplicateCreate() {
		shouldFinishOnNextDuplicateCreate = true;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof NewURLFragment) {
			// Fragments are held by weak reference so this list never keeps a detached fragment
			// alive; onDestroy skips entries that were collected.
			fragList.add(new WeakReference((NewURLFragment) fragment));
		}
	}

	private void clearWebView(WebView webView) {
		if (webView == null) {
			return;
		}


		// Loading about:blank and stopping first halts the current page before handlers, timers
		// and views are torn down; the WebView is detached from its parent before destroy().
		webView.loadUrl("about:blank");
		webView.stopLoading();
		if (webView.getHandler() != null) {
			webView.getHandler().removeCallbacksAndMessages(null);

		}
		webView.onPause();
		webView.destroyDrawingCache();
		webView.removeAllViews();
		webView.pauseTimers();

		// destroy() is called only after the view is out of the hierarchy, so the parent is
		// removed first when there is one.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}


		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.setTag(null);

		webView.clearHistory();
		webView.destroy();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");


		SlitteApp.setAppFromBackground(false);


		SlitteApp.getGoogleApiClient().disconnect();

		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);


		// super.onDestroy is wrapped so an exception from it does not skip the WebView, receiver,
		// event bus and service cleanup below.
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}





		try {
			// Every WebView of a still-reachable NewURLFragment is cleared before the navigation
			// manager drops its fragments.
			for (final WeakReference frag : fragList) {
				NewURLFragment myFrag = (NewURLFragment) frag.get();
				if (myFrag != null) {
					final ChaynsWebView webView = myFrag.getWebView();
					if (webView != null) {
						clearWebView(webView);
					}
				}

			}

			m_navigationManager.onDestroy();
			m_navigationManager.clearAllFragments();
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (m_networkChangeBroadCast != null) {
			try {
				unregisterReceiver(m_networkChangeBroadCast);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// OnStopDataTransferEvent is posted before this activity unregisters from the bus.
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "onDestroy", new LogData().add("ex_message", e.getMessage()));
		}
		// A running audio stream is stopped by sending the STOP_STREAM action to its service, not
		// by stopping the service.
		if (SlitteApp.isPlayStream()) {
			Intent intent = new Intent(this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			startService(intent);
		}
		LoginManager.getInstance().stopTracking();


		if (isMyServiceRunning(AutostartBleServerService.class)) {
			//Bluetooth Server Service was running
			Intent i = new Intent(SlitteApp.getAppContext(), AutostartBleServerService.class);
			SlitteApp.getAppContext().stopService(i);
		}

		if (mQrServiceBounded) {
			unbindService(mQrHeadServiceConnection);
			mQrServiceBounded = false;
		}

		if (SlitteApp.isChaynsApp()) {
			unregisterGravitySensor();
		}

		if (rotationObserver != null)
			getContentResolver().unregisterContentObserver(rotationObserver);
	}

	/**
	 * Passes a QR scan result to the location web view or to the navigation manager.
	 *
	 * @param qrCodeScanResult
	 */
	public void sendQRScannerResult(final Intent qrCodeScanResult) {



		if (slidingQRScannerLayout != null) {
			closeSlidingQRScanner();
			// The gyro values are reset to 9.0 on both axes whenever a sliding scanner exists.
			setCurrentGyroY(9.0f, 9.0f);
		}

		// The result goes to the location web view only when the location fragment is created,
		// shown and its chayns web view has the QR_CODE_ADVANCED callback; in every other case the
		// navigation manager gets the intent.
		Runnable action = () -> {
			if (m_navigationManager.isChaynsLocationFragmentCreated() && m_navigationManager.isShowLocation() && m_navigationManager.getChaynsLocationFragment() != null) {
				ChaynsLocationFragment locationFragment = m_navigationManager.getChaynsLocationFragment();
				ChaynsLocationWebView locationWebView = null;
				if (locationFragment != null) {
					locationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
				}
				if (locationWebView != null && locationWebView.getChaynsWebView() != null && locationWebView.getChaynsWebView().hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {

					// A missing or empty result still reaches the web page, as a null code and
					// null location.
					if (qrCodeScanResult != null && qrCodeScanResult.getExtras() != null && qrCodeScanResult.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
						RequestGeoLocationCall.GeoLocation geoLocation = null;
						if (qrCodeScanResult.hasExtra(QRScannerActivity.INTENT_QR_GEO_RESULT)) {
							geoLocation = (RequestGeoLocationCall.GeoLocation) qrCodeScanResult.getExtras().getSerializable(QRScannerActivity.INTENT_QR_GEO_RESULT);
						}
						locationWebView.fireQRCodeResult(qrCodeScanResult.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT), geoLocation);
					} else {
						locationWebView.fireQRCodeResult(null,null  );
					}
				} else {
					m_navigationManager.onActivityResult(qrCodeScanResult);
				}
			} else {
				m_navigationManager.onActivityResult(qrCodeScanResult);
			}
		};
		runOnUI(action);


	}

	public Sensor getGravitySensor() {
		return mGravitySensor;
	}

	public void registerGravitySensor() {
		// Both listeners are registered only when a gravity sensor exists; the accelerometer is
		// registered under the same check even if it is null.
		if (mSensorManager != null && mGravitySensor != null) {
			mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregisterGravitySensor() {
		try{
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Register slidingQRScanner if it's necessary
	 */
	public void registerSlidingQRScanner(Bundle settings) {
		// Registration happens once; later calls are ignored until isSlidingQRScannerRegistered is
		// cleared elsewhere.
		if (!isSlidingQRScannerRegistered && slidingQRScannerLayout != null) {
			isSlidingQRScannerRegistered = true;

			if (slidingQRScannerLayout.getQrScannerDialog() != null) {
				slidingQRScannerLayout.getQrScannerDialog().setSettings(settings);
			}

			if (SlitteApp.isEnableSlidingQrScanner()) {
				showSlidingQRScanner();
			} else {
				hideSlidingQRScanner();
			}


			int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
			// The current tapp is recorded once, so qrScannerTapps holds no duplicates.
			if (qrScannerTapps != null) {
				if (!qrScannerTapps.contains(currentTappId)) {
					qrScannerTapps.add(currentTappId);
				}
			}
		}




	}

	/**
	 * Show the sliding QR Scanner at the bottom of the screen
	 */
	public void showSlidingQRScanner() {

		// Layout params are changed on the UI thread because this may be called from other
		// threads.
		runOnUiThread(() -> {

			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
			layout.bottomMargin = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
			rlFragmentContainer.setLayoutParams(layout);

			slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		});

	}

	/**
	 * Set the margin of the fragment contains so we see a clean gap between the sliding panel and the content
	 *
	 * @param slideOffset Offset of the sliding panel
	 */
	public void setFragmentContainerMargin(float slideOffset) {
		RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
		int newBottomMarginExpanded = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
		int newBottomMarginCollapsed = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
		RelativeLayout.LayoutParams chaynsContentLayoutParams = null;
		// rlChaynsContent may be absent, so its params are changed only when it exists.
		if (rlChaynsContent != null) {
			chaynsContentLayoutParams = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
		}
		// The bottom margin is applied only once the panel is at least 95% open and the sliding
		// scanner is enabled; below that, for example at 0.5, both containers get a margin of 0.
		if (slideOffset < 0.95f || !SlitteApp.isEnableSlidingQrScanner()) {
			fragmentContainerLayoutParams.bottomMargin = 0;

			if (chaynsContentLayoutParams != null) {
				chaynsContentLayoutParams.bottomMargin = 0;

			}
		} else {
			fragmentContainerLayoutParams.bottomMargin = newBottomMarginExpanded;

			if (chaynsContentLayoutParams != null) {
				chaynsContentLayoutParams.bottomMargin = newBottomMarginCollapsed;

			}

		}
		rlFragmentContainer.setLayoutParams(fragmentContainerLayoutParams);


		if (rlChaynsContent != null && chaynsContentLayoutParams != null) {
			rlChaynsContent.setLayoutParams(chaynsContentLayoutParams);
		}


	}


	/**
	 * Hide the sliding QR Scanner at the bottom of the screen
	 */
	public void hideSlidingQRScanner() {

		// The fragment container margin is reset to 0 so the content fills the space of the hidden
		// panel.
		runOnUiThread(() -> {
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
			layout.bottomMargin = 0;
			rlFragmentContainer.setLayoutParams(layout);
			slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);


			if (mMapCover != null)
				mMapCover.setVisibility(View.GONE);


		});

	}
	
	public void setShowSlidingQRScanner(boolean showSlidingQRScanner) {
		this.isShowSlidingQRScanner = showSlidingQRScanner;
		if (mMapCover != null) {
			if (showSlidingQRScanner) {
				mMapCover.setVisibility(View.VISIBLE);
			} else {
				mMapCover.setVisibility(View.GONE);
			}
		}
	}
	
	public void openSlidingQRScannerGyro(float gyroX, float gyroY)
	{
		if(WebDialog.getInstance().isWebDialogIsShown()){
			return;
		}
		// The panel is not opened if the X tilt has moved more than 2 from the stored baseline, so
		// sideways motion does not trigger it.
		if (Math.abs(gyroX - currentGyroX) > 2) {
			return;
		}
		if (!isShowSlidingQRScannerGyro && !isShowSlidingQRScanner) {
			// Opening needs a swing from a baseline Y of at most 4 to a reading of at least 8, for
			// example from 3.5 up to 8.2.
			if (currentGyroY <= 4F && gyroY >= 8F) {
				if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
					if (slidingQRScannerLayout.getPanelState() == PanelState.COLLAPSED) {
						// In the background the camera is started without the visible panel, and
						// only while the QR service is bound.
						if (SlitteApp.isActivityInForeground()) {
							slidingQRScannerLayout.startQRCameraGyro(true);
						} else {
							if (mQrServiceBounded) {
								openHiddenQrScanner();
							}
						}
						// The new reading becomes the baseline and the gyro flag blocks reopening
						// until closeSlidingQRScannerGyro or setShowSlidingQRScannerGyro resets
						// it.
						currentGyroY = gyroY;
						currentGyroX = gyroX;
						isShowSlidingQRScannerGyro = true;
					}
				}
			}
		}
	}

	public void openHiddenQrScanner() {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				slidingQRScannerLayout.startQRCameraGyro(false);
			}
		});
	}
	
	public void setOpenScannerWithShortcut(boolean isOpenScannerWithShortcut)
	{
		openScannerWithShortcut = isOpenScannerWithShortcut;
	}

	public void clearQRScannerCallback() {
		// Clearing runs 1000 ms later, so a QR result still arriving can reach the web view
		// callback before it is removed.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_navigationManager.getCurrentFragment() instanceof ChaynsLocationFragment) {
					ChaynsLocationFragment chaynsLocationFragment = (ChaynsLocationFragment) m_navigationManager.getCurrentFragment();
					ChaynsLocationWebView chaynsLocationWebView = chaynsLocationFragment.getWebView();
					if (chaynsLocationWebView != null && chaynsLocationWebView.getChaynsWebView() != null) {
						if (chaynsLocationWebView.getChaynsWebView().hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
							chaynsLocationWebView.getChaynsWebView().removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED);
						}
					}
				}
				m_navigationManager.clearQRScannerCallback();
			}
		}, 1000);
	}
	
	public void openSlidingQRScanner(final QRScanCall.CodeType type1)
	{
		runOnUI(() -> {
			if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
				int delay = 0;
				// With the keyboard open the panel is expanded after 500 ms instead of at once.
				if (isKeyboardOpen) {
					delay = 500;
				}
				new Handler().postDelayed(() -> {
					isShowSlidingQRScanner = true;
					slidingQRScannerLayout.setQrCodeType(type1);
					slidingQRScannerLayout.setPanelState(PanelState.EXPANDED);
					openScannerWithShortcut = false;
				}, delay);
			}
		});
	}

	public void openSlidingQRScanner()
	{
		openSlidingQRScanner(QRScannerSlidingDialog.codeTypeDefault);
	}
	
	public boolean isShowSlidingQRScanner()
	{
		return isShowSlidingQRScanner;
	}

	public void closeSlidingQRScanner() {
		if (slidingQRScannerLayout == null) {
			return;
		}
		// The panel collapses after 200 ms on the UI thread.
		runOnUI(() -> new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				slidingQRScannerLayout.setPanelState(PanelState.COLLAPSED);
			}
		}, 200));
	}


	public void setShowSlidingQRScannerGyro(boolean showGyro) {
		isShowSlidingQRScannerGyro = showGyro;
	}
	
	public void closeSlidingQRScannerGyro() {
		if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
			// If the gyro opened the panel but the panel is no longer expanded, the flag is kept
			// set and the method returns early.
			if (isShowSlidingQRScannerGyro) {
				if (slidingQRScannerLayout.getPanelState() == PanelState.EXPANDED) {
					slidingQRScannerLayout.setPanelState(PanelState.COLLAPSED);
				} else {
					return;
				}
			}
			isShowSlidingQRScannerGyro = false;
		}
	}
	

	/**
	 * Despite the name, both baseline axes are stored.
	 */
	public void setCurrentGyroY(float currentGyroX, float currentGyroY) {
		this.currentGyroY = currentGyroY;
		this.currentGyroX = currentGyroX;
	}

	/**
	 * Each outcome, including cancel and error, is passed to LoginManager so a waiting login call
	 * is always answered.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			if(account == null){
				return;
			}

            String token = account.getIdToken();
            // An account without an ID token produces no login response.
            if(token != null) {
                AuthLoginResponse googleLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, token);
				googleLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());
                LoginManager.getInstance().login(googleLoginResponse);
            }
        } catch (ApiException e) {
            AuthLoginResponse googleLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, null);
            googleLoginResponse.setError(e.getMessage());
			// A cancelled sign-in is reported as Canceled, and any other status as Error.
			if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
			{
				googleLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.getValue());
			}
			else
			{
				googleLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());
			}
            LoginManager.getInstance().login(googleLoginResponse);

            Log.e(TAG, e, "handleSignInResult:error");
        }
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.v(TAG, "onActivityResult", new LogData().add("requestCode", requestCode).add("resultCode", resultCode));

		super.onActivityResult(requestCode, resultCode, intent);
		ChaynsLocationWebView chaynsLocationWebView = null;

		// A closed internal URL returns its result object to the location web view if the location
		// view is showing, otherwise to the current NewURLFragment.
		if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && intent != null) {
			String resultObject = intent.getExtras().getString("BUNDLE_RESULT_OBJECT");
			if (m_navigationManager.getChaynsLocationFragment() != null) {
				chaynsLocationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
			}
			if (chaynsLocationWebView != null && m_navigationManager.isShowLocation()) {
				chaynsLocationWebView.closeInternalFired(resultObject);

			} else {
				Fragment curFrag = m_navigationManager.getCurrentFragment();
				if (curFrag != null && curFrag instanceof NewURLFragment) {
					if (((NewURLFragment) curFrag).getWebView() != null) {
						((NewURLFragment) curFrag).getWebView().closeInternalFired(resultObject);
					}

				}
			}
		}

		if(SlitteApp.isChaynsApp())
		{
			// Request code 255 is only forwarded to ExternalRideManager in the chayns app.
			if(requestCode == 255)
			{
				ExternalRideManager.get(SlitteActivity.this).onResultCode(resultCode);
			}
		}

		// Request code 4 is the legacy single-file upload path; every other result first releases
		// any pending m_uploadMessage with null so the web view is never left waiting on a stale
		// chooser.
		if (requestCode == 4) {
			if (null == m_uploadMessage)
				return;
			// With no result intent, the URI prepared before launching the camera is delivered
			// instead, since a capture writes to that URI and may return no data.
			Uri result = (intent == null) ? m_uploadImageUri : intent.getData();
			if (resultCode != RESULT_OK)
				result = null;

			m_uploadMessage.onReceiveValue(result);
			m_uploadMessage = null;
		} else {
			// Delivering null here cancels an outstanding single-file request; without it the web
			// view would not accept another file chooser request.
			if (m_uploadMessage != null) {
				m_uploadMessage.onReceiveValue(null);
				m_uploadMessage = null;
			}

			if (requestCode == INTENT_BLUETOOTH_ACTIVATED && SlitteApp.isBluetoothOn()) {
				BeaconHandler.getInstance().start(this);
			}
			if (requestCode == INPUT_FILE_REQUEST_CODE) {
				EventBus.getInstance().post(new OnBluetoothEnabledCallback());
			}
			if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
				if (m_navigationManager.getChaynsLocationFragment() != null) {
					chaynsLocationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
				}
				if (chaynsLocationWebView != null && m_navigationManager.isShowLocation()) {
					RequestGeoLocationCall.GeoLocation resultQrGeoLocation = null;
					// A missing or empty result still calls fireQRCodeResult with nulls so the
					// page is answered.
					if (intent != null && intent.getExtras() != null && intent.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
						if (intent.hasExtra(QRScannerActivity.INTENT_QR_GEO_RESULT)) {
							resultQrGeoLocation = (RequestGeoLocationCall.GeoLocation) intent.getExtras().getSerializable(QRScannerActivity.INTENT_QR_GEO_RESULT);
						}
						chaynsLocationWebView.fireQRCodeResult(intent.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT), resultQrGeoLocation);
					} else {
						chaynsLocationWebView.fireQRCodeResult(null,null);
					}
				} else {
					m_navigationManager.onActivityResult(intent);
				}
			}
			//#region speechToText
			if (requestCode == ChaynsDeviceFactory.REQUEST_CODE_SPEECH_TO_TEXT) {
				Fragment curFrag = m_navigationManager.getCurrentFragment();
				ArrayList<String> result = null;
				// Speech results are sent only when OK; on cancel the callback receives null.
				if (resultCode == RESULT_OK && intent != null) {
					result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (curFrag != null && curFrag instanceof NewURLFragment) {
						if (((NewURLFragment) curFrag).getWebView() != null) {
							((NewURLFragment) curFrag).getWebView().fireSpeechToTextCallback(result);
						}
					}
				} else {
					if (curFrag != null && curFrag instanceof NewURLFragment) {
						if (((NewURLFragment) curFrag).getWebView() != null) {
							((NewURLFragment) curFrag).getWebView().fireSpeechToTextCallback(result);
						}
					}
				}
			}




			if (requestCode == 32000 && PaymentManager.getINSTANCE().isAvailable()) {
				IChaynsWebView callsProcessor = null;
				Fragment curFrag = m_navigationManager.getCurrentFragment();
				if (curFrag != null && curFrag instanceof NewURLFragment) {
					callsProcessor = ((NewURLFragment) curFrag).getWebView().getChaynsCalls();
				}
				if (callsProcessor != null && callsProcessor.hasCallback(ChaynsWebViewCallback.SUMUP_PAYMENT)) {
					callsProcessor.getCallback(ChaynsWebViewCallback.SUMUP_PAYMENT).callback(intent);
				}
			}

			if (requestCode == ChaynsPaymentFactory.REQUEST_CODE_GOOGLE_PAY) {
				IChaynsWebView callsProcessor = null;

				if (m_navigationManager.getChaynsLocationFragment() != null) {
					chaynsLocationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
				}
				if (chaynsLocationWebView != null && m_navigationManager.isShowLocation()) {
					callsProcessor = chaynsLocationWebView.getChaynsCalls();
				} else {
					Fragment curFrag = m_navigationManager.getCurrentFragment();
					if (curFrag != null && curFrag instanceof NewURLFragment) {
						callsProcessor = ((NewURLFragment) curFrag).getWebView().getChaynsCalls();
					}
				}

				// RESULT_OK delivers the PaymentData; cancel and error both deliver null.
				if (callsProcessor != null && callsProcessor.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {

					switch (resultCode) {
						case Activity.RESULT_OK:
							PaymentData paymentData = PaymentData.getFromIntent(intent);
							callsProcessor.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData);
							break;
						case Activity.RESULT_CANCELED:
							callsProcessor.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
							break;
						case AutoResolveHelper.RESULT_ERROR:
							AutoResolveHelper.getStatusFromIntent(intent);
							callsProcessor.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
							break;
					}

				}
			}

			if (requestCode == 5) {
				if (m_navigationManager.getChaynsLocationFragment() != null) {
					chaynsLocationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
				}
				// On Android 6 and above without fine location granted, the web geolocation
				// request is answered with denied, not retained, so a later grant is asked again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					if (geoLocationCallback != null) {
						geoLocationCallback.invoke(geoLocationString, false, false);
					}
				} else if (geoLocationCallback != null && chaynsLocationWebView != null) {
					geoLocationCallback.invoke(geoLocationString, true, true);
				}
			}

			if (requestCode == TobitLoginActivity.GOOGLE_RESULTCODE) {
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent));
			}

			// The Twitter client is matched by comparing its own request code against the incoming
			// one, so Twitter results are routed regardless of the numeric codes handled above.
			TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
			if (twitterAuthClient.getRequestCode() == requestCode) {
				LoginManager.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, intent);
			}
			handleSelectFileActivityResult(requestCode, resultCode, intent);

			if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
				// The QR head view is set up only when the overlay permission screen returns OK.
				if (resultCode == Activity.RESULT_OK) {
					initializeQrHeadView();
				}
			}
		}
    }

	public void handleSelectFileActivityResult(int requestCode, int resultCode, Intent data)
	{
		// INPUT_FILE_REQUEST_CODE is also handled above as the Bluetooth-enabled result, so such a
		// result both posts OnBluetoothEnabledCallback and completes any pending multi-file
		// chooser.
		if (requestCode == INPUT_FILE_REQUEST_CODE) {
			if (mFilePathCallback == null) {
				return;
			}
			Uri[] results = null;

			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				String dataString=null;
				if (data!=null) dataString = data.getDataString();
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				} else {
					// If there is not data, then we may have taken a photo
					if (mCameraPhotoPath != null) {
						// The stored camera path is consumed here and reset so a later chooser
						// result cannot reuse an old photo.
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
						mCameraPhotoPath = null;
					}
				}
			}

			// The callback is always answered, with null on cancel or empty data, and then cleared
			// so it fires at most once.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		}
	}
	public void bleServer(boolean enable, final Callback<Object> callback){
		final Intent mServiceIntent = new Intent(this, BleServerService.class);
		int mBindFlag = Context.BIND_AUTO_CREATE;
		this.bleServerCallback = callback;

		if(enable){
			// With the service running and already connected, the connected-device list is sent
			// straight away; if it is running but not connected to this activity, nothing is bound
			// and the call returns after storing the callback.
			if(isMyServiceRunning(BleServerService.class)){
				if(mBluetoothLeService != null){
					mBluetoothLeService.sendConnectedDevices(callback);
					return;
				}
			}
			else{
				if(!bleServiceBounded){
					bindService(mServiceIntent, mServiceConnection, mBindFlag);
				}
			}
		}
		else{
			// The fields are cleared before unbinding because onServiceDisconnected is not called
			// for a deliberate unbind.
			if(bleServiceBounded){
				mBluetoothLeService = null;
				bleServiceBounded = false;
				unbindService(mServiceConnection);
			}
			if(callback != null){
				// Disabling always reports STOPPED to a non-null callback, whether or not a
				// service was bound.
				BleServerResponse closeBleServerResponse = new BleServerResponse();
				closeBleServerResponse.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
				callback.callback(closeBleServerResponse);
			}
		}
	}

	public void startBleServer(boolean enable, String setupKey, Callback<Integer> callback) {
		final Intent bleServerServiceIntent = new Intent(this, AutostartBleServerService.class);
		int mBindFlag = Context.BIND_AUTO_CREATE;

		if (enable) {
			SlitteApp.getSetupKey();
			SlitteApp.setSetupKey(setupKey);

				// A running service is unbound first and rebound after 3000 ms; the rebind reaches
				// onServiceConnected, which starts the scan with the new scanBleCallback.
				if (isMyServiceRunning(AutostartBleServerService.class)) {
					bleServerService = null;
					mBounded = false;
					unbindService(mBleServiceConnection);
					new android.os.Handler().postDelayed(
							new Runnable() {
								public void run() {
									bindService(bleServerServiceIntent, mBleServiceConnection, mBindFlag);
								}
							},
							3000);
				} else {
					// mBounded guards against binding twice while a connection is already held.
					if (!mBounded) {
						bindService(bleServerServiceIntent, mBleServiceConnection, mBindFlag);
					}
				}
		} else {
				if (mBounded) {
					bleServerService = null;
					mBounded = false;
					unbindService(mBleServiceConnection);
				} else {
					// When nothing is bound, the caller is told STOPPED directly, because no
					// service disconnect will report it.
					if (callback != null) {
						callback.callback(Ble.BleStatus.STOPPED.getValue());
					}
				}
		}
			// The callback is stored after the bind calls, but onServiceConnected runs later on
			// the main thread, so it still sees this value when it starts scanning.
			scanBleCallback = callback;
	}

	public void bleWifiScan(final String id, final Callback<Object> callback) {
		// Wi-Fi calls are dropped silently unless the BleServerService connection is live.
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.startWifiScan(id, callback);
		}
	}

	public void bleConnectWifi(String ssid, String password, int networkType, String ip, String gateway, String dns, Callback<Object> callback) {
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.bleConnectWifi(ssid, password, networkType, ip, gateway, dns, callback);
		}
	}
    // endregion

    /**
     * Check if service is running.
     * @param serviceClass the service class
     * @return True if service is running otherwise false
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service, so a matching service is never
            // missed because of a result limit.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        Log.v(TAG, "OnSaveInstanceState");
        // The user mode is saved by ordinal, so reordering the eUserModes constants changes what a
        // saved ordinal maps to.
        outState.putInt("BUNDLE_INSTANCE_STATE_USERMODE", m_userMode.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void selectAlbumEvent(OnSelectAlbumEvent event) {
        Log.v(TAG, "selectAlbumEvent");

        String selectedAlbum = event.getSelectedAlbum();

        Intent intent = new Intent(this, PhotoAlbumImagesActivity.class);
        Album album;

        // An all-digit name is looked up as a numeric album id; anything else is looked up by
        // name. No matching album means no activity is started.
        if (selectedAlbum.matches("\\d+")) {
            album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(selectedAlbum));
        } else {
            album = DBAlbumsManager.getInstance().getAlbum(selectedAlbum);
        }

        if (album == null) {
            return;
        }

        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
        startActivity(intent);
    }

    @Subscribe
    public void onSelectTabEvent(final OnSelectTapEvent outStandingTappSelectEvent) {
        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        if (centerIcon != null) {
            centerIcon.setVisibility(View.GONE);
        }

        if (slidingQRScannerLayout != null && slidingQRScannerLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            closeSlidingQRScanner();
        }
        restoreShowNoSitesView(outStandingTappSelectEvent.getTappID());
        restoreQrScannerBounceInterval(outStandingTappSelectEvent.getTappID());

        final TabManager tabManagerInstance = TabManager.getINSTANCE();
        // Captured before the new tapp is resolved, so previousTabId holds the tab shown before
        // this event.
        previousTabId = tabManagerInstance.getCurrentTappId();

        final Tab tapp = tabManagerInstance.getTapp(outStandingTappSelectEvent.getTappID());
        Tab tab;

        // Ids unknown to TabManager are looked up as sub-tapps; if neither manager knows the id,
        // the event is ignored.
        if (tapp == null) {
            tab = SubTappManager.getINSTANCE().getSubTapp(outStandingTappSelectEvent.getTappID());
            if (tab == null) {
                return;
            }
        } else {
            tab = tapp;
        }

        if (isItemInBottomTabs(tab) != null && IntercomThreadActivity.getInstance() != null) {
            IntercomThreadActivity.getInstance().finish();
        } else {
            // When the tab is not in the bottom bar or no thread activity instance exists, a
            // paused activity parks the event in m_outStandingTappSelectEvent and returns before
            // any UI work. A later event overwrites it, so only the latest selection is kept.
            if (m_activityPaused) {
                m_outStandingTappSelectEvent = outStandingTappSelectEvent;
                return;
            }
        }

        // Reaching here means the event is handled now, so any parked selection is dropped.
        m_outStandingTappSelectEvent = null;

        runOnUiThread(() -> {
            final Tab tappNested = tabManagerInstance.getTapp(outStandingTappSelectEvent.getTappID());

            if (tappNested != null) {
                setStatusBarColor();
            } else {
                if (m_navigationManager.isChaynsLocationFragmentCreated()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (chaynsSiteColorMode != null && chaynsSiteMainColor != null) {
                            SlitteApp.setStatusBarColor(SlitteActivity.this, getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor));
                        }
                    }

                    SlitteApp.setStatusBarTextColor(SlitteActivity.this, chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK);
                }
            }

            if (SlitteApp.isChaynsApp()) {
                if (customBottomNavigationView != null && tappNested != null) {
                    customBottomNavigationView.selectTapp(tappNested.getTappID());
                }

                // Tapps outside the bottom bar get no checked bottom item, and index 4 is marked
                // with the default scheme color instead.
                if (isItemInBottomTabs(tab) == null) {
                    clearBottomViewSelection();
                    setBottomViewSelectedItem(4, SlitteApp.getDefaultColorSchemeColor());
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (SlitteApp.isChaynsApp()) {
            runOnUiThread(() -> {
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();

                float bottomMargin = getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
                rllp.bottomMargin = (int) bottomMargin;

                // The first tapp keeps the info-center bottom margin; every other tapp uses the
                // other-tapps margin. The value set two lines above is always overwritten.
                bottomMargin = outStandingTappSelectEvent.getTappID() != firstTappId ?
                        getResources().getDimension(R.dimen.fragment_bottom_margin_other_tapps) : bottomMargin;
                rllp.bottomMargin = (int) bottomMargin;

                rlFragmentContainer.setLayoutParams(rllp);
            });
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // check if right drawer is open and close it
            if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.END))
                m_DrawerLayout.closeDrawers();
        });

        if (SlitteApp.isChaynsApp()) {
            if (tab.getTappID() == firstTappId) {
                String firstName = LoginManager.getInstance().getFirstName();

                if (TextUtils.isEmpty(firstName)) {
                    firstName = LoginManager.getInstance().getLastName();
                }

                final String headerText = getResources().getString(R.string.header_welcome_text);
                // With no first or last name, the placeholder stays in the template and the next
                // replace removes it together with its leading space. A placeholder with no space
                // before it is left in the text.
                String header = !TextUtils.isEmpty(firstName) ? headerText.replace("##name##", firstName) : headerText;
                header = header.replace(" ##name##", "");

                setHeaderText(header);
            } else {
                setHeaderText(tab.getText());
            }

            runOnUI(() -> {
                if (profileImage != null) {
                    // Tapp id -2 hides the profile image; every other id shows it.
                    if (tab.getTappID() != -2) {
                        profileImage.setVisibility(View.VISIBLE);
                    } else {
                        profileImage.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The tapp itself is loaded off the UI thread on the shared thread-pool executor, so tasks
        // from several quick selections may run in parallel.
        SelectTappTask selectTappTask = new SelectTappTask(this, outStandingTappSelectEvent);
        selectTappTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private MenuItem isItemInBottomTabs(Tab clickedTapp) {
        Menu menu = bottomNavigationView.getMenu();

        MenuItem inTabItem = null;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuGroups = menu.getItem(i);

            if (menuGroups == null) {
                continue;
            }

            final CharSequence titleCondensed = menuGroups.getTitleCondensed();

            if (titleCondensed == null) {
                continue;
            }

            try {
                String tappId = titleCondensed.toString();
                if (!TextUtils.isDigitsOnly(tappId)) {
                    return inTabItem;
                }

                // The tapp id for each bottom item is kept as digits in its condensed title; this
                // compares those digits with the clicked tapp's id. A non-numeric title ends the
                // scan early and returns any match found so far, so items after it are never
                // checked.
                if (Integer.parseInt(tappId) == clickedTapp.getTappID()) {
                    inTabItem = menuGroups;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return inTabItem;
    }

    private void addTabToBottomTabView(Tab clickedTapp) {
        if (clickedTapp == null) {
            return;
        }

        if (clickedTapp.getLayoutOptions() == null) {
            return;
        }

        // Exclusive tapps, and tapps without layout options, never get a bottom tab.
        if (clickedTapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            return;
        }

        MenuItem inTabItem = isItemInBottomTabs(clickedTapp);

        // A tapp already in the bar is only re-checked; the group is made checkable with exclusive
        // checking, so only this item stays checked.
        if (inTabItem != null) {
            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
            inTabItem.setChecked(true);
            return;
        }

        // The default group never gets a tab of its own.
        if (clickedTapp.getTappID() == defaultGroupId) {
            return;
        }

        // if menu has 5 or more items replace last item
        int menuSize = bottomNavigationView.getMenu().size();

        if (menuSize <= 0) {
            Log.e(TAG, "bottomNavigationView menu size <= 0");

            return;
        } else if (menuSize < 5) {
            // With fewer than five items, the last item's id decides what happens. If that id
            // belongs to a configured bottom tab, a new item is appended; otherwise the last item
            // is taken to be a temporary slot and is replaced. This throws if the last item has no
            // condensed title or a non-numeric one.
            String tappId = bottomNavigationView.getMenu().getItem(menuSize - 1).getTitleCondensed().toString();
            boolean inBottomTabs = false;

            int currentTapIndex = Integer.parseInt(tappId);

            if (bottomTabs != null && bottomTabs.size() > 0) {
                for (Tab bottomTab : bottomTabs) {
                    if (currentTapIndex == bottomTab.getTappID()) {
                        inBottomTabs = true;
                        break;
                    }
                }
            }

            if (inBottomTabs) {
                addNewBottomTab(clickedTapp);
            } else {
                if ((bottomNavigationView.getMenu().size() - 1) > -1) {
                    replaceLastBottomTab(clickedTapp);
                }
            }
        } else {
            if ((bottomNavigationView.getMenu().size() - 1) > -1) {
                replaceLastBottomTab(clickedTapp);
            }
        }

        // The chayns app stops here; the badge and label padding below apply only to the standard
        // bottom navigation.
        if (SlitteApp.isChaynsApp()) {
            return;
        }

        // add badge
        BottomNavigationMenuView badgeRootView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // The badge goes on the last menu position, which is where the clicked tapp was just
        // appended or placed.
        BottomNavigationItemView badgeViewItem = (BottomNavigationItemView) badgeRootView.getChildAt(bottomNavigationView.getMenu().size() - 1);

        if (badgeViewItem != null) {
            Suffix badgeData = clickedTapp.getSuffix();

            com.Renrivo.android.chayns.api.models.View badge = null;

            Integer badgeType = null;

            if (badgeData != null) {
                badge = badgeData.getText();
                badgeType = badgeData.getType();
            }

            // A badge shows only for suffix type 1 with non-empty text. The badge view is inflated
            // once and then reused, and any other suffix removes it.
            if (badge != null && !TextUtils.isEmpty(badge.getValue()) && badgeType == 1) {
                View badgeRoot = badgeViewItem.findViewById(R.id.rlBadge);

                if (badgeRoot == null) {
                    badgeRoot = LayoutInflater.from(this).inflate(R.layout.badge_layout, badgeViewItem, false);
                    badgeViewItem.addView(badgeRoot);
                }

                View customView = badgeRoot;

                TextView badgeTextView = customView.findViewById(R.id.badge);
                badgeTextView.setText(badge.getValue());

                badgeTextView.setVisibility(View.VISIBLE);
            } else {
                //region clear badge
                View badgeRoot = badgeViewItem.findViewById(R.id.rlBadge);
                badgeViewItem.removeView(badgeRoot);
                //endregion
            }

            if (bottomTabs != null && bottomTabs.size() > 0) {
                // set label padding of all items
                for (int j = 0; j < bottomNavigationView.getMenu().size(); j++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) badgeRootView.getChildAt(j);

                    if (item == null) {
                        continue;
                    }

                    TextView titleView = item.findViewById(com.google.android.material.R.id.largeLabel);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    // Labels get 10px side padding and end ellipsizing so long tapp names fit in
                    // narrow items.
                    titleView.setPadding(10, 0, 10, 0);
                    titleView.requestLayout();

                    TextView shortTitleView = item.findViewById(com.google.android.material.R.id.smallLabel);
                    shortTitleView.setEllipsize(TextUtils.TruncateAt.END);
                    shortTitleView.setPadding(10, 0, 10, 0);
                    shortTitleView.requestLayout();
                }
            }
        }

        bottomNavigationView.invalidate();
    }

    private void addNewBottomTab(Tab clickedTapp) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                Iconify.FAIconStyle iconStyle = null;

                if (clickedTapp.getIconStyle() != null) {
                    // Any non-null tapp icon style is replaced by the activity's defaultIconStyle;
                    // a null style leaves the icon unstyled.
                    iconStyle = Iconify.FAIconStyle.fromInt(defaultIconStyle.getValue());
                }

                Bitmap icon = iconAsBitmap(clickedTapp.getIcon(), false, false, iconStyle);
                BitmapDrawable bicon = new BitmapDrawable(getResources(), icon);
                MenuItem item = null;

                // The item is added in group 0 with its tapp id as item id and order equal to the
                // current size, so it goes last. It is then found again by that id.
                bottomNavigationView.getMenu().add(0, clickedTapp.getTappID(), bottomNavigationView.getMenu().size(), clickedTapp.getText()).setIcon(bicon).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                item = bottomNavigationView.getMenu().findItem(clickedTapp.getTappID());

                // A tapp with a sub-tapp stores the sub-tapp's id as the condensed title, so later
                // lookups match the sub-tapp's id, not the parent's.
                if (clickedTapp.getSubTapp() != null) {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getSubTapp().getTappID()));
                } else {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getTappID()));
                }

                item.setChecked(true);
                adjustBottomTabsPadding();
            }
        });
    }

    private void replaceLastBottomTab(Tab clickedTapp) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                MenuItem item = bottomNavigationView.getMenu().getItem(bottomNavigationView.getMenu().size() - 1);

                Iconify.FAIconStyle iconStyle = null;

                if (clickedTapp.getIconStyle() != null) {
                    iconStyle = Iconify.FAIconStyle.fromInt(defaultIconStyle.getValue());
                }

                Bitmap icon = iconAsBitmap(clickedTapp.getIcon(), false, false, iconStyle);
                BitmapDrawable bicon = new BitmapDrawable(getResources(), icon);

                String iconUrl = clickedTapp.getIconUrl();
                String base64 = clickedTapp.getIconBase64();

                // Icon sources in order: base64 data (falling back to the icon name when none is
                // set), then a valid icon URL, then the rendered font icon.
                if (base64 == null) {
                    base64 = clickedTapp.getIcon();
                }

                if (StaticMethods.isBase64(base64)) {
                    setBottomMenuItemBase64(base64, bottomNavigationView.getMenu().size() - 1);
                } else if (URLUtil.isValidUrl(iconUrl)) {
                    setBottomMenuItemUrl(iconUrl, bottomNavigationView.getMenu().size() - 1);
                } else {
                    item.setIcon(bicon);
                    resetBottomMenuItemIcon(bottomNavigationView.getMenu().size() - 1);
                }

                item.setTitle(clickedTapp.getText());

                if (clickedTapp.getSubTapp() != null) {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getSubTapp().getTappID()));
                } else {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getTappID()));
                }

                bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                item.setChecked(true);
                bottomNavigationView.invalidate();
                adjustBottomTabsPadding();
            }
        });
    }

    public void setSelectedTabPosition(final int pos) {
        if (SlitteApp.isChaynsApp()) {
            if (customBottomNavigationView != null) {
                customBottomNavigationView.setSelectionIndex(pos);
            }
        } else {
            // Positions past the end of the menu are ignored; the selection is left unchanged.
            if (pos >= bottomNavigationView.getMenu().size()) {
                return;
            }

            currentItem = bottomNavigationView.getMenu().getItem(pos);

            if (currentItem != null) {
                runOnUiThread(() -> {
                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                    currentItem.setChecked(true);
                });
            } else {
                // With no item at that position, checking is turned off for the whole group, so
                // nothing shows as selected.
                runOnUiThread(() -> bottomNavigationView.getMenu().setGroupCheckable(0, false, true));
            }
        }
    }

    public void setSelectedTabItem(final int tappId) {
        // The current tapp id is recorded before any early return, so TabManager is updated even
        // when no bottom item matches.
        TabManager.getINSTANCE().setCurrentTappId(tappId);

        Menu menu = bottomNavigationView.getMenu();

        if (SlitteApp.isChaynsApp() && m_navigationManager.isChaynsLocationFragmentCreated()) {
            if (tappId == firstTappId) {
                final String createSiteSiteId = getResources().getString(R.string.create_site_siteid);

                // On the first tapp, a site whose id matches the create-site id selects tapp -602,
                // unless -602 is already one of the more-tabs. Otherwise the bottom selection is
                // cleared.
                if (siteId != null && siteId.equalsIgnoreCase(createSiteSiteId) && moreBottomTabs.findTab(-602) == null) {
                    customBottomNavigationView.selectTapp(-602);
                } else {
                    customBottomNavigationView.clearSelection();
                }

                // The no-sites view follows checkTutorial; this only ever turns the view on, and
                // never hides it.
                mShowNoSitesView = checkTutorial;

                if (mShowNoSitesView) {
                    setShowNoSitesView(true, true);
                }

                return;
            }
        }

        int position = -1;

        currentItem = null;

        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item == null || item.getTitleCondensed() == null) {
                continue;
            }

            try {
                final String tappIdValue = item.getTitleCondensed().toString();

                if (!TextUtils.isDigitsOnly(tappIdValue)) {
                    continue;
                }

                // A tappId equal to defaultGroupId matches the first item whose condensed title is
                // numeric, whatever id that item carries.
                if (Integer.parseInt(tappIdValue) == tappId || tappId == defaultGroupId) {
                    position = i;
                    currentItem = item;
                    break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // If no item matches, the previous check state is left as it was, even though currentItem
        // has been reset to null.
        if (position > -1) {
            setSelectedTabPosition(position);
        }
    }

    @Subscribe
    public void onInstaLoginDone(OnInstaLoggedInEvent event) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Instagram, null);
        authLoginResponse.setAuthorizationCode(event.getAccessCode());
        authLoginResponse.setRedirectURI("https://login.vendor.example/redirect/v3/index.html");
        authLoginResponse.setLoginState(event.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }


    @Subscribe
    public void onPaypalLoginDone(OnPaypalLoggedInEvent event) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Paypal, null);
        authLoginResponse.setAuthorizationCode(event.getAccessCode());
        authLoginResponse.setRedirectURI("https://login.vendor.example/redirect/v3/index.html");
        authLoginResponse.setLoginState(event.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }


    @Subscribe
    public void onAppleLoginDone(OnAppleLoggedInEvent event) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Apple, null);
        authLoginResponse.setAuthorizationCode(event.getAccessCode());
        authLoginResponse.setRedirectURI("https://auth.vendor.example/v2/redirect/apple");
        authLoginResponse.setLoginState(event.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }

    public void closeChaynsSiteView() {
        // The selection is reset only in chayns apps, and it is done on the UI thread because it
        // touches views.
        if (SlitteApp.isChaynsApp())
            runOnUI(() -> {
                if (customBottomNavigationView != null) {
                    customBottomNavigationView.setSelectionIndex(0);
                }
                if (m_navigationManager != null) {
                    m_navigationManager.closeChaynsLocation(firstTappId);
                }
            });
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");

        // Disable back navigation
        if (m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {

            ChaynsWebView currentFrameWebView = ((NewURLFragment) m_navigationManager.getCurrentFragment()).getWebView();

            if (currentFrameWebView != null && currentFrameWebView.getChaynsCalls().hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                currentFrameWebView.getChaynsCalls().
                        getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null);
                return;
            }
        }

        if (m_navigationManager.getChaynsLocationFragment() != null) {

            ChaynsLocationWebView currentFrameWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
            if (currentFrameWebView != null && currentFrameWebView.getChaynsCalls().hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                currentFrameWebView.getChaynsCalls().
                        getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null);
                return;

            }
        }
        // handle back navigation while qr code service is showing at main tab
        if (mQrServiceBounded && qrBubbleService != null) {
            qrBubbleService.onBackPressed();
        }
        // hide sliding qr scanner
        if (isShowSlidingQRScanner || isShowSlidingQRScannerGyro) {
            closeSlidingQRScanner();
            return;
        }

        if (WebDialog.getInstance().isWebDialogIsShown()) {
            try {
                EventBus.getInstance().post(new OnBackPressedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
            return;
        }

        if (m_navigationManager.getChaynsLocationFragment() != null) {
            ChaynsLocationWebView webViewAnchor = m_navigationManager.getChaynsLocationFragment().getWebView();
            // The chayns site view first tries to go back inside its own web view. Only when it
            // cannot does the app change tabs, close the view, or exit.
            if (isChaynsSiteViewVisible() && webViewAnchor != null) {
                boolean isSmartClientShowing = isSmartClientVisible();
                if (webViewAnchor.tryGoBack(isSmartClientShowing))
                    return;

                if (SlitteApp.isChaynsApp()) {
                    if (!isSmartClientShowing) {
                        // if the first main tab is not selected, select it
                        if (TabManager.getINSTANCE().getTapp(TabManager.getINSTANCE().getCurrentTappId()).getTappID() != firstTappId) {
                            selectFirstTapp();
                        }
                        closeChaynsSiteView();
                        return;
                    }
                } else {
                    // In apps that are not chayns apps this exits, yet the method goes on to the
                    // navigation-manager handling below.
                    exit();
                }
            }
        }

        if (!m_navigationManager.onBackPressed()) {
            // If First Tab is selected call exit
            int count = lastTapps.size();
            if (count == 1 && lastTapps.get(0) == 0)
                count = 0;

            if (count > 1) {

                try {
                    // Takes the entry before the current one, then drops the current one. For
                    // example, [3, 7, 9] selects 7 and leaves [3, 7].
                    Integer tappId = lastTapps.get(lastTapps.size() - 2);
                    lastTapps.remove(lastTapps.size() - 1);

                    // The smart client is reselected without adding a history entry, so going back
                    // does not grow lastTapps again.
                    if (tappId == getSmartClientTappId())
                        selectSmartClient(false);
                    else
                        onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));

                } catch (Exception e) {
                }
            } else {
                exit();
            }
        }
    }

    public boolean isSmartClientVisible() {
        return isChaynsSiteViewVisible() && m_navigationManager.getLastSelectedTappId() == getSmartClientTappId();
    }

    public int getSmartClientTappId() {
        return getResources().getInteger(R.integer.david3_tappid);
    }


    public void selectSmartClient() {
        selectSmartClient(true);
    }

    public void selectSmartClient(boolean activateBackNavigationHistory) {
        // Does nothing if the smart client is already showing, so calling it again adds no history
        // entry.
        if (!isSmartClientVisible()) {

            if (isShowSlidingQRScanner()) {
                closeSlidingQRScanner();
            }

            openDavid3Location();

            int smartClientTappId = getSmartClientTappId();
            // Passing false keeps lastTapps unchanged, which is used when back navigation itself
            // selects the smart client.
            if (activateBackNavigationHistory)
                lastTapps.add(smartClientTappId);

            TabManager.getINSTANCE().setCurrentTappId(smartClientTappId);
            customBottomNavigationView.selectTapp(smartClientTappId);
        }
    }

    public void showHideChaynsSiteView(boolean show) {
        m_navigationManager.showHideChaynsLocationFragment(firstTappId, show);

        if (show && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The status bar is recoloured only after a site colour mode and main colour are both
            // known. Until then it keeps its current colours.
            if (chaynsSiteColorMode != null && chaynsSiteMainColor != null) {
                SlitteApp.setStatusBarColor(this, getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor));
                SlitteApp.setStatusBarTextColor(this, chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK);
            }
        }
    }


    /**
     * exit the current app
     */
    private void exit() {
        Log.v(TAG, "exit");
        EventBus.getInstance().post(new OnStopDataTransferEvent());
        // The task is only moved to the back, and the activity is not finished. Data transfer is
        // stopped before it, and a playing stream is stopped after it.
        moveTaskToBack(true);
        SlitteApp.setAppFromBackground(true);
        if (SlitteApp.isPlayStream()) {
            Intent stopIntent = new Intent(SlitteActivity.this, AudioStreamService.class);
            stopIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            stopIntent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
            startService(stopIntent);
        }
    }

    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged event) {
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent e) {
        Log.v(TAG, "onTabsChangedEvent");
        // Falls die Activity aktuell pausiert ist (z.B. weil das Smartphone im Sperr-Modus ist)
        // wird das Event gesammelt und beim nächsten onResume verarbeitet
        if (m_activityPaused) {
            m_tappsChanged = true;
            return;
        }
        if (SlitteApp.isChaynsApp()) {
            new TabsChangedTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A tapp selection recorded while the activity could not handle it is replayed here. This
        // method does not clear it.
        if (m_outStandingTappSelectEvent != null) {
            onSelectTabEvent(m_outStandingTappSelectEvent);
        }

        if (m_tappsChanged) {
            // The replay is delayed by 500 ms and passes a null event, so TabsChangedTask has to
            // accept null.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabsChangedEvent(null);
                }
            }, 500);
            // The flag is cleared at once, before the delayed replay runs. A further change
            // arriving during the delay sets it again.
            m_tappsChanged = false;
        }

        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        // Kiosk mode needs both a positive tapp id and the enabled flag. If the tapp is not known
        // to TabManager, nothing is started.
        if (appModeSettings.getTappId() > 0 && appModeSettings.isEnabled()) {

            Tab tapp = TabManager.getINSTANCE().getTapp(appModeSettings.getTappId());
            if (tapp != null) {
                Intent tappActivity = new Intent(this, KioskTappActivity.class);
                // The tapp is reset before it is handed to the kiosk activity so that it loads its
                // URL anew and without the injected header.
                tapp.setInjectHeader(false);
                tapp.setUrlLoaded(false);
                tappActivity.putExtra("INTENT_EXTRA_TAPP", tapp);
                startActivity(tappActivity);
            }
        }
    }

    @Subscribe
    public void onSlitteDataDownloadComplete(final OnUpdateCompleteEvent e) {
        Log.v(TAG, "onSlitteDataDownloadComplete");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFooter();
            }
        });

        // No data type has its own handling. Every completion only refreshes the footer and
        // schedules the check-in dialog.
        switch (e.getDataType()) {
            default:
                break;
        }
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay lets the footer update run first. The dialog is skipped if the
                // app is no longer in the foreground by then.
                if (SlitteApp.isActivityInForeground())
                    showCheckinDialog();
            }
        }, 200);
    }

    private String getCurrentTabName() {
        if (nListViewAdapter != null) {
            NLevelAdapter.TappChooseResult result = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
            // When the adapter does not know the current tapp, "0" is returned. When there is no
            // adapter, null is returned.
            return result != null && result.getTapp() != null ? result.getTapp().getName() : "0";
        }
        return null;
    }

    private void showCheckinDialog() {
        long lastCheckinDialogShowDate = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);

        Time lastDayCheckin = new Time();
        lastDayCheckin.set(lastCheckinDialogShowDate);

        Time compareDate = new Time();
        compareDate.set(System.currentTimeMillis());
        // Wechseln um 6:00 Uhr
        compareDate.hour = 6;
        compareDate.normalize(true);

        // Falls das letzte Checkin älter wie heute um 6 Uhr ist und checkin aktiv ist, muss der neue Dialog angezeigt werden
        if (lastDayCheckin.before(compareDate) && m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {

            checkPlacesCheckinVisibilty(new IValueCallback<Boolean>() {

                @Override
                public void callback(Boolean visible) {
                    if (visible) {
                        // The show time is stored before the dialog opens, so the dialog is not
                        // offered again until after the next 06:00 boundary.
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                        DialogManager.show(
                                SlitteActivity.this,
                                null,
                                SettingsManager.getINSTANCE().getCheckInNotice(),
                                "CheckIn",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        LoginManager.getInstance().checkIn(SlitteActivity.this, getCallbackManager());
                                    }
                                },
                                SlitteApp.getAppContext().getString(R.string.cancel),
                                null,
                                false);
                    }
                }
            });

        }
    }

    /**
     * Überprüft ob der Check In Dialog angezeigt werden muss oder nicht
     *
     * @param callback Callback
     */
    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
        // Without a callback there is nobody to report a result to, so the whole check is skipped.
        if (callback == null) return;
        if (!SlitteApp.isGoogleApiClientConnected()) {
            callback.callback(false);
            return;
        }

        String token = LoginManager.getInstance().getFBAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.callback(false);
            return;
        }

        long lastCheckinDate = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);
        Time lastDayCheckin = new Time();
        lastDayCheckin.set(lastCheckinDate);

        Time compareDate = new Time();
        compareDate.set(System.currentTimeMillis());
        // Wechseln um 6:00 Uhr
        compareDate.hour = 6;
        // Setting hour directly can leave the fields out of sync, so normalize recomputes the
        // time. Passing true ignores the DST flag while recomputing.
        compareDate.normalize(true);

        // Falls das letzte Checkin älter wie heute um 6 Uhr ist, muss der neue Dialog angezeigt werden
        if (lastDayCheckin.before(compareDate)) {

            // Zero or a negative maximum distance disables check-in entirely, before any location
            // or permission work is started.
            if (SettingsManager.getINSTANCE().getMaxCheckInDistance() <= 0) {
                callback.callback(false);
                return;
            }

            Location placeLocation = new Location("passive");
            placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
            placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());

            // Runtime location permission exists only from API 23 (M) on. Below that, or when it
            // is already granted, the location is read straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
                // Dialog fuer Location schon angezeigt worden ?
                boolean dialogEnabled = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true);
                if (dialogEnabled) {
                    m_permissionLocationDialogShowing = true;
                    DialogManager.showPermissionReasonDialog(SlitteActivity.this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>() {
                        @Override
                        public void callback(Integer value) {
                            // A value of -1 turns the reason dialog off for good by clearing the
                            // preference. A value of 1 goes on to the system permission request.
                            // Any other value falls through with no further callback from this
                            // branch.
                            switch (value) {
                                case -1:
                                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                                    break;
                                case 1:
                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean value) {

                                            if (value) {

                                                try {
                                                    // The lookup is asynchronous. When the device is out
                                                    // of range nothing is reported from inside this
                                                    // lambda, so the result rests on the trailing false
                                                    // below.
                                                    GPSManager.getINSTANCE().getLastLocation(location -> {
                                                        if (location.getErrorCode() != null) {
                                                            Log.v(TAG, "Keine Location verfügbar");
                                                            callback.callback(false);
                                                            return;
                                                        }

                                                        double distance = location.distanceTo(placeLocation);

                                                        // Both sides are in metres, as Location.distanceTo
                                                        // returns metres. For example, with a maximum of
                                                        // 150, a device 120 m from the place gives true and
                                                        // one 200 m away gives no call from here.
                                                        if (distance <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                                                            callback.callback(true);
                                                        }
                                                    });

                                                } catch (SecurityException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                callback.callback(false);
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            } else {
                GPSManager.getINSTANCE().getLastLocation(location -> {
                    if (location.getErrorCode() != null) {
                        Log.v(TAG, "Keine Location verfügbar");
                        callback.callback(false);
                        return;
                    }

                    double distance = location.distanceTo(placeLocation);

                    if (distance <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                        callback.callback(true);
                    }
                });
            }
        }
        // This runs on every path that reaches it, including right after the asynchronous location
        // lookups have been started. The callback can therefore get false first and true later,
        // and callers must handle both calls.
        callback.callback(false);
    }

    private void versionCheck() {
        Log.v(TAG, "versionCheck");
        TaskExecutor.executeAsynchronous(new Runnable() {

            @Override
            public void run() {
                // The version check runs only with a network connection, while the device token is
                // saved either way. Both run off the UI thread.
                if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                    ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);
                    clientVersionChecker.checkVersion(SlitteApp.getAppContext());
                }
                SlitteDataConnector slitteDataConnector = new SlitteDataConnector();
                slitteDataConnector.saveDeviceToken();
            }
        });
    }

    public void recalculateViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment f = m_navigationManager.getCurrentFragment();
                if (f instanceof NewURLFragment) {
                    ((NewURLFragment) f).recalculateView();
                } else if (f instanceof BaseListFragment) {
                    ((BaseListFragment) f).recalculateView();
                }
            }
        });
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        Fragment currentFragement = m_navigationManager.getCurrentFragment();
        if (currentFragement != null && currentFragement instanceof NewURLFragment) {
            NewURLFragment urlFragment = (NewURLFragment) currentFragement;
            if (urlFragment.getWebView() != null) {
                return urlFragment.getWebView().getChaynsCalls().getImageOptions();
            }
        }
        return null;
    }

	@Override
	public String getFileUploadServer() {
		ChaynsLocationWebView locationWebView = (m_navigationManager.getChaynsLocationFragment() != null ? m_navigationManager.getChaynsLocationFragment().getWebView() : null);
		if (locationWebView != null && m_navigationManager.isShowLocation()) {
			return locationWebView.getChaynsCalls().getFileUploadServerUrl();
		} else {
			Fragment currentFragment = m_navigationManager.getCurrentFragment();
			if (currentFragment != null && currentFragment instanceof NewURLFragment) {
				NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
				if (newURLFragment.getWebView() != null) {
					return newURLFragment.getWebView().getChaynsCalls().getFileUploadServerUrl();
				}
			}
			return null;
		}
	}

	@Override
	public View getSnackbarContainer() {
		return vSnackbarContainer;
	}

	@Override
	public Globals.eUserModes getUserMode() {
		return m_userMode;
	}

	@Override
	public void toggleMode(Globals.eUserModes mode) {
		switch (mode) {
		case Admin:
			toggleAdminMode(true);
			break;
		case User:
			toggleUserMode();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean isAdmin() {
		// Admin rights are tied to membership in UAC group 1.
		return SlitteApp.isInUACGroup(1);
	}

	@Override
	public void recalculateFABMargin() {
		if (vSnackbarContainer != null) {
			vSnackbarContainer.setPadding(0, 0, 0, 0);
			Fragment fragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
			if (fragment != null && fragment instanceof IChaynsWebView.CallBridge) {
				int fabMargin = ((IChaynsWebView.CallBridge) fragment).getFABMargin();
				if (fabMargin > 0) {
					// The padding is the FAB margin minus the ad container shadow height, so the
					// snackbar sits just above the FAB, for example 200 - 8 = 192 px. Margins of 0
					// or less leave the padding at zero.
					vSnackbarContainer.setPadding(0, 0, 0, (fabMargin - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height)));
				}
			}
		}
	}

	public void checkReloadAdminModeTapp()	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment fragment = m_navigationManager.getCurrentFragment();
				if (fragment instanceof NewURLFragment)	{
					NewURLFragment f_old = (NewURLFragment) fragment;
					f_old.getWebView().checkAdminReload();
				}
			}	
		});
	}
	
	/***
	 * Shows the result of the client version check; a STOP result finishes the activity.
	 * 
	 */
	@Override
	public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati teVersionCheckStati, final String _strMessage) {
		Log.v(TAG, "callbackClientVersionCheckResult");
		if (teVersionCheckStati == ClientVersionChecker.eVersionCheckStati.WARNING) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null,true);
				}
			});
		} else if (teVersionCheckStati == ClientVersionChecker.eVersionCheckStati.STOP) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, false);
				}
			});
		} else if (teVersionCheckStati == ClientVersionChecker.eVersionCheckStati.OK) {
			// nothing to do
		}
	}
	
	public void enableNFC() {
		Log.v(TAG, "enableNFC");
		try {
			IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			// Foreground dispatch only matches filters that carry CATEGORY_DEFAULT, so without
			// this line the tag filter would never fire.
			tag.addCategory(Intent.CATEGORY_DEFAULT);

			IntentFilter[] intentFilters = new IntentFilter[] { tag, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };

			// SINGLE_TOP sends a scanned tag to this running instance through onNewIntent instead
			// of stacking a new copy of the activity.
			PendingIntent nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			String[][] techList = new String[][] { new String[] { MifareUltralight.class.getName() } };

			// A device without NFC hardware yields null here, and the method then does nothing;
			// any failure while enabling is logged, not thrown.
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mAdapter != null) {
				mAdapter.enableForegroundDispatch(this, nfcPendingIntent, intentFilters, techList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "enableNFC", new LogData().add("ex_message", ex.getMessage()));
		}
	}

	public void disableNFC() {
		Log.v(TAG, "disableNFC");
		// When the app mode keeps NFC always enabled, foreground dispatch stays on even after a
		// deactivate event.
		if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled()) {
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mAdapter != null) {
				try {
					mAdapter.disableForegroundDispatch(this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Subscribe
	public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event) {
		// The current fragment is read on the calling thread before the async task starts, so the
		// task works with the fragment that was shown when the event arrived.
		final Fragment f = m_navigationManager.getCurrentFragment();
		TaskExecutor.executeAsynchronous(new Runnable() {

			@Override
			public void run() {
				// The location web view takes priority over a NewURLFragment; only one of them
				// handles the tag.
				ChaynsLocationWebView locationWebView = (m_navigationManager.getChaynsLocationFragment() != null ? m_navigationManager.getChaynsLocationFragment().getWebView() : null);
				if (locationWebView != null && m_navigationManager.isShowLocation()) {
					if (locationWebView.isNFCRecognitionOn()) {
						// call NFC Recognition check service
						Intent helperService = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
						// The service reads its data through these three extra keys, so the
						// strings must match on both sides.
						helperService.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
						helperService.putExtra("INTENT_EXTRA_INTERVAL", locationWebView.getChaynsCalls().getNFCRecognitionInterval());
						helperService.putExtra("INTENT_EXTRA_VIBRATE", locationWebView.getChaynsCalls().getNFCRecognitionVibrate());
						try {
							SlitteApp.getAppContext().startService(helperService);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The intent is cleared on every path, so the same tag is not handled
						// again when the activity reads its intent later.
						setIntent(null);
						return;
					} else {
						// Return the NFC-RFID
						if (locationWebView.isNFCRfidCallbackOn()) {
							// The RFID is posted only when recognition is off and the RFID
							// callback is on; with both off the tag is ignored.
							String sRFID = NFCManager.getInstance().getRFID(_event.getIntent(), true);
							EventBus.getInstance().post(new OnProCardEvent(sRFID));
						}
					}
				} else if (f instanceof NewURLFragment) {
					NewURLFragment f_old = (NewURLFragment) f;
					if (f_old.getWebView() != null) {
						if (f_old.getWebView().isNFCRecognitionOn()) {
							// call NFC Recognition check service
							Intent helperService = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
							helperService.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
							helperService.putExtra("INTENT_EXTRA_INTERVAL", f_old.getWebView().getChaynsCalls().getNFCRecognitionInterval());
							helperService.putExtra("INTENT_EXTRA_VIBRATE", f_old.getWebView().getChaynsCalls().getNFCRecognitionVibrate());
							try {
								SlitteApp.getAppContext().startService(helperService);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							setIntent(null);
							return;
						} else {
							// Return the NFC-RFID
							if (f_old.getWebView().isNFCRfidCallbackOn()) {
								String sRFID = NFCManager.getInstance().getRFID(_event.getIntent(), true);
								EventBus.getInstance().post(new OnProCardEvent(sRFID));
							}
						}
					}
				}
				setIntent(null);
			}
		});
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Log.v(TAG, "onNewIntent");
		// setIntent runs before the action check so the getIntent calls below see the new intent
		// rather than the one that first started the activity.
		setIntent(intent);
		super.onNewIntent(intent);

		if (intent == null) {
			return;
		} else {			
			if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
				if (getIntent().hasExtra("type")) {
					// getStringExtra can return null when "type" holds a non-string value; this
					// line assumes a string.
					if (getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti")) {
						getIntent().removeExtra("type");
					}
				}
			}
			if (intent.hasExtra("jsonPush")) {
				JsonPushKeyModel pushData = new Gson().fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel.class);
			}
		}		
	}
	
	/**
	 * Two screenshots are taken, 50 s and then 52 s after the call, and the activity finishes
	 * after the second one.
	 */
	private void takeScreenshots() {
		m_handler.postDelayed(()->{
			takeScreenshot(1);
			m_handler.postDelayed(()->{
				takeScreenshot(2);
				finish();
			}, 2000);
		}, 50000);
	}
	
	private void takeScreenshot(int i) {
		Log.v(TAG, "takeScreenshot");
		// Files go to internal app storage under Screenshots/; mkdir only creates the last level,
		// which is enough because getFilesDir already exists.
		String path = getFilesDir().getAbsolutePath() + "/Screenshots/";

		View _v = m_navigationManager.getRootView();
		// A black background keeps transparent areas of the drawing cache from being saved as
		// empty pixels.
		_v.setBackgroundColor(Color.BLACK);
		_v.setDrawingCacheEnabled(true);
		Bitmap background = _v.getDrawingCache();

		// The location name becomes part of a file name, so characters that are not allowed in
		// screenshot file names are removed first.
		String locationName = StaticMethods.removeInvalidCharsForScreenshots(SlitteApp.getAppContext().getString(R.string.location_name));

		new File(path).mkdir();
		File f = new File(path + i + ".png");

		try {
			f.createNewFile();
			FileOutputStream os = new FileOutputStream(f);
			background.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Bitmap currentBackground = _v.getDrawingCache();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		Bitmap bar = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, o);

		// The canvas is as large as the real display, including system bars, so there is room for
		// the button bar under the root view.
		Bitmap finalBackground = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(finalBackground);
		canvas.drawBitmap(finalBackground, new Matrix(), null);

		canvas.drawBitmap(currentBackground, 0, 0, null);
		Rect src1 = new Rect(0, 0, bar.getWidth(), bar.getHeight());
		Rect dest1 = new Rect(src1);
		// The button bar is drawn directly below the captured view; a view taller than the display
		// leaves the bar off the canvas.
		dest1.offset(0, currentBackground.getHeight());

		canvas.drawBitmap(bar, src1, dest1, null);

		// The composed image is scaled to a fixed 480x800 whatever the display size, so on a
		// 1080x2340 screen both axes shrink by different factors.
		int width = 480;
		int height = 800;

		Bitmap image = Bitmap.createScaledBitmap(finalBackground, width, height, true);
		File fAmazon = new File(path + locationName + "-" + i + "_amazon.png");
		try {
			fAmazon.createNewFile();
			FileOutputStream os = new FileOutputStream(fAmazon);
			image.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// All bitmaps are recycled before the drawing cache is turned off; background and
		// currentBackground come from the same cache.
		image.recycle();
		bar.recycle();
		finalBackground.recycle();
		currentBackground.recycle();
		background.recycle();
		_v.setDrawingCacheEnabled(false);
		
		// Only the raw capture f is passed to the media scanner, not the scaled file.
		MediaScannerConnection.scanFile(SlitteApp.getAppContext(), new String[] { f.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.v(TAG, "onScanCompleted - ExternalStorage", new LogData().add("path", path).add("uri", uri));
			}
		});
	}
	
	@Subscribe
	public void OnFileChooserEvent(OnFileChooserEvent event){
		Log.v(TAG, "OnFileChooserEvent");
		m_uploadMessage = event.getUploadMessage();
		m_uploadImageUri = event.getImageUri();
	}
	
	@Subscribe
	@SuppressWarnings("unused")
	public void onNFCEvent(OnNFCEvent event) {
		if (event.isActivate()) {
			enableNFC();
		} else {
			disableNFC();
		}
	}
	
	@Subscribe
	public void onUserImageChanged(OnUserImageChanged event) {
		if (event.isUserImageChange() && SlitteApp.isChaynsApp()) {
			if(moreBottomTabs != null) {
				moreBottomTabs.updateUserImage();
			}
			
			setUserProfileImage();
		}
	}
	
	private void setUserProfileImage() {
		Bitmap userBMP = null;
		// The header image is decoded down to the header height in both directions; without a
		// stored user image the bundled unknown-user drawable is used.
		if (FileManager.existsFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"))) {
			File photoFile = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"));
			userBMP = decodeSampledBitmap(photoFile.getAbsolutePath(), (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.user_image_height_header), (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.user_image_height_header));
		} else {
			userBMP = BitmapFactory.decodeResource(getResources(), R.drawable.unknown_user);
		}

		final Bitmap userBitmap = userBMP;
		// The view lookup is queued on the UI thread before the bitmap update below, so when both
		// run in order the update finds the view.
		if (profileImage == null)	{
			runOnUI(() -> {
				profileImage = findViewById(R.id.profileImage);
				if (profileImage != null) {
					profileImage.setOnClickListener(v -> {
						// Tapping the profile image selects the tapp with id -2.
						onSelectTabEvent(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
					});
				}
			});
		}
		runOnUI(() -> {
			if (profileImage != null && userBitmap != null) {
				profileImage.setImageBitmap(userBitmap);
			}
		});
	}
	
	private void setHeaderText(String text) {
		runOnUI(() -> {
			// The header text view is looked up lazily on first use and kept after that.
			if (tvHeader == null) {
				tvHeader = findViewById(R.id.tvHeader);
			}

			if (tvHeader != null) {
				tvHeader.setText(text);
			}
		});
	}
	
	public void setHeaderTextColor(int color) {
		runOnUI(() -> {
			if (tvHeader == null) {
				tvHeader = findViewById(R.id.tvHeader);
			}
			if (tvHeader != null) {
				tvHeader.setTextColor(color);
			}
		});
	}
	
	public void setHeaderBackground(int color, int bottomBorder) {
		runOnUI(() -> {
			if (rlHeaderContainer == null) {
				rlHeaderContainer = findViewById(R.id.rlHeaderContainer);
			}
			// Visibility is set here because rlHeaderContainer may have just been found by the
			// lookup above.
			setHeaderVisibility();
			if (rlHeaderContainerBorder == null) {
				rlHeaderContainerBorder = findViewById(R.id.bottomHeaderBorder);
			}

			if (rlHeaderContainer != null) {
				rlHeaderContainer.setBackgroundColor(color);
			}
			if (rlHeaderContainerBorder != null) {
				rlHeaderContainerBorder.setBackgroundColor(bottomBorder);
			}
		});
	}

	private void setHeaderVisibility() {
		// Before the header container has been looked up this does nothing, so isScreenSmall only
		// takes effect once setHeaderBackground has run.
		if (rlHeaderContainer == null) {
			return;
		}
		runOnUI(() -> {
			if (isScreenSmall) {
				rlHeaderContainer.setVisibility(View.GONE);
			} else {
				rlHeaderContainer.setVisibility(View.VISIBLE);
			}
		});
	}

    /**
     * Fades the header background and its border between the fragment background and the header colors
     *
     * @param isFadingIn true to fade towards the header colors, false to fade back to the fragment background
     */
    public void changeHeaderColor(final boolean isFadingIn) {
        // Nothing happens until both header views exist, so the animators never touch a missing
        // view.
        if (rlHeaderContainer != null && rlHeaderContainerBorder != null) {
            if (headerAnimation != null) {
                // an animation is still running, cancel it and restart in the opposite direction once it ended
                restartHeaderAnimation = true;
                // The border goes first: the header's cancel starts the new fade, which replaces
                // both animators.
                headerBorderAnimation.cancel();
                headerAnimation.cancel();
                return;
            }

            int fragmentBackground = getResources().getColor(R.color.fragment_background_light_mode);
            int headerBackground = Color.WHITE;
            int borderColor = getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode);

            // Light colors are the defaults, and only DARK replaces all three. Any other mode uses
            // the light set.
            if (locationColorMode == ColorManager.MODE.DARK) {
                fragmentBackground = getResources().getColor(R.color.fragment_background_dark_mode);
                headerBackground = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                borderColor = getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode);
            }

            final int headerEndColor;
            final int borderEndColor;

            if (isFadingIn) {
                // ArgbEvaluator blends each channel separately, so halfway between the fragment
                // background and white every channel sits midway between the two.
                headerAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fragmentBackground, headerBackground);
                headerBorderAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fragmentBackground, borderColor);
                headerEndColor = headerBackground;
                borderEndColor = borderColor;
            } else {
                headerAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), headerBackground, fragmentBackground);
                headerBorderAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), borderColor, fragmentBackground);
                headerEndColor = fragmentBackground;
                borderEndColor = fragmentBackground;
            }

            // Both animators share one duration, so the header fill and its border always land on
            // their end colors together.
            long duration = getResources().getInteger(R.integer.header_animation_duration);
            headerAnimation.setDuration(duration);
            headerBorderAnimation.setDuration(duration);

            headerAnimation.addUpdateListener(animation -> rlHeaderContainer.setBackgroundColor((Integer) animation.getAnimatedValue()));
            headerBorderAnimation.addUpdateListener(animation -> rlHeaderContainerBorder.setBackgroundColor((Integer) animation.getAnimatedValue()));

            headerAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled fade jumps straight to the color it was heading for, so the
                    // restart always begins from a defined end color rather than a partial blend.
                    rlHeaderContainer.setBackgroundColor(headerEndColor);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field first means the recursive changeHeaderColor call below
                    // sees no running animation and really starts a new fade instead of only
                    // cancelling again.
                    headerAnimation = null;
                    if (restartHeaderAnimation) {
                        restartHeaderAnimation = false;
                        // The restarted fade runs in the direction opposite to the cancelled one.
                        // With a cancelled fade-in, the header snaps to the header color and then
                        // fades back to the fragment background.
                        changeHeaderColor(!isFadingIn);
                    }
                }
            });

            headerBorderAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The border is made visible only when fading in, and hidden only in
                    // onAnimationEnd when fading out. This keeps it visible for the whole fade-out
                    // and gone afterwards.
                    if (isFadingIn) {
                        rlHeaderContainerBorder.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    rlHeaderContainerBorder.setBackgroundColor(borderEndColor);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    headerBorderAnimation = null;
                    // Because onAnimationEnd also fires after a cancel, a cancelled fade-out still
                    // hides the border before the opposite fade-in shows it again.
                    if (!isFadingIn) {
                        rlHeaderContainerBorder.setVisibility(View.GONE);
                    }
                }
            });

            headerAnimation.start();
            headerBorderAnimation.start();
        }
    }

    @Subscribe
    public void onLoggedInEvent(final OnLoggedInEvent _event) {
        Log.v(TAG, "onLoggedInEvent");
        if (_event.getLoginState() == TobitLoginCall.STATES.SUCCESS || _event.getLoginState() == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            // The picture download runs on the thread that delivers the event. Everything that
            // touches views is posted to the UI thread further down.
            InputStream is = null;

            if (LoginManager.getInstance().isFBLoggedIn()) {
                try {
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    con.connect();

                    // Any status other than 200 leaves the stored image untouched, and no event is
                    // posted.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = con.getInputStream();
                        // The image is written to a temporary file and then renamed. This way
                        // facebookimage.jpg is never left half written, and OnUserImageChanged is
                        // posted only when both the save and the rename succeed.
                        BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);

                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), bis)) {
                            if (FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                EventBus.getInstance().post(new OnUserImageChanged(true));
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed even when saving throws. A failure to close is only
                    // logged.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Posting with a 0 ms delay puts the work after whatever is already queued on
                    // m_handler instead of running it inline.
                    m_handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // reset the cached bottom tabs so the bottom navigation gets rebuilt
                            if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                                currentBottomTabs = null;
                            }

                            try {

                                if (SlitteApp.isChaynsApp()) {
                                        setBottomNavigationItemsV2();
                                }

                                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();

                                if (SlitteApp.isChaynsApp()) {

                                    Fragment currentFragment = m_navigationManager.getCurrentFragment();

                                    if (currentFragment instanceof NewURLFragment) {
                                        ChaynsWebView webView = ((NewURLFragment) currentFragment)
                                                .getWebView();

                                        if (webView != null) {
                                            // The order matters: the page is reloaded and resumed
                                            // before the tapp is sent "onFocus" and the login
                                            // event, so the reloaded page receives both.
                                            webView.reload();
                                            webView.onResume();
                                            webView.resumeTimers();
                                            webView.getChaynsCalls().tappVisibilityChanged("onFocus");

                                            setSelectedTabItem(currentTappId);
                                            webView.onLoggedInEvent(_event);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 0);
                }
            });
        }

        // The check-in dialog is scheduled for every login state, not only SUCCESS or
        // ALREADY_LOGGED_IN. It appears only if the activity is in the foreground when the post
        // runs.
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (SlitteApp.isActivityInForeground()) {
                    showCheckinDialog();
                }
            }
        }, 0);
    }


    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent event) {
        // toggleUserMode runs only when the mode was something other than User. m_userMode is set
        // first, and toggleUserMode sets it again anyway.
        if (m_userMode != Globals.eUserModes.User) {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // reset the cached bottom tabs so the bottom navigation gets rebuilt
                if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                    currentBottomTabs = null;
                }

                if (SlitteApp.isChaynsApp()) {
                        setBottomNavigationItemsV2();
                }
            }
        });

        // If the current tapp is not accessible after logout, the no-sites view is closed when it
        // is shown, and the first tapp is selected.
        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {
            if (mShowNoSitesView)
            setShowNoSitesView(false, true);
            OnSelectTapEvent event1 = new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false);
            onSelectTabEvent(event1);
        }
    }


    private void toggleAdminMode(boolean reactIfAlreadySet) {
        Log.v(TAG, "toggleAdminMode");

        boolean requestReload = false;

        if (SlitteApp.getUACGroups() != null) {

            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {

                // group 1 is the admin group
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {

                    // The group's active flag is flipped only when it already equals
                    // reactIfAlreadySet. requestReload is set only in that case, and so is the
                    // switch to Admin mode.
                    if (SlitteApp.getUACGroups().get(i).isActive() != reactIfAlreadySet) {
                        reactIfAlreadySet = !SlitteApp.getUACGroups().get(i).isActive();
                        SlitteApp.getUACGroups().get(i).setActive(reactIfAlreadySet);
                        requestReload = true;
                    }
                }
            }
        }


        // The admin mode and the NFC change apply only when at least one admin group was actually
        // flipped.
        if (requestReload) {
            m_userMode = Globals.eUserModes.Admin;

            disableNFC();
        }
    }


    private void toggleUserMode() {
        Log.v(TAG, "toggleUserMode");
        if (SlitteApp.getUACGroups() != null) {

            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {

                // group 1 is the admin group
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {

                    // Every group with ID 1 is deactivated, whatever its current state.
                    SlitteApp.getUACGroups().get(i).setActive(false);
                }
            }
        }

        m_userMode = Globals.eUserModes.User;

        disableNFC();
    }


    @Override
    public void pullToRefresh(boolean enable, ChaynsUIFactory.WebviewType type) {
        m_navigationManager.pullToRefresh(enable);
    }

    @Override
    public boolean isPTREnabled(ChaynsUIFactory.WebviewType type) {
        // Only the main webview reports pull to refresh from the navigation manager. All other
        // webview types always report it as disabled.
        if (type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            return m_navigationManager.isPTREnabled();
        } else {
            return false;
        }
    }

    public void reloginOnChaynsLocation() {

        final ChaynsLocationWebView webviewChaynsSite = m_navigationManager.getChaynsLocationFragment().getWebView();

        if (webviewChaynsSite != null) {
            final boolean showLocation = m_navigationManager.isShowLocation();

            if (showLocation) {
                final Map<String, String> headers = new HashMap<String, String>();

                if (LoginManager.getInstance().getWebToken() != null) {
                    if (LoginManager.getInstance().getWebToken() != null) {
                        headers.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                    }
                }

                // The header value is the app's version code sent as a decimal string.
                headers.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The current URL is reloaded with the fresh token headers, so the
                        // location page picks up the new login.
                        webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers, siteId, false);

                    }
                });
            }
        }
    }

    @Override
    public void forceRerenderWebview() {
        Fragment fragment = m_navigationManager.getCurrentFragment();

        if (fragment instanceof NewURLFragment) {
            ((NewURLFragment) fragment).forceRerenderWebview();
        }
    }
    @Subscribe
    public void onNetworkChangeEvent(final OnNetworkChangeEvent event) {
        if (event.getResponse().isConnected()) {

            // Hide snackbar only on network connection
            SnackbarManager.getINSTANCE().hideSnackbar();
        }
    }

    public void updateFooter() {
        // The footer is inflated and added to the list only once. Later calls only restyle and
        // rewire the existing view.
        if (footer == null) {
            LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());
            footer = inflater.inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());

            final IconTextView itvAdminMode = (IconTextView) footer.findViewById(R.id.itvTappIcon);
            itvAdminMode.setText(Iconify.IconValue.fa_cog.formattedName());
            itvAdminMode.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());

            tabsListView.addFooterView(footer);
        }

        int menuFooterText = ColorManager.getINSTANCE().getMenuGroupArrow();
        // High text contrast overrides the footer text color only outside the chayns app: white in
        // dark theme, black otherwise.
        if (!SlitteApp.isChaynsApp() && SlitteApp.isHighTextContrastEnabled())
            menuFooterText = SettingsManager.getINSTANCE().getThemeMode() == ColorManager.MODE.DARK ? Color.WHITE : Color.BLACK;

        final View vSectionDivider = footer.findViewById(R.id.vSectionDivider);
        vSectionDivider.setLayoutParams((RelativeLayout.LayoutParams) vSectionDivider.getLayoutParams());

        final TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(menuFooterText);
        tvSettings.setTypeface(FontManager.NORMAL);
        tvSettings.setOnClickListener(v -> {
            startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        final TextView tvLoginState = (TextView) footer.findViewById(R.id.tvLogin);

        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLoginState.setVisibility(View.GONE);
        } else {
            tvLoginState.setVisibility(View.VISIBLE);
            tvLoginState.setText(R.string.slittepro_logout);
            tvLoginState.setOnClickListener(v -> LoginManager.getInstance().logout(false));
        }

        tvLoginState.setTextColor(menuFooterText);
        tvLoginState.setTypeface(FontManager.NORMAL);

        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(v -> {
            startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);

        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);

        final TextView tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);

        // Imprint and privacy links appear only when their tapp ID is positive. Zero or a missing
        // imprint hides them.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(menuFooterText);
            tvImprint.setOnClickListener(view -> {
                Imprint imprint = SettingsManager.getINSTANCE().getImprint();
                EventBus.getInstance().post(new OnSelectTapEvent(true, imprint.getImprintTappId(), imprint.getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false));
            });
        } else {
            tvImprint.setVisibility(View.GONE);
        }

        final TextView tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);

        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(menuFooterText);
            tvPrivacy.setOnClickListener(view -> {
                Imprint imprint = SettingsManager.getINSTANCE().getImprint();
                onSelectTabEvent(new OnSelectTapEvent(imprint.getPrivacyTappId(), imprint.getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
            });
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }

        final View placeholder = footer.findViewById(R.id.vFooterPlaceholder);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // The placeholder takes the screen height left after the tab list plus two menu child
        // heights. For example, 1920 - (1500 + 2 * 150) = 120 px.
        int height = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2));

        // When the content already fills the screen, the result is zero or negative and the
        // placeholder keeps its previous height.
        if (height > 0) {
            final ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            layoutParams.height = height;
            placeholder.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void scrollWebView(int y) {

        Fragment fragment = m_navigationManager.getCurrentFragment();
        // Scroll requests are passed on only to fragments that implement FreakyScrolling. All
        // others are ignored.
        if (!(fragment instanceof ActionBarManager.FreakyScrolling)) {
            return;
        }
        ActionBarManager.FreakyScrolling newURLFragment = (ActionBarManager.FreakyScrolling) fragment;
        newURLFragment.scrollView(y);
    }
    private void handleScreenShotIntent(@Nullable Intent intent)
    {
        if (intent == null)
            return;

        String action = intent.getAction();

        if (action == null)
            return;

        // Only the screenshot action is handled; any other action, a missing action or a null
        // intent does nothing.
        if (!action.equals("com.Renrivo.android.slitte.CreateScreenshots"))
            return;

        String loginAlias = null;
        String loginPassword = null;

        if (intent.hasExtra("login_alias"))
            loginAlias = intent.getStringExtra("login_alias");

        if (intent.hasExtra("login_password"))
            loginPassword = intent.getStringExtra("login_password");

        // The password is never written to the log; only "***" marks that one was given.
        Log.d(TAG, "Create Screenshots", new LogData()
                .add("alias", loginAlias)
                .add("password", loginPassword != null ? "***" : null));

        if (loginAlias != null && loginPassword != null)
        {
            String tmpAlias = loginAlias;
            String tmpPassword = loginPassword;

            // Logging in is delayed by one second, and the screenshots are taken ten seconds after
            // the login call, which gives the session time to open before capture starts.
            m_handler.postDelayed(() -> {
                LoginManager.getInstance().openTobitSession(null, null, tmpAlias, tmpPassword);

                SlitteActivity slitteActivity = SlitteActivity.this;
                m_handler.postDelayed(slitteActivity::takeScreenshots, 10000);
            }, 1000);
        }
        else
        {
            // Without both an alias and a password the screenshots are taken at once with no
            // login.
            takeScreenshots();
        }
    }

    public void addToHistory(final OnSelectTapEvent event) {
        // Selections that come from navigating the history are not recorded again, so going back
        // does not push the same tapp a second time.
        if (event.isSelectFromHistory())
            return;

        final int currentTappId = event.getTappID();
        Tab tab = TabManager.getINSTANCE().getTapp(currentTappId);
        // Unknown tapp ids are never added to the history.
        if (tab != null) {
            String tappUrl = tab.getUrl();
            // The condition returns only when the URL is non-empty and contains
            // "skiponbackhistory=1" in any letter case; tapps with an empty URL are still
            // recorded.
            if (!(TextUtils.isEmpty(tappUrl) || !tappUrl.toLowerCase().contains("skiponbackhistory=1"))) {
                // tapps marked to skip the back history are not recorded
                return;
            }

            lastTapps.add(currentTappId);
        }
    }

    public void toggleTitleImage(boolean visible) {
    }

    public boolean getShowNoSitesView() {
        return mShowNoSitesView;
    }

    /**
     * Restores the stored no-sites view state when the tapp it was set for is shown, otherwise hides the view.
     *
     * @param currentTappId Tapp id of the updated tab.
     */
    public void restoreShowNoSitesView(int currentTappId) {
        if (currentTappId == mNotSitesViewTappId)
            setShowNoSitesView(getShowNoSitesView(), false);
        else
            setShowNoSitesView(false, false);
    }

    public void setShowNoSitesView(boolean showNoSitesView, boolean overrideOldValue) {
        if (!SlitteApp.isChaynsApp())
            return;

        // When overrideOldValue is false the stored state is left as it is and only the view is
        // updated, so restoreShowNoSitesView can reapply the stored value without changing it.
        if (overrideOldValue) {
            // The tapp id is bound only while it is still -1, so later overrides keep the first
            // tapp the state was set for.
            if (mNotSitesViewTappId == -1)
                mNotSitesViewTappId = TabManager.getINSTANCE().getCurrentTappId();

            mShowNoSitesView = showNoSitesView;
        }

        showHideNoSiteView(showNoSitesView);
    }

    /**
     * Hides the no-sites view, or shows it while the first bottom tab is selected.
     *
     * @param showNoSitesView whether the no-sites view should be shown
     */
    private void showHideNoSiteView(boolean showNoSitesView) {
        runOnUiThread(() -> {
            try {
                // The views are looked up on every call, and the method returns quietly when the
                // layout does not contain them.
                ivChaynsLogo = findViewById(R.id.chayns_logo);
                ImageView ivPromoteScanner = findViewById(R.id.ivPromoteScanner);

                if (ivChaynsLogo == null || ivPromoteScanner == null)
                    return;

                if (!showNoSitesView) {
                        ivChaynsLogo.setVisibility(View.GONE);
                        ivPromoteScanner.setVisibility(View.GONE);
                } else {
                    // The view is only shown while the first bottom tab is selected; on other tabs
                    // a show request leaves the current visibility unchanged.
                    if (customBottomNavigationView.getCurrentTabIndex() == 0) {
                        ivChaynsLogo.setVisibility(View.VISIBLE);
                        ivPromoteScanner.setVisibility(View.VISIBLE);
                        slidingQRScannerLayout.setScannerBounceInterval(mQrScannerBounceInterval);
                    }
                }
            }catch (Exception ex)
            {
                Log.w(TAG, ex.getMessage());
            }
        });

    }

    /**
     * Give back the time intervall in milliseconds that can be set by chayns.
     * In this intervall time the qrscanner animates.
     *
     * @return chayns' time intervall.
     */
    public long getQrScannerBounceInterval() {
        return mQrScannerBounceInterval;
    }

    /**
     * Set the time intervall in milliseconds. In this intervall
     * the qrscanner animates.
     */
    public void setQrScannerBounceInterval(long qrScannerBounceInterval, boolean overrideOldValue) {
        if (!SlitteApp.isChaynsApp())
            return;

        // The interval and the tapp it belongs to are stored together, so
        // restoreQrScannerBounceInterval can tell whether the shown tapp owns the interval.
        if (overrideOldValue) {
            mQrScannerBounceTappId = TabManager.getINSTANCE().getCurrentTappId();
            mQrScannerBounceInterval = qrScannerBounceInterval;
        }
    }

    /**
     * Restores the stored bounce interval when the tapp it was set for is shown, otherwise resets it to 0.
     *
     * @param currentTappId Tapp id of the updated tab.
     */
    public void restoreQrScannerBounceInterval(int currentTappId) {
        if (!SlitteApp.isChaynsApp())
            return;

        if (currentTappId == mQrScannerBounceTappId)
            setQrScannerBounceInterval(getQrScannerBounceInterval(), false);
        else
            setQrScannerBounceInterval(0, false);
    }

    /**
     * Stores the orientation listener settings and registers the gravity sensor when auto scan is disabled.
     *
     * @param samplingRateInMilliseconds  sampling rate, at least 1000 milliseconds
     * @param liveOrientationInfo        whether live orientation info is requested
     * @param orientationListenerCallback the callback method
     */
    public void orientationListener(int samplingRateInMilliseconds, boolean liveOrientationInfo, @NonNull Callback<OrientationInfo> orientationListenerCallback) {
        this.liveOrientationInfo = liveOrientationInfo;
        // Sampling rates below one second are raised to 1000 ms; for example 250 becomes 1000.
        if (samplingRateInMilliseconds < 1000)
            samplingRateInMilliseconds = 1000;
        this.orientationListenerSamplingRate = samplingRateInMilliseconds;
        this.orientationListenerCallback = orientationListenerCallback;


        Boolean autoScanner = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true);

        // The gravity sensor is registered only when auto scan is turned off; the preference
        // defaults to enabled, so by default nothing is registered here.
        if (!autoScanner) {
            registerGravitySensor();
        }
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation, taking into account whether the
     * device's natural orientation is portrait or landscape.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.w(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.w(TAG, "Unknown screen orientation. Defaulting to " +
                            "LANDSCAPE.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    @Subscribe
    public void onAudioStreamStatusChange(OnAudioStreamStatusChangedEvent event){
        Log.v(TAG, "onAudioStreamStatusChange", new LogData()
                .add("event", event.getStatus()));
        SlitteApp.setIsPlayStream(event.isIsPlaying());
        // Radio state is only forwarded while a location fragment exists and its web view has
        // registered the radio info callback.
        if (m_navigationManager.getChaynsLocationFragment() != null) {
            IChaynsWebView interfaceWebView = m_navigationManager.getChaynsLocationFragment().getWebView().getChaynsWebView();
            if (interfaceWebView.hasCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)) {
                // A null error type means a normal status update; otherwise the error type and
                // description are sent in place of the status.
                if ((event.getErrorType() == null)) {
                    interfaceWebView.getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED).callback(new GetRadioInfoRetValue(event.getStreamUrl(), event.getStatus()));
                } else {
                    interfaceWebView.getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED).callback(new GetRadioInfoRetValue(event.getStreamUrl(), event.getErrorType(), event.getDescription()));
                }
            }
        }
    }

    @Subscribe
    public void onShowPlayPauseButton(OnShowPlayPauseButton event) {

    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
    }

    /**
     * Reloads the tabs after the tab list changed: the manager checks run in the background and
     * the UI update runs on the main thread.
     */
    private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
        OnTabsChangedEvent _event;

        TabsChangedTask(final OnTabsChangedEvent event) {
            this._event = event;
        }

        @Override
        protected ArrayList<TabGroup> doInBackground(Void... voids) {
            // Refresh subTabs map
            SubTappManager.getINSTANCE().checkSubTapps();
            // cleanup appcache from unused apps
            AppCacheManager.getINSTANCE().checkCache();


            ArrayList<TabGroup> tabGroups = TabManager.getINSTANCE().getTabGroups();

            if (tabGroups == null || tabGroups.size() == 0) {
                // An empty tab list is reported as null, so onPostExecute has a single case to
                // skip.
                return null;
            }

            return tabGroups;
        }

        @Override
        protected void onPostExecute(ArrayList<TabGroup> result) {
            final SlitteActivity activity = SlitteActivity.getInstance();

            // No UI work is done while the activity is paused.
            if (activity.m_activityPaused)
                return;

            if ((result == null) || (result.size() == 0))
                return;

            String oldSelectedTappName = activity.getCurrentTabName();

            activity.loadTabs(false);
            if(SlitteApp.isChaynsApp()){
                // When no bottom tab is left after loading, the first tapp is selected.
                if (activity.customBottomNavigationView.getBottomTabs().size() <= 0){
                    activity.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
                            TapEventType.FIRSTTAPP, false));
                }
            }
            else {
                if (activity.bottomNavigationView.getMenu().size() <= 0){
                    activity.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
                            TapEventType.FIRSTTAPP, false));
                }
            }
            // check active tapp
            int activeTappId = TabManager.getINSTANCE().getCurrentTappId();
                // Ids above zero, -2 and the configured david3 tapp id count as a valid current
                // tapp; any other id means the current tapp vanished from the list.
                if (activeTappId <= 0 && activeTappId != -2 && activeTappId != SlitteApp.getAppContext().getResources().getInteger(R.integer.david3_tappid)) {
                    // current tapp vanished from tappslist, go to first tapp
                    activity.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
                            TapEventType.FIRSTTAPP, false));
                }
            // Admin mode is left when the user is no longer in UAC group 1.
            if ((activity.m_userMode == Globals.eUserModes.Admin)
                    && !SlitteApp.isInUACGroup(1)) {
                activity.toggleUserMode();
            }
            // For a change of the left menu only, the previously selected tapp is selected again
            // at once by name.
            if ((_event != null) && (_event.isOnlyLeftMenuChange())) {
                activity.onSelectTabEvent(new OnSelectTapEvent(oldSelectedTappName, null, TapEventType.UNKNOWN));
            } else {
                // Otherwise the wait cursor is hidden after 200 ms, and a tapp is reselected only
                // when the activity was started from a notification splash intent.
                activity.m_handler.postDelayed(() -> {
                    activity.hideWaitCursor();
                    if (!activity.m_activityPaused) {
                        String selectedTapp = activity.getCurrentTabName();
                        if ((activity.getIntent() != null) && (activity.getIntent().getAction() != null) && (activity.getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"))) {
                            // The tapp named by the event takes priority over the current tab.
                            if ((_event != null) && (_event.getTappName() != null))
                                selectedTapp = _event.getTappName();
                            activity.onSelectTabEvent(new OnSelectTapEvent(selectedTapp, null, ((_event != null) && _event.forceCloseDrawer())));
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public float getScrollY() {
        return 0;
    }

    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged event) {
    }

    @Override
    public void onTappScroll(int scrollX, int scrollY) {


    }

    @Override
    public void showActionBar() {

    }


    private static class StopAppTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SlitteActivity> activityReference;

        StopAppTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v(TAG, "StopAppTask");
            Intent audioServiceIntent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            audioServiceIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // A null process list is handled as if the app is no longer running, so the stream
                // is stopped unless background playback is allowed.
                if (procInfos == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)
                            && SlitteApp.isPlayStream()) {
                        try {
                            SlitteApp.getAppContext().startService(audioServiceIntent);
                            SlitteApp.setIsPlayStream(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                String packageName = SlitteApp.getAppContext().getPackageName();
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    // While the app's process is still in the foreground nothing is stopped.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                        return null;
                    }

                }
            }
            // The stream is stopped by sending the STOP_STREAM action to the audio service rather
            // than by stopping the service.
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                try {
                    SlitteApp.getAppContext().startService(audioServiceIntent);
                    SlitteApp.setIsPlayStream(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent appAudioServiceIntent = new Intent(SlitteApp.getAppContext(), AppStartAudioService.class);
            SlitteApp.getAppContext().stopService(appAudioServiceIntent);
            return null;
        }

    }

    /**
     * Marks the app for a reload on its return to the foreground, unless the app's process is
     * still in the foreground or the process list cannot be read.
     */
    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SlitteActivity> activityReference;

        WentToBackgroundTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v(TAG, "WentToBackgroundTask");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                if (procInfos == null) {
                    Log.v(TAG, "WentToBackgroundTask - App Killed");
                    return null;
                }
                String packageName = SlitteApp.getAppContext().getPackageName();
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                        Log.v(TAG, "WentToBackgroundTask - App in Foreground");
                        return null;
                    }
                }
            }
            SlitteApp.setReloadOnForeGround(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            return null;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * WebChromeClient that tracks fullscreen requests of html5 videos
     */
    public class ChaynsLocationWebChromeClient extends WebChromeClient {
        private FrameLayout customViewContainer;
        private WebChromeClient.CustomViewCallback mCallback;
        private int mOriginalOrientation;
        private View mTempCustomView;
        private View mVideoProgressView;
        private boolean fullscreen = false;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Hiding with no custom view shown only resets the fullscreen flag.
            if (mTempCustomView == null) {
                fullscreen = false;
                return;
            }

            if (customViewContainer != null) {
                customViewContainer.removeView(mTempCustomView);
                mTempCustomView = null;
                customViewContainer.setSystemUiVisibility(mOriginalSystemUiVisibility);
            }

            if (mCallback != null) {
                mCallback.onCustomViewHidden();
            }

            mCallback = null;
            // The fullscreen flag stays true for another 500 ms after the view is hidden.
            new Handler().postDelayed(() -> fullscreen = false, 500);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 1x1 bitmap is returned as the video poster in place of the default poster.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // Only one custom view is tracked at a time; a second request is rejected at once.
            if (mTempCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            fullscreen = true;

            mTempCustomView = view;

            // The custom view is only recorded and is never added to a container; the callback is
            // told right away that it was hidden.
            callback.onCustomViewHidden();
        }

        public boolean isFullscreen() {
            return fullscreen;
        }
    }


    public class MyWebViewClient extends WebViewClient {

        boolean isRedirected;

        public ValueCallback<String> updateHistoryCallback = null;
        boolean didLocationWebViewError = false;
        private String lastVisitedUrl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            isRedirected = true;
            boolean overrideUrl = true;

            if (url.startsWith("tel:")) {
                Intent tel = new Intent("android.intent.action.DIAL", Uri.parse(url));
                webview.getContext().startActivity(tel);
                return overrideUrl;
            }

            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[0] : mt.getTo().split(","));
                i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[0] : mt.getCc().split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
                webview.getContext().startActivity(i);
                return overrideUrl;
            }


            try {

                if (url.startsWith("intent://")) {

                    Context context = webview.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (!Objects.requireNonNull(intent.getScheme()).equals("https") && !intent.getScheme().equals("http")) {
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                // No activity matched, so the browser_fallback_url extra is opened
                                // instead; if it is absent, the parsed Uri or the start call
                                // throws and the catch returns false.
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                            }

                        } else {
                            // For http and https intents the fallback URL is loaded in this
                            // WebView rather than handed to another app.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            webview.loadUrl(fallbackUrl);
                        }
                    } else {
                        return false;
                    }


                    overrideUrl = true;

                    return overrideUrl;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e, "shouldOverrideUrlLoading");

                return false;
            }

            // Any URL outside the app's own scheme is checked for a host change; a different host
            // than the last visited one opens in a custom tab instead of this WebView.
            if (!url.startsWith("chayns-60021-08989")) {
                try {
                    String host = new URL(url).getHost();
                    // Before any history update lastVisitedUrl is null, so this throws, the error
                    // is logged and the host check is skipped for that load.
                    String lastVisitedHost = new URL(lastVisitedUrl).getHost();

                    if (lastVisitedHost != null && host != null && !lastVisitedHost.equalsIgnoreCase(host)) {
                        SlitteApp.openCustomTabIntent(webview.getContext(), false, url);
                        overrideUrl = true;
                        return overrideUrl;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e, "None parsable URL", new LogData().add("URL", url));
                }

                // Returning false lets WebView load plain web URLs on the same host; other schemes
                // are swallowed by returning true.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    overrideUrl = false;
                }
                return overrideUrl;
            }
            Uri uri = Uri.parse(url);

            // App-scheme URLs carry their command in the authority; only selectTapp is acted on,
            // and every app-scheme URL is consumed.
            String authority = uri.getAuthority();
            if (authority == null) {
                return overrideUrl;
            } else if (authority.equalsIgnoreCase("selectTapp")) {
                String header = null;
                if (uri.getQueryParameter("query") != null) {
                    header = uri.getQueryParameter("query");
                }
                // Query keys are tried in a fixed order, InternalName, ShowName, TappID, Position,
                // and only the first present one selects a tapp.
                if (uri.getQueryParameter("InternalName") != null) {
                    String internalName = uri.getQueryParameter("InternalName");
                    onSelectTabEvent(new OnSelectTapEvent(internalName, header, OnSelectTapEvent.TapEventType.NAME));
                } else if (uri.getQueryParameter("ShowName") != null) {
                    String showName = uri.getQueryParameter("ShowName");
                    onSelectTabEvent(new OnSelectTapEvent(showName, header, OnSelectTapEvent.TapEventType.TEXT));
                } else if (uri.getQueryParameter("TappID") != null) {

                    String tappIDstr = uri.getQueryParameter("TappID");
                    // A non-numeric or non-positive TappID leaves -1 or a value up to 0 and
                    // selects nothing.
                    int tappID = -1;
                    try {
                        tappID = Integer.parseInt(tappIDstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tappID > 0) {
                        onSelectTabEvent(new OnSelectTapEvent(tappID, header, OnSelectTapEvent.TapEventType.TAPPID, false));
                    }
                } else if (uri.getQueryParameter("Position") != null) {

                    String tappIDstr = uri.getQueryParameter("Position");
                    onSelectTabEvent(new OnSelectTapEvent(tappIDstr, header, OnSelectTapEvent.TapEventType.POSITION));

                }
            }

            return overrideUrl;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset on each page start; a navigation caught in shouldOverrideUrlLoading sets
            // isRedirected again so onPageFinished skips its one-time work for redirected loads.
            isRedirected = false;
            didLocationWebViewError = false;
            showLocationOutAnimation = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().getCookie("https://chayns.net");
            if (!isRedirected) {
                if (pbChaynsWebview != null) {
                    pbChaynsWebview.setVisibility(View.GONE);
                }
                // Set so a second onPageFinished for the same load does not count it twice.
                isRedirected = true;

                // Counts finished loads per siteId, starting from 0; with siteId null the count is
                // computed but never stored.
                final int loadedCount = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0) + 1;
                if (siteId != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), siteId, loadedCount);
                }

                // The blank page clears history so back navigation cannot return to earlier
                // content; the center icon is kept on that page.
                if (!TextUtils.isEmpty(url) && url.equals("about:blank")) {
                    view.clearHistory();
                } else {
                    if (centerIcon != null)
                        centerIcon.setVisibility(View.GONE);
                }


            }

            // The refresh spinner is always stopped, but the error page is hidden only if no error
            // was reported since the page started.
            runOnUiThread(() -> {
                if (m_navigationManager.getChaynsLocationFragment() != null) {
                    if (m_navigationManager.getChaynsLocationFragment().getSwipeRefreshLayout() != null)
                        m_navigationManager.getChaynsLocationFragment().getSwipeRefreshLayout().setRefreshing(false);

                }
                if (!didLocationWebViewError) {
                    if (m_navigationManager.getChaynsLocationFragment() != null) {
                        m_navigationManager.getChaynsLocationFragment().hideErrorPage();
                    }
                }
            });


        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // A repeated URL is dropped before super and the callback, so the callback fires once
            // per distinct URL; it also feeds the host check in shouldOverrideUrlLoading.
            if (lastVisitedUrl != null && lastVisitedUrl.equals(url)) return;

            lastVisitedUrl = url;
            super.doUpdateVisitedHistory(view, url, isReload);

            // Reloads update lastVisitedUrl but do not notify the callback.
            if (!isReload && updateHistoryCallback != null) {
                updateHistoryCallback.onReceiveValue(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // certificate errors are never ignored
            sslErrorHandler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The error page is shown when an external URL is set and the failing request is the
            // page's own URL, or for a GET whose last path segment ends in an extension starting
            // with .html.
            if ((externalUrl != null && view.getUrl().equals(request.getUrl().toString())) || (request.getMethod().equals("GET") && request.getUrl().getLastPathSegment() != null &&
                    (request.getUrl().getLastPathSegment() != null && request.getUrl().getLastPathSegment().contains(".")) && (!request.getUrl().getLastPathSegment().contains(".")
                    || request.getUrl().getLastPathSegment().substring(request.getUrl().getLastPathSegment().indexOf(".")).equals(".html")))) {

                final LogData logData = new LogData();
                logData.add("request_uri", request.getUrl().toString());
                logData.add("error", error.getDescription().toString());
                Log.d(TAG, "onReceivedError", logData);

                // Stops onPageFinished from hiding the error page for this load.
                didLocationWebViewError = true;
                if (m_navigationManager.getChaynsLocationFragment() != null) {
                    m_navigationManager.getChaynsLocationFragment().showErrorPage();
                }

            }
        }
    }

    /**
     * Each constant carries a fixed int returned by getValue.
     */
    public enum ACTIVITIES {
        Preferences(0),
        Push(1);
        private int value;

        ACTIVITIES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


    }



}
