/*
 * Acts as the process-wide Application: it sets up the app's managers at startup and offers static
 * helpers that the rest of the app calls through the class name. onCreate stores the application
 * context first, because almost every static helper reads it through getAppContext, and then
 * registers for process lifecycle events. A version or language change wipes push data, caches and
 * timestamps before the managers start. The remaining state lives in static fields: foreground
 * flags, per-tapp URL parameters and callbacks, memoized flags and the bottom-navigation width
 * values that getMyChaynsMoreViewTapps reads after getMyChaynsBottomNavigationTapps has filled
 * them.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.beacon.NewBeaconManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.FacebookSDKManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.HuaweiMessageService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.analytics.ChaynsExceptionParser;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlitteApp extends Application implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ColorManager.IColorInitialize, LifecycleObserver {

    public static final List<byte[]> LIST_DEBUG_EXTRA_RAM = new ArrayList<>();
    private static NewBeaconManager mBeaconManager;
    private static GoogleApiClient m_googleApiClient;
    private static Context m_appContext;
    private static RequestQueue m_requestQueue;
    /**
     * Written by the process lifecycle callbacks and read through the synchronized
     * isActivityInForeground. Being volatile, a write on the main thread is visible to any other
     * thread.
     */
    private static volatile boolean m_bIsMainActivityInForeground;
    private static boolean m_bIsSplashScreenGetSlitteData;
    private static boolean m_bReloadOnForground = false;
    private static boolean m_bPlayStream = false;
    private static String m_sDeviceLanguage;
    /**
     * Starts at -1 until setCurrentTappId is called. Both accessors are synchronized on the class.
     */
    private static volatile int m_currentTappId = -1;
    private static boolean m_showBeaconNoti = false;
    private static boolean m_deleteBeaconNoti = false;
    private static boolean m_appFromBackground = false;
    /**
     * Query strings per tapp ID, created by the first addTappURLParam. Entries are joined with "&"
     * and have no leading "?" or "&".
     */
    private static SparseArray<String> m_urlTappsParams = null;
    /**
     * Callback names per tapp ID, created by the first addTappCallback and joined with ";".
     */
    private static SparseArray<String> m_urlTappsCallbacks = null;
    private static boolean m_isAppStart = false;
    /**
     * -2 is the starting value and the value that makes setCurrentScreenOrientation(Activity, int)
     * reapply the device rotation setting.
     */
    private static int m_currentScreenOrientation = -2;
    /**
     * Holds the first four UUID groups. bleServiceUuid appends the last group of twelve hex digits
     * built from a six-character setup key.
     */
    private static final String SERVICE_UUID = "7a3e7a72-5bdb-405c-bc19-";
    private static String bleQrCode;
    private static String TAG = SlitteApp.class.getName();

    private static int screenWidth;

    @SuppressWarnings("FieldCanBeLocal")
    private static int minItemWidth;
    @SuppressWarnings("FieldCanBeLocal")
    private static int restSpace;
    /**
     * Stays 0 until getMyChaynsBottomNavigationTapps has run, because that method is the only
     * place that sets it.
     */
    private static int maxNumberOfItems;
    private static long webviewVersionCode;
    /**
     * Replaced as a whole by setDavidServers, which also persists it as JSON.
     */
    private static Map<String, String> serversMap = new HashMap<>();
    public static String DAVID_SERVERS_LIST = "DAVID_SERVERS_LIST";
    public static String DAVID_SERVERS = "DAVID_SERVERS";
    private static String defaultServerSiteId;
    /**
     * A null value means the preference has not been read yet; see isEnableSlidingQrScanner.
     */
    private static Boolean enableSlidingQrScanner = null;
    /**
     * Memo for isChaynsApp, so the integer resource is read only once per process.
     */
    private static Boolean isChaynsAppCache = null;

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");

        super.onCreate();

        // Must come first: checkGooglePlayAvailability, NewBeaconManager and the preference
        // helpers below all reach the context through getAppContext, which returns null until this
        // line runs.
        m_appContext = getApplicationContext();

        // While this stays true, checkGooglePlayAvailability logs missing services.
        // onAppForegrounded clears it on the first ON_START.
        m_isAppStart = true;

        // Registers this object with the process-wide lifecycle, so ON_START and ON_STOP reach
        // onAppForegrounded and onAppBackgrounded for the app as a whole, not for single
        // activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        LoggingManager.getINSTANCE();

        checkGooglePlayAvailability();

        // First checks without writing anything. The new version and language are stored only
        // after the clean-up below has run. If the app dies midway, the next start therefore sees
        // the change again and repeats the clean-up.
        if( hasEnvironmentChanged( false ) ) {
            MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();

            clearCache();

            resetTimeStamps();

            // Called with true only to persist the current version and language. The returned
            // value is ignored.
            hasEnvironmentChanged( true );
        }

        FontManager.initialize();

        mBeaconManager = new NewBeaconManager(SlitteApp.getAppContext());

        BeaconHandler.getInstance();

        // The Facebook SDK starts only when the facebook_app_id string resource is non-empty.
        if(!TextUtils.isEmpty(getResources().getString(R.string.facebook_app_id))){
            FacebookSDKManager.get(SlitteApp.getAppContext()).sdkInitialize();
        }

        // ColorManager calls back into initializeColorManager through the IColorInitialize
        // interface this class implements.
        ColorManager.register(this);

        if (isDebug()) {
            FacebookSDKManager.get(SlitteApp.getAppContext()).stethoInitializeWithDefaults();
        }

        LoginManager.getInstance().initFBAccessToken();
        // Runs after LoginManager is ready, because the migration reads and writes the session's
        // UAC groups.
        setUACGroupsFromOldSettings();

        TabManager.getINSTANCE();

        // Analytics is switched on only when the settings hold at least one tracking ID. A null or
        // empty list leaves it off.
        if( SettingsManager.getINSTANCE().getGaIds() != null && SettingsManager.getINSTANCE().getGaIds().size() > 0 ) {
            AnalyticsHelper.setEnableAnalytics( true );
            AnalyticsHelper.setTrackingIds( SettingsManager.getINSTANCE().getGaIds() );
        }

        if( PaymentManager.getINSTANCE().isAvailable() ) {
            PaymentManager.getINSTANCE().initialize( this );
        }

        // replace default UncaughtExceptionHandler to get more data for exceptions
        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The parser is swapped only when the current default handler is the analytics
        // ExceptionReporter. Any other handler is left as it is.
        if( exceptionHandler instanceof ExceptionReporter ) {
            ((ExceptionReporter) exceptionHandler).setExceptionParser( new ChaynsExceptionParser() );
        }

        // Only builds the location client and registers this class for its connection callbacks.
        // Nothing in this method connects it.
        m_googleApiClient = new GoogleApiClient.Builder( this )
                .addApi( LocationServices.API )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .build();

        // init AppCacheManager
        AppCacheManager.getINSTANCE();

        // BLE person finding starts only in the chayns app variant, and only while the bluetooth
        // preference is on. The preference counts as on when it has never been set.
        if( isChaynsApp() && Preferences.getPreference( getAppContext(), "PREF_ENABLE_BLUETOOTH", true ) ) {
            BlePersonFinderManager.get( this ).startBle();
        }

        // WebView.setSafeBrowsingWhitelist exists from API 27 (O_MR1) on, so older devices skip
        // it. The listed hosts are exempted from Safe Browsing checks in all of this process's
        // WebViews.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
            List< String > safeBrowsingWhileList = new ArrayList<>();
            safeBrowsingWhileList.add( "chayns-static.space" );
            safeBrowsingWhileList.add( "chayns.net" );
            safeBrowsingWhileList.add( "renrivo.com" );
            safeBrowsingWhileList.add( "bootstrapcdn.com" );
            safeBrowsingWhileList.add( "tsimg.space" );
            safeBrowsingWhileList.add( "tsimg.cloud" );
            safeBrowsingWhileList.add( "stripe.com" );
            safeBrowsingWhileList.add( "stripe.network" );
            safeBrowsingWhileList.add( "david3.de" );

            WebView.setSafeBrowsingWhitelist( safeBrowsingWhileList, null );
        }

        isGooglePlayServicesAvailable();
    }

    /**
     * Returns -1 both when the Huawei services are not available and when reading their version
     * fails. Callers cannot tell these two cases apart.
     */
    public static int getHuaweiServicesVersionCode() {
        int hmsCode = -1;
        try {
            if (!HuaweiMessageService.isHuaweiServicesAvailable())
                return -1;
            hmsCode = HuaweiMessageService.getHuaweiServicesVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e, "Failed getting HMS versioncode");
        }

        return hmsCode;
    }

    /**
     * Check if google play services is available
     * @return true, if google play services are available
     */
    public static boolean isGooglePlayServicesAvailable() {

        // Same check as checkGooglePlayAvailability, but without the start-up logging.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getAppContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Test if the app is in a dark mode
     * @param context the current context
     * @return Is the system dark mode enabled and useable
     */
    public static boolean isDarkModeOn(Context context) {
        if( context == null ) {
            context = SlitteApp.getAppContext();
        }

        // All three conditions must hold: chayns app variant, the PREF_ENABLE_SYSTEMCOLORMODE
        // preference (true when unset), and night mode in the given context's configuration. The
        // preference is always read through the app context, not through the context passed in.
        return ( SlitteApp.isChaynsApp() && context != null &&
                Preferences.getPreference( getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", true ) &&
                ( context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK ) == Configuration.UI_MODE_NIGHT_YES );
    }

    public static boolean isDeviceRotationEnabled( Activity activity ) {
        if( activity == null ) {
            return false;
        }

        boolean rotation = false;
        try {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on. Any other value, or a missing
            // setting, gives false.
            int rotationSystem = Settings.System.getInt( activity.getContentResolver(),
                                                         Settings.System.ACCELEROMETER_ROTATION );
            rotation = rotationSystem == 1;
        }
        catch( Settings.SettingNotFoundException ex ) {
        }

        return rotation;

    }

    public static void setActivityRotation( Activity activity ) {
        if( activity == null ) {
            return;
        }

        // With auto-rotate on, the sensor decides the orientation. Otherwise the activity is
        // locked in its current orientation.
        if( isDeviceRotationEnabled( activity ) ) {
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
        }
        else {
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LOCKED );
        }
    }

    public static void registerRotationSensor( Activity activity, ContentObserver observer ) {
        if( activity == null || observer == null ) {
            return;
        }

        // Passing true for notifyForDescendants also delivers changes to URIs below the setting's
        // URI. The caller owns the observer and must unregister it.
        activity.getContentResolver().registerContentObserver( Settings.System.getUriFor( Settings.System.ACCELEROMETER_ROTATION ),
                                                               true,
                                                               observer );
    }

    public static void setStatusBarTextColor( Activity activity, boolean darkMode ) {
        if( activity == null ) {
            return;
        }

        final View decorView = activity.getWindow().getDecorView();

        // The flag changes run on the UI thread, because view flags may only be touched there.
        activity.runOnUiThread( () -> {
            // Below API 23 the light-status-bar flag is set on the decor view whatever darkMode
            // says.
            if( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
            }
            else {
                if( darkMode ) {
                    // Dark mode clears only the light-status-bar bit from the decor view's current
                    // flags, keeping the rest, and applies the result to the content view. Light
                    // mode sets that single flag and drops all others on the content view.
                    activity.findViewById( android.R.id.content ).setSystemUiVisibility( decorView.getSystemUiVisibility() & ( ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ) );
                }
                else {
                    activity.findViewById( android.R.id.content ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
                }
            }
        } );
    }

    public static void setStatusBarColor( Activity activity, boolean darkMode ) {
        if( activity == null ) {
            return;
        }

        int colorSchemeColor = ColorManager.getINSTANCE().getToolbar();
        // White-label apps use the toolbar color from ColorManager. The chayns app ignores it and
        // uses the dark or light fragment background color resource.
        if( isChaynsApp() ) colorSchemeColor = darkMode ? activity.getResources().getColor(R.color.fragment_background_dark_mode) : activity.getResources().getColor(R.color.fragment_background_light_mode);
        setStatusBarColor( activity, colorSchemeColor );
    }

    public static void setStatusBarColor( Activity activity, int color ) {
        if( activity == null ) {
            return;
        }

        // Below API 23 the color argument is not used. Only the translucent-status flag is
        // cleared. Both branches post to the main looper, so callers may use any thread.
        if( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            Handler mainHandler = new Handler( Looper.getMainLooper() );
            mainHandler.post( () -> {
                activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            } );
        }
        else {
            Handler mainHandler = new Handler( Looper.getMainLooper() );
            mainHandler.post( () -> {
                activity.getWindow().setStatusBarColor( color );
            } );
        }
    }

    private boolean hasEnvironmentChanged(boolean bSet ) {
        final Context context = SlitteApp.this;

        final int version = StaticMethods.getVersionCode( context );
        final int oldVersion = Preferences.getPreference( context, "PREF_OLD_APP_VERSION", -1 );
        // Example: stored version 41 and current version 42 give true. So does the -1 default on a
        // first install. Equal versions give false unless the language check below finds a
        // difference.
        boolean bReset = version > oldVersion || oldVersion == -1;

        // Compares the display name of the default locale's language. A locale change that keeps
        // the same language name does not count as a change.
        final String displayLanguage = Locale.getDefault().getDisplayLanguage();
        final String oldDisplayLanguage = Preferences.getPreference( context, "PREF_OLD_APP_LANGUAGE", null );

        // an unknown or changed language always counts as a change
        if( oldDisplayLanguage == null || !oldDisplayLanguage.equals( displayLanguage ) ) {
            bReset = true;
        }

        // Nothing is written when bSet is false or when nothing changed.
        if( bReset && bSet ) {
            Preferences.setPreference( context, "PREF_OLD_APP_VERSION", version );
            Preferences.setPreference( context, "PREF_OLD_APP_LANGUAGE", displayLanguage );
        }

        return bReset;
    }

    public static boolean checkGooglePlayAvailability() {

        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( SlitteApp.getAppContext() );
        if( availability == ConnectionResult.SUCCESS ) {
            return true;
        }
        else { // Different error is possible
            // Logs only before the first foreground event. Later calls just return false. Every
            // result other than SUCCESS counts as unavailable.
            if( m_isAppStart ) {
                Log.w( TAG, "Missing Google Play Services" );
            }
        }
        return false;
    }

    public static void openCustomTabIntent( Context context, boolean addBundle, String link ) {
        // A null context, an empty link or a missing app context ends the call with an error log,
        // and nothing is opened.
        if( context == null || TextUtils.isEmpty( link ) || getAppContext() == null ) {
            Log.e( TAG, "openCustomTabIntent - missing params" );
            return;
        }
        LogData logData = new LogData().add( "url", link ).add( "addBundle", addBundle );
        try {
            // Built without a session: toolbar color from ColorManager, a back-arrow close icon, a
            // shown title, a share item and a URL bar that hides on scroll.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder( null );

            int toolbarColor = ColorManager.getINSTANCE().getToolbar();
            builder.setToolbarColor( toolbarColor );

            Bitmap iconBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_arrow_back );
            builder.setCloseButtonIcon( iconBitmap );

            builder.setShowTitle( true );

            builder.addDefaultShareMenuItem();

            builder.enableUrlBarHiding();

            final CustomTabsIntent customTabsIntent = builder.build();
            // The bearer token goes into the browser headers extra only when addBundle is set and
            // a web token exists. Otherwise the tab opens without it.
            if( addBundle ) {
                Bundle headers = new Bundle();
                if( LoginManager.getInstance().getWebToken() != null ) {
                    headers.putString( "Authorization", "Bearer "+LoginManager.getInstance().getWebToken() );
                    customTabsIntent.intent.putExtra( "com.android.browser.headers", headers );
                }
            }

            String defaultBrowser = getDefaultBrowser();
            // When no browser package is found, the link is not opened, and nothing is logged.
            if( null != defaultBrowser) {
                customTabsIntent.intent.setPackage( defaultBrowser );
                customTabsIntent.launchUrl( context, Uri.parse( link ) );
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
            Log.e( TAG, e, "Failed openCustomTabIntent", logData );
        }
    }

    public static String getDefaultBrowser() {
        LogData logData = new LogData();

        final String chromePackageName = "com.android.chrome";

        final PackageManager packageManager = SlitteApp.getAppContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo( chromePackageName, 0 );
        }
        catch( Exception e ) {
            Log.w( TAG, "Could not get chrome as default browser" );
            packageInfo = null;
        }

        boolean defaultChrome = false;

        // Chrome counts only when its package is installed and enabled. A disabled Chrome drops to
        // the resolver query.
        if( packageInfo != null && packageInfo.applicationInfo.enabled ) {
            // this is our default, as Chrome is in fact installed on the system
            logData.add( "defaultChrome", true );
            defaultChrome = true;
        }
        else {
            logData.add( "defaultChrome", false );
            // The fixed https URL only serves to find activities that handle a web link.
            Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://google.de" ) );

            final List< ResolveInfo > browsers =
                    packageManager.queryIntentActivities( browserIntent,
                                                          PackageManager.MATCH_DEFAULT_ONLY );

            final String mychaynsPackageName = SlitteApp.getAppContext().getPackageName();
            Iterator< ResolveInfo > iterator = browsers.iterator();
            // When the first resolver is another app, its package is returned at once. When it is
            // this app, the same query runs again and the first entry of the new list is returned.
            // An empty first result falls through to null.
            if( iterator.hasNext() ) {
                ResolveInfo firstBrowser = iterator.next();
                // Ensure not re-selecting our own app
                if( !firstBrowser.activityInfo.packageName.equals( mychaynsPackageName ) ) {
                    return firstBrowser.activityInfo.packageName;
                }

                Iterator< ResolveInfo > retryIterator =
                        packageManager.queryIntentActivities( browserIntent,
                                                              PackageManager.MATCH_DEFAULT_ONLY ).iterator();
                if( retryIterator.hasNext() ) {
                    return retryIterator.next().activityInfo.packageName;
                }
            }
        }

        // Reached when Chrome was chosen, or when the query branch returned nothing. In the second
        // case defaultChrome is false, so the result is null.
        return defaultChrome ? chromePackageName : null;
    }

    /**
     * Reset all timestamps in the cache
     */
    public static void resetTimeStamps(){
        Context context = getAppContext();

        // Setting a timestamp to 0 makes the stored data look older than any server timestamp, so
        // the next sync fetches it again. onCreate calls this after a version or language change.
        TabManager.getINSTANCE().setTimestamp( 0 );

        //background
        Preferences.setPreference( context, "background_picture_timestamp", 0 );
        //albums
        Preferences.setPreference( context, "PREF_ALBUMS_TIMESTAMP", 0 );
        // push
        Preferences.setPreference( context, "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0 );
        // tobit background
        Preferences.setPreference( context, "app_background_timestamp", 0 );
        // checkin find friends time stamp
        Preferences.setPreference( context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0 );
        Preferences.setPreference( context, "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", 0 );
        Preferences.setPreference( context, "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", 0 );
        Preferences.setPreference( context, "splashscreen_picture_timestamp", 0 );
        Preferences.setPreference( context, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS", 0 );
        Preferences.setPreference( context, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS", 0 );

    }

    /**
     * Returns how many entries were deleted. A sub-directory's contents go first, so the now-empty
     * directory itself can be deleted. Example: one file plus a sub-folder holding two files gives
     * 2 + 1 (folder) + 1 = 4. Any exception, such as listFiles returning null, stops the walk, is
     * logged, and the count so far is returned.
     */
    private static int clearCacheFolder( File dir ) {
        int cacheFiles = 0;
        if( dir != null && dir.isDirectory() ) {
            try {
                File[] children = dir.listFiles();

                for( File aChildren : children ) {

                    if( aChildren.isDirectory() ) {
                        cacheFiles += clearCacheFolder( aChildren );
                    }

                    if( aChildren.delete() ) {
                        cacheFiles++;
                    }
                }
            } catch( Exception e ) {
                Log.e( TAG, String.format( "Failed to delete cache folder, error %s", e.getMessage() ) );
            }
        }

        return cacheFiles;
    }

    /**
     * deleting ServiceWorker cache and /data/data/com.Renrivo.android.slitte/cache (getCacheDir())
     */
    public static void clearCache() {
        // Context.getDataDir exists from API 24 (N) on, so older devices skip all clearing,
        // including the plain cache directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            // Removes the WebView Service Worker storage under the app's data directory. The
            // folder itself is kept.
            File serviceWorkerDir =  new File (m_appContext.getDataDir().getPath() + "/app_webview/Service Worker/");
            clearCacheFolder( serviceWorkerDir );

            File cacheDir = m_appContext.getCacheDir();
            clearCacheFolder(cacheDir);
        } catch (Exception e) {
            Log.e(TAG,e, "Failed to clean the cache");
        }
    }

    /**
     * @return true if device has WebView version that should not cache file
     */
    public static boolean isWebViewWithKnownCachingIssues(){
        long webviewVersion = getWebviewVersion();
        // Exact matches only: the version comes from getWebviewVersion with the dots removed, so
        // any other build gives false.
        return webviewVersion == 750377067L || webviewVersion == 750377089L || webviewVersion == 7503770101L;
    }

    @Override
    protected void attachBaseContext( Context base ) {
        super.attachBaseContext(base);
        // The secondary dex files must be installed right after the base context is attached,
        // before any class from them is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory( int level) {
        super.onTrimMemory( level );
    }

    private void setUACGroupsFromOldSettings() {
        // Migrates UAC groups from an old settings JSON into the login session. Expected shape:
        // {"UACGroups":{"Items":[{"GroupID":..,"Name":..,"Active":..}]}}. Every path that finds
        // the preference clears it, so the migration runs at most once.
        String uacgroupsJsonString = Preferences.getPreference( getAppContext(), "PREF_SETTINGS", null );
        if( uacgroupsJsonString == null ) {
            return;
        }

        // Groups already in the session win. The old data is thrown away without being parsed.
        if( LoginManager.getInstance().getTobitSession().getUACGroups() != null ) {
            // uac groups are already set, remove old setting and return
            Preferences.setPreference( getAppContext(), "PREF_SETTINGS", null );
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject( uacgroupsJsonString );
        }
        catch( JSONException e ) {
            e.printStackTrace();
        }

        if( jsonObject == null ) {
            Preferences.setPreference( getAppContext(), "PREF_SETTINGS", null );
            return;
        }

        final JSONObject uacJsonObject = jsonObject.optJSONObject( "UACGroups" );
        if( uacJsonObject == null ) {
            Preferences.setPreference( getAppContext(), "PREF_SETTINGS", null );
            return;
        }

        final JSONArray jsonArray = uacJsonObject.optJSONArray( "Items" );
        if( jsonArray == null ) {
            Preferences.setPreference( getAppContext(), "PREF_SETTINGS", null );
            return;
        }

        final ArrayList< UACGroup > listOfUACGroups = new ArrayList<>();
        for( int i = 0; i < jsonArray.length(); i++ ) {
            JSONObject groupJson = jsonArray.optJSONObject( i );
            if( groupJson != null ) {
                // A missing GroupID reads as 0 and a missing Name as an empty string. A missing
                // Active flag counts as active.
                int groupId = groupJson.optInt( "GroupID" );
                String groupName = groupJson.optString( "Name" );
                boolean isActive = groupJson.optBoolean( "Active", true );
                UACGroup uacGroup = new UACGroup( groupId, groupName, isActive );
                listOfUACGroups.add( uacGroup );
            }
        }

        LoginManager.getInstance().getTobitSession().setUACGroups( listOfUACGroups );

        Preferences.setPreference( getAppContext(), "PREF_SETTINGS", null );
    }

    // event callbacks

    @Override
    public void onConnected( Bundle bundle ) {
    }

    @Override
    public void onConnectionSuspended( int cause ) {
    }

    // getter & setter

    public static Context getAppContext() {
        return m_appContext;
    }

    /** The app's one Volley queue, made on first use and never stopped. */
    public static synchronized RequestQueue getRequestQueue() {
        if (m_requestQueue == null) {
            m_requestQueue = Volley.newRequestQueue(m_appContext);
        }
        return m_requestQueue;
    }

    /**
     * Returns the flag written by the process lifecycle callbacks, so it is true while any
     * activity is started, not only the main one.
     */
    public static synchronized boolean isActivityInForeground(){
        return m_bIsMainActivityInForeground;
    }

    public static synchronized int getCurrentTappId() {
        return m_currentTappId;
    }

    public static synchronized void setCurrentTappId( int currentTappId ) {
        m_currentTappId = currentTappId;
    }

    public static String getAppName() {
        return m_appContext.getString( R.string.app_name );
    }

    public static boolean isPlayStream() {
        return m_bPlayStream;
    }

    public static void setIsPlayStream( boolean bPlayStream ) {
        m_bPlayStream = bPlayStream;
    }

    public static boolean isReloadOnForeGround() {
        return m_bReloadOnForground;
    }

    public static boolean IsSplashscreenGetSlitteData() {
        return m_bIsSplashScreenGetSlitteData;
    }

    public static void setReloadOnForeGround( boolean bReload ){
        m_bReloadOnForground = bReload;
    }

    public static void setIsSplashscreenGetSlitteData( boolean bIsGetSlitteData ){
        m_bIsSplashScreenGetSlitteData = bIsGetSlitteData;
    }

    public static String getDeviceLanguage() {
        Log.v(TAG, "getDeviceLanguage");
        // Cached on first call. A locale change later in the same process is not reflected.
        // hasEnvironmentChanged reads the locale afresh instead.
        if( m_sDeviceLanguage == null ){
            m_sDeviceLanguage = Locale.getDefault().getDisplayLanguage();
        }

        return m_sDeviceLanguage;
    }

    public static void createException() {
        Log.v(TAG, "createException");

        // Integer division by zero throws ArithmeticException, so every call ends in this
        // unchecked exception.
        int wrong = 15 / 0;
    }

    public static boolean canWebViewDebugging() {
        // true if the current user is a developer or the app is not a release app
        boolean developerExists = false;
        if( getUACGroups() != null && getUACGroups().size() > 0 ) {
            for( UACGroup group : getUACGroups() ) {
                // A user counts as a developer when any of their groups has this fixed ID or is
                // named "Developers", ignoring case.
                if( group.getGroupID() == 22847 || group.getGroupName().equalsIgnoreCase( "Developers" ) ) {
                    developerExists = true;
                    break;
                }
            }
        }
        return developerExists || isDebug();
    }

    public static boolean isDebug() {
        final String buildType = BuildConfig.BUILD_TYPE.toLowerCase();
        // Matches by substring on the lower-cased build type. Example: "stagingDebug" becomes
        // "stagingdebug", which contains "debug", so the result is true.
        return buildType.contains( "hockeyapp" ) || buildType.contains( "debug" );
    }

    /**
     * The first group with a matching ID decides. With bActiveOnly false a match is enough. With
     * true the group's active flag is returned. No groups, or no match, gives false.
     */
    public static boolean isInUACGroup( int groupId, boolean bActiveOnly ) {
        if( getUACGroups() != null && getUACGroups().size() > 0 ) {
            for( UACGroup group : getUACGroups() ) {
                if( group.getGroupID() == groupId ) {
                    boolean active = true;
                    if( bActiveOnly ) {
                        active = group.isActive();
                    }

                    return active;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isInUACGroup( int groupId ) {
        return isInUACGroup( groupId, false );
    }

    public static boolean isInUACGroup( String name ) {
        if( getUACGroups() != null && getUACGroups().size() > 0 ) {
            for (UACGroup group : getUACGroups()) {
                // Matches the name ignoring case. Example: "developers" finds a group named
                // "Developers".
                if (group.getGroupName().equalsIgnoreCase( name ) ) {

                    return true;
                }
            }

            return false;
        }

        return false;
    }

    public static ArrayList<UACGroup> getUACGroups() {
        return LoginManager.getInstance().getTobitSession().getUACGroups();
    }

    public static void setAppFromBackground( boolean appFromBackground ) {

        m_appFromBackground = appFromBackground;

        // Also persisted, so the last foreground or background state can be read from preferences
        // after the process restarts.
        Preferences.setPreference( SlitteApp.getAppContext(), "PREF_APP_APP_FROM_BACKGROUND", appFromBackground );
    }

    public static boolean isAppFromBackground() {
        return m_appFromBackground;
    }

    public static String getSiteID() {
        // Joins two string resources with a hyphen. Example: "12345" and "67890" give
        // "12345-67890".
        String sSiteID = SlitteApp.getAppContext().getString( R.string.site_id1 ) + "-" + SlitteApp.getAppContext().getString( R.string.site_id2 );

        return sSiteID;
    }

    //beacon
    public static void setShowBeaconNoti(boolean showBeaconNoti) {
        m_showBeaconNoti = showBeaconNoti;
    }

    public static boolean isShownBeaconNoti() {
        return m_showBeaconNoti;
    }

    public static void setDeleteBeaconNoti( boolean delteBeacoNoti ){
        m_deleteBeaconNoti = delteBeacoNoti;
    }

    public static boolean isDeleteBeaconNoti() {
        return m_deleteBeaconNoti;
    }

    public static void clearFirstStartTapps(){
    }

    public static boolean isBluetoothOn() {
        // True only when an adapter exists, the device reports Bluetooth LE, and the adapter is
        // enabled.
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if( mBtAdapter == null ){
            return false;
        }
        else{
            Context context = SlitteApp.getAppContext();
            if( !context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) ){
                return false;
            }
            if( !mBtAdapter.isEnabled() ){
                return false;
            }
            return true;
        }
    }

    /**
     * This checks if the app was installed by Google PlayStore or Amazon App Store
     *
     * @return true if app was installed by Google PlayStore or Amazon AppStore
     */
    public static boolean isInstalledFromStore() {
        String installer = null;
        try {
            installer = SlitteApp.getAppContext().getPackageManager().getInstallerPackageName( SlitteApp.getAppContext().getPackageName() );
        } catch (Exception e) {
            // swallowed
            e.printStackTrace();
        }

        // Matches the installer package by substring. A null installer (sideloaded, or lookup
        // failed) gives false.
        return installer != null && ( installer.contains( "com.android.vending" ) || installer.contains( "com.amazon.venezia") );
    }

    public static String getInstallerSource() {
        String source = null;
        try {
            source = SlitteApp.getAppContext().getPackageManager().getInstallerPackageName( SlitteApp.getAppContext().getPackageName() );
        } catch (Exception e) {
            // swallowed
            e.printStackTrace();
        }

        // Maps the installer to a source label: null becomes "cloud", the Play Store becomes null,
        // the Amazon store becomes "amazon". Any other installer's package name is returned as it
        // is.
        if( source == null ) {
            source = "cloud";
        }
        else if( source.contains( "com.android.vending" ) ) {
            source = null;
        }
        else if( source.contains( "com.amazon.venezia" ) ) {
            source = "amazon";
        }

        return source;
    }

    /**
     * gets tapp specific callbacks, concatenated by ;
     *
     * @param tappID id of the tapp
     * @return callbacks or null, if there are no callbacks
     */
    public static String getTappCallbacks( int tappID ){
        if( m_urlTappsCallbacks != null ) {
            return m_urlTappsCallbacks.get( tappID );
        }

        return null;
    }

    public static void removeTappCallbacks( int tappID ) {
        if( m_urlTappsCallbacks != null ) {
            m_urlTappsCallbacks.delete( tappID );
        }
    }

    public static void addTappCallback( int tappID, String callbackname ){
        if( m_urlTappsCallbacks == null ) {
            m_urlTappsCallbacks = new SparseArray< String >();
        }

        // Names are appended without a duplicate check. Example: adding "cbA" and then "cbB" to
        // tapp 5 stores "cbA;cbB".
        String callbacks = m_urlTappsCallbacks.get( tappID );
        if( callbacks == null ) {
            callbacks = callbackname;
            m_urlTappsCallbacks.put( tappID, callbacks );
        }
        else{
            callbacks += ";" + callbackname;
            m_urlTappsCallbacks.put( tappID, callbacks );
        }
    }

    /**
     * gets tapp specific url parameters
     * @param tappID id of the tapp
     * @return url parameters (query string) or null
     */
    public static String getTappURLParam( int tappID ){
        if( m_urlTappsParams != null ) {
            return m_urlTappsParams.get( tappID );
        }

        return null;
    }

    public static void removeTappURLParam( int tappID ) {
        if( m_urlTappsParams != null ) {
            m_urlTappsParams.delete( tappID );
        }
    }

    /**
     * sets tapp specific url parameters
     * @param tappID id of the tapp
     * @param urlParam url parameters to append
     */
    public static void addTappURLParam( int tappID, String urlParam ){
        // Check whether the params are already inside
        String tappParam = getTappURLParam(tappID);
        // The duplicate test removes every "?" and "&" from both strings and checks substring
        // containment. Example: stored "a=1&b=2" becomes "a=1b=2", which contains "b=2", so adding
        // "?b=2" is skipped. Because it is a substring test, a short parameter contained in a
        // longer one is skipped as well.
        if(tappParam != null ) {
            String tappParamInner = tappParam.replace("?", "").replace("&", "");
            String urlParamInner = urlParam.replace("?", "").replace("&", "");
            if (tappParamInner.contains(urlParamInner)) {
                return;
            }
        }

        if( m_urlTappsParams == null ) {
            m_urlTappsParams = new SparseArray< String >();
        }

        //remove ? or & at beginning
        if( urlParam != null && urlParam.length() > 0 ) {
            // Removes at most one leading "?" and then one leading "&". Example: "?&c=3" becomes
            // "c=3".
            if( urlParam.startsWith("?") ){
                urlParam = urlParam.substring(1);
            }
            if( urlParam.startsWith("&") ){
                urlParam = urlParam.substring(1);
            }
        }

        String param = m_urlTappsParams.get( tappID );
        if( param == null ){
            param = urlParam;
            m_urlTappsParams.put( tappID, param );
        }
        else{
            // Example: stored "a=1&b=2" plus "&c=3" gives "a=1&b=2&c=3".
            param += "&" + urlParam;
            m_urlTappsParams.put( tappID, param );
        }
    }

    public static AppModeSettings getAppModeSettings() {
        // The settings are stored as JSON and parsed with Gson. When the preference is missing, a
        // default-constructed AppModeSettings is returned.
        final String sResult = Preferences.getPreference( SlitteApp.getAppContext(), "PREF_SETTINGS_APP_MODE", null );
        if( sResult != null ) {
            return new Gson().fromJson( sResult, AppModeSettings.class );
        }
        else {
            return new AppModeSettings();
        }
    }

    public static void setCurrentScreenOrientation( Activity activity, int orientation ) {
        // Only the sentinel -2 reapplies the device rotation rule to the activity. Every value is
        // stored either way.
        if( activity != null && orientation == -2 ) {
            setActivityRotation( activity );
        }
        setCurrentScreenOrientation( orientation );
    }

    public static void setCurrentScreenOrientation( int orientation ) {
        m_currentScreenOrientation = orientation;
    }

    public static int getCurrentScreenOrientation() {
        return m_currentScreenOrientation;
    }

    public static boolean isProductDevice() {
        return isKnownDeviceId( "f1b125f1ff77ad0c", // IDs for testing on multiple dev devices
                                "53d7bd2622ba5996",
                                "",
                                "fcd53a4eac697e16",
                                "3e60a972c6b1f52a" );
    }

    /**
     * True when the device identifier matches any given ID, ignoring case. Null or empty entries,
     * and an empty device identifier, never match.
     */
    private static boolean isKnownDeviceId( String... deviceIds ) {
        if( deviceIds == null || deviceIds.length == 0 ) {
            return false;
        }

        String deviceId = DeviceIdentifier.getDeviceIdentifier( SlitteApp.getAppContext() );
        if( deviceId == null || deviceId.isEmpty() ) {
            return false;
        }

        for( String knownDeviceId : deviceIds ) {
            if( knownDeviceId != null && knownDeviceId.isEmpty() == false && deviceId.equalsIgnoreCase( knownDeviceId ) ) {
                return true;
            }
        }

        return false;
    }

    public static String getAppCenterAppSecret() {
        // Release builds (as judged by isDebug) get a fixed literal. Debug builds read the string
        // resource instead.
        if( isDebug() == false ) {
            return "YOUR_APP_CENTER_APP_SECRET"; // release secret
        }

        return SlitteApp.getAppContext().getString( R.string.app_center_app_secret ); // debug secret
    }

    public static GoogleApiClient getGoogleApiClient() {
        return m_googleApiClient;
    }

    public static boolean isGoogleApiClientConnected() {
        // Reads the connection state of the client built in onCreate. Calling this before onCreate
        // has run would dereference null.
        return m_googleApiClient.isConnected();
    }

    public static NewBeaconManager getBeaconManager(){
        return mBeaconManager;
    }

    // events

    @Override
    public void onConnectionFailed( ConnectionResult connectionResult ) {
        // Forwards only the error code, through the app's event bus, so UI code can react without
        // holding the client.
        EventBus.getInstance().post( new OnGoogleApiClientConnectionFailed( connectionResult.getErrorCode() ) );
    }

    // ColorManager Methods

    @Override
    public void initializeColorManager() {

        // The PREF_DARK_MODE_TEST preference, once present, overrides the theme mode from
        // settings: true means dark, false means light. faIconAsBitmap applies the same rule.
        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
        if( Preferences.exists( getAppContext(), "PREF_DARK_MODE_TEST" ) ) {
            mode = Preferences.getPreference( getAppContext(), "PREF_DARK_MODE_TEST", false ) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
        }

        ColorManager.initialize( getDefaultColorSchemeColor(), mode );
    }

    public static int getDefaultColorSchemeColor() {
        // A theme color from settings wins. Otherwise the colorsheme integer resource picks one of
        // the fixed hex colors. IDs 1 and any unknown ID give grey. getColorSchemeID maps these
        // colors back to their IDs.
        String colorString = SettingsManager.getINSTANCE().getThemeColor();
        if( colorString == null ) {
            switch( getAppContext().getResources().getInteger( R.integer.colorsheme ) ) {
                case 4:
                    colorString = "#0055A4";
                    break;
                case 5:
                    colorString = "#37913C";
                    break;
                case 6:
                    colorString = "#AC0000";
                    break;
                case 7:
                    colorString = "#836849";
                    break;
                case 8:
                    colorString = "#ff811a";
                    break;
                case 9:
                    colorString = "#5E4883";
                    break;
                case 10:
                    colorString = "#707FAF";
                    break;
                case 11:
                    colorString = "#009EE0";
                    break;
                case 1:
                default:
                    colorString = "#6E6E6E";
                    break;
            }
        }

        // PREF_COLOR_TEST, when present, overrides the chosen color. The parsed color is only the
        // default.
        return Preferences.getPreference( getAppContext(), "PREF_COLOR_TEST", Color.parseColor( colorString ) );
    }

    public static int getColorSchemeID( int iColor ) {

        int iColorSchemeID = 1;
        // Alpha is masked off before formatting. Example: 0xFF0055A4 becomes "#0055A4" and maps to
        // 4. Any color not in the list gives 1.
        String sColoString = String.format( "#%06X", ( 0xFFFFFF & iColor ) );

        if( sColoString.equalsIgnoreCase( "#0055A4" ) ) {

            iColorSchemeID = 4;
        }
        else if( sColoString.equalsIgnoreCase( "#37913C" ) ) {

            iColorSchemeID = 5;
        }
        else if( sColoString.equalsIgnoreCase( "#AC0000" ) ) {

            iColorSchemeID = 6;
        }
        else if( sColoString.equalsIgnoreCase( "#836849" ) ) {

            iColorSchemeID = 7;
        }
        else if( sColoString.equalsIgnoreCase( "#ff811a" ) ) {

            iColorSchemeID = 8;
        }
        else if( sColoString.equalsIgnoreCase( "#5E4883" ) ) {

            iColorSchemeID = 9;
        }
        else if( sColoString.equalsIgnoreCase( "#707FAF" ) ) {

            iColorSchemeID = 10;
        }
        else if( sColoString.equalsIgnoreCase( "#009EE0" ) ) {

            iColorSchemeID = 11;
        }

        return iColorSchemeID;
    }

    public static void sleep( int iMillis ) {

        try {
            // An interrupt is swallowed and the thread's interrupt flag is not restored.
            Thread.sleep( iMillis );
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    public static void setSetupKey( String key ) {

        bleQrCode = key;
    }

    public static String getSetupKey() {
        return bleQrCode;
    }

    public static String bleServiceUuid() {
        // Only a six-character key yields a UUID. Any other length, or no key, gives null.
        if( bleQrCode != null && bleQrCode.length() == 6 ) {
            return SERVICE_UUID + toAscii( SlitteApp.bleQrCode );
        }

        return null;
    }

    private static String toAscii( String toChange ) {
        final StringBuilder stringBuilder = new StringBuilder();

        for( char c : toChange.toCharArray() ) {
            // Each char becomes its hex code. Example: "abc123" gives "616263313233", the twelve
            // hex digits that complete the last UUID group. Chars with one-digit or three-digit
            // hex codes would change that length.
            stringBuilder.append(Integer.toHexString((int) c));
        }

        return stringBuilder.toString();
    }

    public static boolean isChaynsApp() {

        if( isChaynsAppCache != null ) {
            return isChaynsAppCache.booleanValue();
        }

        // The chayns app variant is recognised by the locationid integer resource equal to this
        // fixed value. The first call needs the app context.
        isChaynsAppCache = Boolean.valueOf( getAppContext().getResources().getInteger( R.integer.locationid ) == 378 );

        return isChaynsAppCache.booleanValue();
    }

    public static int getStatusBarHeight() {
        int statusHeight = 0;
        // Looks up the platform's status_bar_height dimension by name. When the resource is
        // absent, the ID is 0 and the height stays 0.
        int resIdStatus = getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android" );
        if( resIdStatus > 0 ) {
            statusHeight = getAppContext().getResources().getDimensionPixelSize( resIdStatus );
        }

        return statusHeight;
    }

    public static int getNavigationBarHeight() {
        int navigationHeight = 0;
        int resIdStatus = getAppContext().getResources().getIdentifier( "navigation_bar_height", "dimen", "android" );
        if( resIdStatus > 0 ) {
            // The platform dimension exists even on devices without an on-screen bar, so
            // hasNavigationBar also has to agree.
            if( hasNavigationBar( getAppContext() ) ) {
                navigationHeight = getAppContext().getResources().getDimensionPixelSize( resIdStatus );
            }
        }

        return navigationHeight;
    }

    public static boolean hasNavigationBar(Context context) {
        int statusHeight = getStatusBarHeight();

        Point size = new Point( );
        Point realSize = new Point( );
        WindowManager windowManager = ( WindowManager ) context.getSystemService(Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();
        display.getSize( size );
        display.getRealSize( realSize );

        // The gap between the physical display height and the usable height. Example: real height
        // 2340 and usable height 2220 give 120. With a status bar of 72 that means true.
        int resultHeight = realSize.y - size.y;

        if( resultHeight > statusHeight ) {
            return true;
        }
        else {
            return false;
        }
    }

    public static int getChaynsAppStatusbarColor() {

        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                // The float overload of Color.argb needs API 26, which the version check ensures.
                // Alpha 0 makes the bar fully transparent.
                return Color.argb( 0.0f, 1.f, 1.f, 1.f ); // fully transparent for O and up
            }

            return getAppContext().getResources().getColor( R.color.chayn_app_statusbar_color );
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return getAppContext().getResources().getColor( R.color.chayn_app_statusbar_color );
        }
    }

    public static int getScreenWidth(){
        // Uses the system display metrics, so the size is the whole display and does not depend on
        // an activity or window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }



    public static boolean isHighTextContrastEnabled() {

        AccessibilityManager accessibilityService = ( AccessibilityManager ) getAppContext().getSystemService( Context.ACCESSIBILITY_SERVICE );

        // Looks the method up by name through reflection, which also reaches methods missing from
        // the public SDK. The first method with that name is called with no arguments, and only a
        // Boolean result counts.
        Method[] methods = accessibilityService.getClass().getMethods();

        try {
            for (Method method : methods) {
                if( method.getName().equals( "isHighTextContrastEnabled" ) ) {
                    Object result = method.invoke(accessibilityService);

                    if( result == null ) {
                        return false;
                    }

                    if( result instanceof Boolean ) {
                        return ( Boolean ) result ;
                    }

                    return false;
                }
            }
        } catch (IllegalAccessException | InvocationTargetException ignored) {}

        return false;
    }

    public static long getWebviewVersion() {
        PackageManager pm = getAppContext().getPackageManager();
        PackageInfo pInfo;
        // The version is read from the Chrome package. A missing package, or a version name that
        // is not numeric after cleaning, gives 0.
        String webviewPackage = "com.android.chrome";
        try {
            pInfo = pm.getPackageInfo( webviewPackage, 0 );
            String currentWebviewVersion = pInfo.versionName;
            // Clean version String
            currentWebviewVersion = currentWebviewVersion.replace( ".", "" ).trim();
            webviewVersionCode = Long.parseLong( currentWebviewVersion );
        } catch (Exception e) {
            webviewVersionCode = 0;
        }
        return webviewVersionCode;
    }

    public static int getMaxNumberOfItems(){
        return maxNumberOfItems;
    }

    public static ArrayList<Tab> getMyChaynsBottomNavigationTapps( Integer setTappId ) {
        ArrayList<Tab> arrTab = new ArrayList<Tab>();
        Context context = getAppContext();

        // Use the same tabId that was used for previous tappView if possible
        if( setTappId != null ) {
            Tab tab = TabManager.getINSTANCE().findFirstTappInGroup( setTappId.intValue() );
            arrTab.add( tab );
        }

        // Add David3 links if switch is active or otherwise an empty tab
        if( Preferences.getPreference(getAppContext(), "PREF_ENABLE_DAVID3", false) ){
            Tab david3 = new Tab();
            david3.setTappID( getAppContext().getResources().getInteger( R.integer.david3_tappid ) );
            david3.setText( "smart client" );
            david3.setIcon( "ts-david3" );
            arrTab.add(david3);
        }
        else {
            arrTab.add(TabManager.getINSTANCE().getTapp(251441));
        }

        // Add news
        arrTab.add(TabManager.getINSTANCE().getTapp(250359));

        // Add team
        arrTab.add(TabManager.getINSTANCE().getTapp(250357));

        // Add Portal argument, which is null if disabled
        Tab argumentsTab = new Tab();
        // argumentsTab only gets its ID changed to the portal tapp's ID. The tab added to the list
        // is the one returned by TabManager, and only when that lookup is non-null.
        argumentsTab.setTappID( -600 );
        argumentsTab.setIcon( "ts-chayns" );
        Tab tab = TabManager.getINSTANCE().getTapp( -2 );
        if(tab != null){
            argumentsTab.setTappID( tab.getTappID() );
            arrTab.add( tab );
        }

        if( Preferences .getPreference( getAppContext(), "PREF_ENABLE_DAVID3", false ) ) {
            arrTab.add( TabManager.getINSTANCE().getTapp( 251441 ) );
        }

        // Add Locations
        tab = TabManager.getINSTANCE().getTapp( 394940 );
        if( tab != null ) {
            // Set tab name and icon
            tab.setText( context.getString( R.string.moretabs_near_sites ) );
            tab.setIcon( "fa-map-marker-alt" );
            tab.setIconStyle( 0 );
            arrTab.add( tab );
        }

        // Add Open chayns
        tab = new Tab();
        tab.setTappID( -602 );
        tab.setText( context.getString( R.string.moretabs_create_sites ) );
        tab.setIcon( "fa-plus-circle" );
        tab.setIconStyle( 1 );

        arrTab.add( tab );

        // Add Settings
        tab = new Tab();
        tab.setTappID( -600 );
        tab.setText( context.getString( R.string.settings ) );
        tab.setIconStyle( 0 );
        tab.setIcon( "fa-cog" );
        arrTab.add( tab );

        // Check if menu item exceeds screen width
        final Point size = new Point();
        // Needs a live SlitteActivity instance, because its window manager supplies the display
        // size.
        Activity activity = SlitteActivity.getInstance();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Each item needs at least 70 dp, converted to pixels with the system density.
        minItemWidth = (int) (70 * Resources.getSystem().getDisplayMetrics().density);
        restSpace = screenWidth - minItemWidth * arrTab.size();
        // Calculate each tab width
        // To respect the case screen sizes does not fit with a slot,
        // I use casting to float and then cast back to int
        maxNumberOfItems = (int) ((float) screenWidth / (float) minItemWidth);

        return arrTab;
    }

    public static ArrayList<Tab> getMyChaynsMoreViewTapps() {
        Context context = getAppContext();

        ArrayList<Tab> tappsForMoreView = new ArrayList<>();
        // get tapps
        ArrayList<Tab> tapps = getMyChaynsBottomNavigationTapps( context.getResources().getInteger( R.integer.general_group_tappid ) );
        // get max number of tab
        int maxTabs = getMaxNumberOfItems();
        boolean isMoreItem = false;
        // When the list holds more tapps than fit, one slot is kept for the "more" item. Example:
        // 8 tapps with room for 5 give maxTabs 4, so the loop copies indices 3 to 7, five tapps.
        // When everything fits, the result is empty.
        if( tapps.size() > getMaxNumberOfItems() ) {
            maxTabs = getMaxNumberOfItems() - 1;
            isMoreItem = true;
        }

        if( isMoreItem ) {
            // to avoid out of bound exception, I start iterator from maxTabs -1 because both arrayLists
            // have different index.
            for( int i = maxTabs - 1; i < tapps.size(); i++ ) {
                tappsForMoreView.add( tapps.get( i ) );
            }
        }

        return tappsForMoreView;
    }

    public static String getUserAgent() {
        return getUserAgent(isChaynsApp());
    }

    public static String getUserAgent(boolean chayns) {
        final StringBuilder sb = new StringBuilder();
        // Example shape: "mychayns/<versionCode> (App; <locationid>; <siteID>)". The first word is
        // "mychayns" only for the chayns app variant.
        sb.append( ( chayns ) ? "mychayns" : "chayns" );
        sb.append( "/" );
        sb.append( StaticMethods.getVersionCode( SlitteApp.getAppContext() ) );
        sb.append( " (App; " );
        sb.append( SlitteApp.getAppContext().getResources().getInteger( R.integer.locationid ) );
        sb.append( "; " );
        sb.append( SlitteApp.getSiteID() );
        sb.append( ")" );
        return sb.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model name already starts with it
        // (case-sensitive). Only that path capitalizes the model.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace run and leaves all other
     * chars as they are. Example: "acme x1" becomes "Acme X1". Null or empty input comes back
     * unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    public static String getDavid3UserAgent(boolean isSmart) {
        // agent format: 'david3smartclient/_version_ (App; _Deviceinfos_; Android _OS-version_; Build _BuildNumber_)'
        int version = 1073;
        int buildNumber = 1073;
        // Version and build number are fixed at 1073. Device name and OS release come from Build
        // at call time.
        return "david3smartclient/" + version + " (App; " + getDeviceName() + "; Android "+android.os.Build.VERSION.RELEASE + "; Build " + buildNumber +")";
    }

    public static Bitmap faIconAsBitmap( String icon, boolean solid, Iconify.FAIconStyle style ) {
        Bitmap drawing = null;

        try {
            // The bitmap is square, with the bottom-navigation icon width as its size in pixels.
            int iconDimen = getAppContext().getResources().getDimensionPixelSize(R.dimen.bottom_navigation_icon_width);

            drawing = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);

            FAIcon faIcon = FAIconManager.getInstance(SlitteApp.getAppContext()).getFAIcon( icon );
            // The chayns app always draws white icons. Other apps use the body text color, unless
            // high text contrast is on: then white in dark mode and black in light mode.
            int faColor = Color.WHITE;
            if( isChaynsApp() == false ) {

                ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
                if( Preferences.exists( getAppContext(), "PREF_DARK_MODE_TEST" ) ) {
                    mode = Preferences.getPreference( getAppContext(), "PREF_DARK_MODE_TEST", false ) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
                }

                final boolean isDarkMode = mode == ColorManager.MODE.DARK;
                if( isDarkMode ) {
                    faColor = SlitteApp.isHighTextContrastEnabled() ? Color.WHITE : ColorManager.getINSTANCE().getBodyText();
                }
                else {
                    faColor = SlitteApp.isHighTextContrastEnabled() ? Color.BLACK : ColorManager.getINSTANCE().getBodyText();
                }
            }

            Drawable faDrawable = FAIconManager.getInstance( SlitteApp.getAppContext() ).getIconDrawable(
                    SlitteApp.getAppContext(), faIcon, style, R.dimen.bottom_navigation_icon_width, faColor, solid, 0);


            Canvas canvas = new Canvas(drawing);
            faDrawable.draw(canvas);
        }
        catch( Exception e ) {
            // On failure the bitmap created so far is returned, possibly blank. If the failure
            // came before createBitmap, the result is null.
            e.printStackTrace();
        }
        return drawing;
    }

    public static void setDavidServers( Map<String, String> serversMap ){
        SlitteApp.serversMap = serversMap;
        // Persists right away, so the stored list always matches the last map set here.
        saveDavidServersPref();
    }

    public static void setDefaultServer( String defaultServerSid ){
        defaultServerSiteId = defaultServerSid;
    }

    public static String getDefaultServer(){
        // Returns an empty string instead of null when no default server is set.
        return defaultServerSiteId == null ? "" : defaultServerSiteId;
    }

    public static boolean isEnableSlidingQrScanner() {
        if( enableSlidingQrScanner == null ) {
            // Read once. When the preference is unset, the default is on for the chayns app and
            // off otherwise. Later changes must go through setEnableSlidingQrScanner to update the
            // cache.
            enableSlidingQrScanner = Preferences.getPreference( getAppContext(), "PREF_ENABLE_SLIDING_SCANNER", isChaynsApp() );
        }

        return enableSlidingQrScanner;
    }

    public static void setEnableSlidingQrScanner( boolean value ) {
        // Updates the in-memory value and the preference together, so isEnableSlidingQrScanner
        // stays consistent without reading preferences again.
        enableSlidingQrScanner = value;
        Preferences.setPreference( getAppContext(), "PREF_ENABLE_SLIDING_SCANNER", value );
    }

    public static boolean isTablet() {
        return getAppContext().getResources().getBoolean( R.bool.isTablet );
    }

    private static void  saveDavidServersPref(){
        String contactjson = new Gson().toJson( serversMap );
        // Stored in a separate private preferences file named by DAVID_SERVERS, under the key
        // DAVID_SERVERS_LIST. apply() writes in the background.
        SlitteApp.getAppContext().getSharedPreferences( DAVID_SERVERS, MODE_PRIVATE ).edit().putString( DAVID_SERVERS_LIST,  contactjson).apply();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d(TAG,"SlitteApp in background");
        // ON_STOP for the whole process arrives only once no activity is started any more, so
        // switching between the app's own activities does not count as going to the background.
        m_bIsMainActivityInForeground = false;
        SlitteApp.setAppFromBackground( true );

        if( isChaynsApp() ) {
            if( SlitteActivity.getInstance() != null) {
                // The QR bubble is hidden while in the background and shown again in
                // onAppForegrounded. Both calls happen only when an activity instance exists.
                SlitteActivity.getInstance().hideShowBubbleQR( true );
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        // The first ON_START ends the start phase, which stops the Google Play warning logged in
        // checkGooglePlayAvailability.
        if( m_isAppStart ) {
            m_isAppStart = false;
        }
        m_bIsMainActivityInForeground = true;
        SlitteApp.setAppFromBackground( false );

        if( isChaynsApp() ) {
            if( SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance().hideShowBubbleQR( false );
            }
        }

        // Each time the app returns to the foreground, a logged-in chayns user has the smart
        // client status checked again.
        if( isChaynsApp() && LoginManager.getInstance() != null && LoginManager.getInstance().isLoggedIn() ) {
            LoginManager.getInstance().checkSmartClientStatus( true );
        }
    }
}
