/*
 * Holds app-wide constants as fields of an interface, so each one is implicitly public, static and
 * final, and can be read as Globals.NAME or inherited by classes that implement it. Most entries
 * are strings, a few are boolean, int or boxed Boolean values, and three nested enums give fixed
 * sets of named choices. Primitive and String fields here are compile-time constants that Java
 * copies into every class that reads them, so changing a value means recompiling those classes
 * too.
 */
package com.Renrivo.android.slitte;

public interface Globals {

    /**
     * Joined in order, the two parts form the Android package MIME type
     * application/vnd.android.package-archive.
     */
    public static final String APK_INTENT1 = "application/";
    public static final String APK_INTENT2 = "vnd.android.package-archive";

    public static final String CHAYNS_CODE_LIVE_URL = "CHAYNS_CODE_LIVE_URL";
    /**
     * Declared as a boxed Boolean rather than a boolean, so this is not a compile-time constant
     * and is not copied into reading classes; it unboxes to false.
     */
    public final static Boolean PREF_DEFAULT_SAVE_LAST_SITE_POSITION = false;
    /**
     * The string value ends in _1 and so differs from the constant's name; code that matches on
     * the text must use this value, not the field name.
     */
    public final static String PREF_SAVE_LAST_SITE_POSITION = "PREF_SAVE_LAST_SITE_POSITION_1";

    public final static String PREF_PERMISSION_LOCATION_CHECKIN_DIALOG = "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG";
    public final static String PREF_PERMISSION_LOCATION_BEACON_DIALOG = "PREF_PERMISSION_LOCATION_BEACON_DIALOG";

    /**
     * A String, while LOGIN_TAPP_ID below is an int, so comparing the two kinds of id needs a
     * conversion on one side.
     */
    public final static String NEWS_TAPP_ID = "91958";

    public static final String PREF_USE_AS_APP_LAUNCHER = "PREF_USE_AS_APP_LAUNCHER";
    public static final String PREF_ENABLE_SYSTEMCOLORMODE = "PREF_ENABLE_SYSTEMCOLORMODE";

    public static final String PREF_APP_APP_FROM_BACKGROUND = "PREF_APP_APP_FROM_BACKGROUND";
    public static final String PREF_OLD_APP_LANGUAGE = "PREF_OLD_APP_LANGUAGE";
    public static final String PREF_CHAYNS_USER_IMAGE_LAST_MODIFED = "PREF_CHAYNS_USER_IMAGE_LAST_MODIFED";
    public static final String PREF_ENABLE_AIRDENTIFY = "PREF_ENABLE_AIRDENTIFY";
    public static final String PREF_ENABLE_BLUETOOTH = "PREF_ENABLE_BLUETOOTH";

    public static final String PREF_OLD_APP_VERSION = "PREF_OLD_APP_VERSION";
    public static final String PREF_RSS_TAPPS_TIMESTAMPS = "PREF_RSS_TAPPS_TIMESTAMPS";

    /**
     * Nested enums in an interface are implicitly public and static. ordinal() follows declaration
     * order: All is 0, None is 8 and Suffixes is 12, so inserting or reordering entries shifts
     * every later ordinal, while valueOf and name() depend only on the spelling.
     */
    enum eDataTypes {
        All,
        Tabs,
        Ticker,
        PushRegistration,
        Album,
        Settings,
        User,
        ADS,
        None,
        LocationSettings,
        DeviceSettings,
        UserSettings,
        Suffixes
    }

    /**
     * The constant User also exists in eDataTypes; the two are different types, so each use must
     * name its enum when both could apply.
     */
    enum eUserModes {
        User,
        Admin
    }

    /**
     * Unknown is declared first and so has ordinal 0. The entries from Preferences through
     * PushRegistration keep their declaration order in ordinal() and compareTo.
     */
    enum eRequestCodes {

        Unknown,

        Preferences, Facebook,

        NoConnection, NoConnectionCallService, NoConnectionFacebook, NoConnectionFacebookLogin,

        NoConnectionGetSlitteDataAll, NoConnectionGetSlitteDataTabs, NoConnectionGetSlitteDataPushRegistration, NoConnectionGetSlitteDataTicker, NoConnectionGetSlitteDataEvents, NoConnectionSend,
        NoConnectionSendOrder, NoConnectionVersionCheck, NoConnectionGetUnpaidArticles, NoConnectionSetArticlePayment, NoConnectionGetActiveCards, NoConnectionTKWYAddPickUpTimes,
        NoConnectionTKWYCancelOrder, NoConnectionTKWYGetPlaces, NoConnectionTKWYSetDeliveryAddress, NoConnectionTKWYCancelOrderFromTicker, NoConnectionGetLinkedAccounts,
        NoConnectionLinkAccountWithFacebook, NoConnectionUseVoucher, NoConnectionGetETickets,

        Scanner, SendOrder, CallService, TobitNetLogin, OkDialog, PushMessage, PushRegistration,

        /**
         * Declared last, so its ordinal equals the number of other entries: 1 for Unknown, 2 on
         * the Preferences line, 4 + 6 + 6 + 5 + 3 for the NoConnection lines and 7 on the Scanner
         * line, giving 34. A new code added before it keeps MaxValue above every other ordinal.
         */
        MaxValue
    }

    /**
     * Negative, so it cannot clash with any positive numeric id it is compared against.
     */
    int LOGIN_TAPP_ID = -500;

    /**
     * Any reader of this value gets the literal text shown, with no lookup or substitution.
     */
    String C2DM_GOOGLE_ACCOUNT_ID = "YOUR_GCM_SENDER_ID";

    String INTERCOM_TAPP_ID = "251441";
    String INTERCOM_LOCATION_TAPP_ID = "58585";


    /**
     * These first values are lowercase and differ from their constant names, unlike most later
     * entries, so code that matches on the text must use the value.
     */
    String PREFERENCES_FIRST_START = "first_start";
    String PREFERENCES_DB_VERSION_GLOBAL = "dbversion_global";
    String PREFERENCES_DB_VERSION_TICKER = "dbversion_ticker";
    String PREFERENCES_DB_VERSION_ALBUMS = "dbversion_albums";
    String PREFERENCES_SPLASHSCREEN_PICTURE_TIMESTAMP = "splashscreen_picture_timestamp";
    String PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP = "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP";
    String PREFERENCES_APP_BACKGROUND_TIMESTAMP = "app_background_timestamp";
    String PREFERENCES_BACKGROUND_PICTURE_TIMESTAMP = "background_picture_timestamp";
    String PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP = "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP";
    String PREFERENCES_TITLE_VIDEO_TIMESTAMP = "PREFERENCES_TITLE_VIDEO_TIMESTAMP";
    String PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS= "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS";
    String PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS= "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS";

    String PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS = "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS";



    String PREFERENCES_FIREBASE_TOKEN = "PREFERENCES_FIREBASE_TOKEN";
    String PREFERENCES_HUAWEI_TOKEN = "PREFERENCES_HUAWEI_TOKEN";
    String PREFERENCES_FIRST_START_TOKEN_REFRESH = "PREFERENCES_FIRST_START_TOKEN_REFRESH";
    String PREFERENCES_FIRST_TICKER_LOAD = "PREFERENCES_FIRST_TICKER_LOAD";
    String PREFERENCES_NOTIFICATION_COUNTER = "PREFERENCES_NOTIFICATION_COUNTER";
    String PREFERENCES_NOTIFICATION_MESSAGES = "PREFERENCES_NOTIFICATION_MESSAGES";
    String PREFERENCES_NOTIFICATION_MESSAGES_GROUPED = "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED";
    String PREFERENCES_LAST_CHECKIN_DIALOG_SHOW = "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW";
    String PREFERENCES_LAST_CHECKIN_TIMESTAMP = "PREFERENCES_LAST_CHECKIN_TIMESTAMP";
    /**
     * A compile-time constant, so an if on it has one branch fixed when the reading class is
     * compiled; flipping it has no effect until those classes are rebuilt.
     */
    boolean DEBUG_IS_RELEASE_VERSION = true;

    String PREF_APP_ICON_CREATED = "PREF_APP_ICON_CREATED";
    String PREF_WEBVIEW_DEBUGGING = "PREF_WEBVIEW_DEBUGGING";


    String PREF_PLAY_FIRST_START_AUDIO = "PREF_PLAY_FIRST_START_AUDIO";

    String PREF_APP_START_COUNT = "PREF_APP_START_COUNT";
    String PREF_NEW_APP_START_COUNT = "PREF_NEW_APP_START_COUNT";

    String PREF_DEBUG_TEST_SERVICE = "PREF_DEBUG_TEST_SERVICE";
    String PREF_DEBUG_LOGIN_V2 = "PREF_DEBUG_LOGIN_V2";
    String PREF_APP_START_SOUND_ENABLED = "PREF_APP_START_SOUND_ENABLED";
    String PREF_INTERNAL_LOGGING = "PREF_INTERNAL_LOGGING";
    String PREF_AUDIO_PLAY_ON_START = "PREF_AUDIO_PLAY_ON_START";
    String PREF_AUDIO_PLAY_IN_BACKGROUND = "PREF_AUDIO_PLAY_IN_BACKGROUND";
    String PREF_TAPP_SELECTION_COUNT = "PREF_TAPP_SELECTION_COUNT";
    String PREF_AUDIO_ONLY_ON_WIFI = "PREF_AUDIO_ONLY_ON_WIFI";
    String PREF_WEBVIEW_RESOURCES = "PREF_WEBVIEW_RESOURCES";
    String PREF_AVERAGE_LOADINGTIME_URL = "PREF_AVERAGE_LOADINGTIME_URL";

    /**
     * All five level flags are compile-time false, so code guarded by any of them is fixed as
     * unreached when the reading class is compiled.
     */
    boolean DEBUG_LOG_E = false;
    boolean DEBUG_LOG_W = false;
    boolean DEBUG_LOG_I = false;
    boolean DEBUG_LOG_D = false;
    boolean DEBUG_LOG_V = false;

    /**
     * A plain String constant rather than a value read at run time, so it stays "release" whatever
     * build produced the app.
     */
    String BUILD_TYPE = "release";

    String PREF_SAVED_USER = "PREF_SAVED_USER";
    String PREF_SETTINGS = "PREF_SETTINGS";
    String PREF_SAVED_ADS = "PREF_SAVED_ADS";
    String PREF_SAVED_TAPPS = "PREF_SAVED_TAPPS";
    String PREF_RECYCLE_APP = "PREF_RECYCLE_APP";
    String PREF_DISPLAY_URL = "PREF_DISPLAY_URL";
    String PREF_LAST_SELECTED_TAPP = "PREF_LAST_SELECTED_TAPP";
    String PREF_ALBUM_SORT_TYPE = "PREF_ALBUM_SORT_TYPE";

    String PREF_CC_LINK_PARAM = "PREF_CC_LINK_PARAM";
    String PREF_STADTQUIZ_LINK_PARAM = "PREF_STADTQUIZ_LINK_PARAM";
    String PREF_ENABLE_SENDING_ANALYTICS = "PREF_ENABLE_SENDING_ANALYTICS";
    String PREF_ENABLE_SENDING_CRASHREPORTS = "PREF_ENABLE_SENDING_CRASHREPORTS";
    String PREF_PLAYBACK_BUTTON_VISIBLE = "PREF_PLAYBACK_BUTTON_VISIBLE";
    String PREF_PLAYBACK_CONTROL_STREAMURL = "PREF_PLAYBACK_CONTROL_STREAMURL";

    String PREF_RESET_PASSWORD_PARAM = "PREF_RESET_PASSWORD_PARAM";
    String PREF_DYNAMIC_LINK_PARAM = "PREF_DYNAMIC_LINK_PARAM";

    String PREF_SETTINGS_PUSH = "PREF_SETTINGS_PUSH";
    String PREF_SETTINGS_PUSH_SAVED = "PREF_SETTINGS_PUSH_SAVED";
    String PREF_SETTINGS_MYCHAYNS_PUSH = "PREF_SETTINGS_MYCHAYNS_PUSH";
    String PREF_SETTINGS_INTERNAL_NAVIGATION_MODE = "PREF_SETTINGS_INTERNAL_NAVIGATION_MODE";
    String PREF_MYCHAYNS_PUSH_TIMESTAMP = "PREF_MYCHAYNS_PUSH_TIMESTAMP";
    String PREF_BEACON_TIMESTAMP = "PREF_BEACON_TIMESTAMP";

    String PREF_ALBUMS_TIMESTAMP = "PREF_ALBUMS_TIMESTAMP";

    String PREF_SETTINGS_APP_MODE = "PREF_SETTINGS_APP_MODE";
    String PREF_SETTINGS_LOCATION = "PREF_SETTINGS_LOCATION";
    String PREF_SETTINGS_DEVICE = "PREF_SETTINGS_DEVICE";
    String PREF_LOCATION_TRACKING_SETTINGS = "PREF_LOCATION_TRACKING_SETTINGS";
    String PREF_ENABLE_AUTO_SCANN = "PREF_ENABLE_AUTO_SCANN";
    String PREF_ENABLE_SLIDING_SCANNER = "PREF_ENABLE_SLIDING_SCANNER";
    String PREF_ENABLE_BUBBLE_SCANN = "PREF_ENABLE_BUBBLE_SCANN";
    String PREF_ENABLE_BUBBLE_GYRO_SCANN = "PREF_ENABLE_BUBBLE_GYRO_SCANN";
    String PREF_ENABLE_DAVID3 = "PREF_ENABLE_DAVID3";
    String PREF_DAVID3_AVAILABLE = "PREF_DAVID3_AVAILABLE";

    String PREF_DARK_MODE_TEST = "PREF_DARK_MODE_TEST";
    String PREF_COLOR_TEST = "PREF_COLOR_TEST";
    String PREF_INTERNAL_FONT_SELECTION = "PREF_INTERNAL_FONT_SELECTION";

    String PREF_TICKER_IMAGE_ANIMATION = "PREF_TICKER_IMAGE_ANIMATION";
    String PREF_TICKER_IMAGE_ANIMATION_ENABLED = "PREF_TICKER_IMAGE_ANIMATION_ENABLED";
    String PREF_ACTIONBAR_LOGO_IMAGE_DATA = "PREF_ACTIONBAR_LOGO_IMAGE_DATA";

    String PREF_LOCATION_LONG = "PREF_LOCATION_LONG";
    String PREF_LOCATION_LAT = "PREF_LOCATION_LAT";
    String PREF_NTP_SERVERDIFF = "PREF_NTP_SERVERDIFF";
    String PREF_ACCOUNT_TAPP_WAS_VISIBLE = "PREF_ACCOUNT_TAPP_WAS_VISIBLE";
    String PREF_ACCOUNT_PRIVATE_PERSONID = "PREF_ACCOUNT_PRIVATE_PERSONID";
    String PREF_SAVED_USER_NAME = "PREF_SAVED_USER_NAME";

    /**
     * The values carry a CHAYNS_ prefix that the constant names lack; an intent extra written
     * under one of these keys must be read back with the same string.
     */
    String INTENT_EXTRA_TAPPACTION = "CHAYNS_INTENT_EXTRA_TAPPACTION";
    String INTENT_EXTRA_TAPPID = "CHAYNS_INTENT_EXTRA_TAPPID";
    String INTENT_EXTRA_SITEID = "CHAYNS_INTENT_EXTRA_SITEID";
    String INTENT_EXTRA_TARGETURI = "CHAYNS_INTENT_EXTRA_TARGETURI";

    String PRODUCT_DEVICE_NEXUS1 = "f1b125f1ff77ad0c";
    String PRODUCT_DEVICE_NEXUS2 = "53d7bd2622ba5996";
    String PRODUCT_DEVICE_NEXUS3 = "";
    String PRODUCT_DEVICE_NEXUS4 = "fcd53a4eac697e16";
    String PRODUCT_EMULATOR_NEXUS1 = "3e60a972c6b1f52a";

    /**
     * An int compile-time constant, copied into each class that reads it.
     */
    int SPLASHSCREEN_SCALE_DURATION = 2000;

    /**
     * The action string starts with this interface's package name followed by a dot, which keeps
     * it apart from action names that begin with another prefix.
     */
    String INPUT_BROADCAST_INTENT = "com.Renrivo.android.slitte.broadcast_input_intent";


}
