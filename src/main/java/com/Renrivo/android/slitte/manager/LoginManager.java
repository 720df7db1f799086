/*
 * Central singleton that runs sign-in and sign-out for the app. It opens and renews the SessionV2
 * session and starts the provider login flows: Facebook, Google, Twitter, Amazon, Microsoft,
 * Apple, PayPal and Instagram. Each provider outcome is fed through login(...) into the pending
 * authLoginCallback. As the session's LoginInterface, it receives onLogin status changes and
 * responds with data-service intents, bus events and a smart-client server probe. logout tears
 * down provider sessions, cookies, tokens and local files, and onLogoutDoneEvent finishes the
 * cleanup. Flows share wrappActivity, provider and authLoginCallback, so each flow sets them
 * before it starts.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.LoginCallback;
import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.ForceLoginActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.StartLoginActivity;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnStartSlitteActivityEvent;
import com.Renrivo.android.slitte.manager.Apple.AppleActivity;
import com.Renrivo.android.slitte.manager.Google.GoogleData;
import com.Renrivo.android.slitte.manager.Instagram.InstaActivity;
import com.Renrivo.android.slitte.manager.Paypal.PaypalActivity;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.IWeechAutoUnlockServiceHandler;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.task.InvalidateChaynsTokenTask;
import com.Renrivo.android.slitte.thread.RemoveCookiesThread;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import com.renrivo.utilities.logger.LogstashData;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoginInterface so that the session returned by getTobitSession can report back to
 * this object through onLogin, onIdToken and onDeviceTokenLogin.
 */
public class LoginManager implements LoginInterface {

    /**
     * Created lazily by getInstance. The constructor registers the instance on the event bus, so
     * with a single instance each OnLogoutDoneEvent reaches onLogoutDoneEvent once.
     */
    private static LoginManager INSTANCE;
    static String TAG = LoginManager.class.getName();
    /**
     * Authorization code captured by the web-based Google flow in onPageFinished. It is a field
     * rather than a local, so it keeps the last code seen across page loads of the dialog, and
     * nothing in this class clears it.
     */
    String oAuth2Code = null;
    /**
     * Holds the location id, site id and app version. The constructor fills it once, and every
     * getTobitSession call passes it to SessionV2.getActiveSession.
     */
    private Bundle dataBundle;
    /**
     * Probe state. Only NOT_SET lets checkSmartClientStatus send a new request. REQUESTED is set
     * before each call is enqueued. logout and checkSmartClientStatus(true) put it back to
     * NOT_SET.
     */
    private SmartClientStatus smartClientStatus = SmartClientStatus.NOT_SET;
    /**
     * The most recently built status request and server request. After a successful first
     * response, the interceptors send these again through the chain.
     */
    private Request serverStatusRequest, clientServerRequest;
    /**
     * JSON array from the status call. Each entry must carry davidSiteId and endpoint, and
     * checkSmartClientServer walks the entries by serverIndex.
     */
    private JSONArray serversResponse;
    /**
     * Maps davidSiteId to endpoint. This class never clears it, so entries from earlier probes
     * remain and a repeated id overwrites its old endpoint.
     */
    private Map<String, String> serversMap = new HashMap<>();
    private OkHttpClient mOkHttpClient, statusOkClient;
    /**
     * Position in serversResponse of the server being probed. It is reset to 0 when a new server
     * list arrives and on logout in the chayns app.
     */
    private int serverIndex;
    /**
     * Used only by statusOkClient. When the first response is 2xx, it is closed and the stored
     * serverStatusRequest is sent through the chain, and that second response is what the callback
     * sees. Any other first response becomes a synthetic 503 with an empty body that keeps the
     * original code in its message. For example, a 401 becomes 503 "Service seems unavailable.
     * Code: 401", so onResponse takes its not-successful branch.
     */
    private Interceptor serverStatusInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            if (response.isSuccessful()) {
                response.close();
                return chain.proceed(serverStatusRequest);
            } else {
                //Build new message
                return new Response.Builder()
                        .code(503)
                        .body(ResponseBody.create(null, ""))
                        .protocol(Protocol.HTTP_2)
                        .message("Service seems unavailable. Code: " + response.code())
                        .request(chain.request())
                        .build();
            }
        }
    };

    /**
     * Shared log context for probe failures. checkSmartClientServer's callbacks create it lazily
     * and add a Server-Id on each failure, and it can still be null when checkSmartClientStatus
     * logs with it.
     */
    private LogstashData logData;


    /**
     * Set asynchronously by initializeAzureClient and reused afterwards. It stays null until the
     * MSAL onCreated callback has run.
     */
    IMultipleAccountPublicClientApplication azureClientApp;
    private RequestContext amazonRequestContext;
    private GoogleSignInClient mGoogleSignInClient;
    private TwitterSession twitterSession;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Activity of the flow in progress. It launches provider screens, serves as the Context when
     * login(...) stores ACCESS_TOKEN, and is finished by finishTobitLoginActivity. It keeps its
     * value until the next flow replaces it.
     */
    private Activity wrappActivity;
    /**
     * Receives the provider result. login(AuthLoginResponse) clears it after the first call, so
     * any later results from the same flow are dropped there.
     */
    private Callback<Object> authLoginCallback;
    private IAuthenticationResult azureAuthResult;
    /**
     * Provider of the flow in progress. Results are tagged with it, and handelAuthProviderToken
     * ignores redirects that name any other provider.
     */
    private AuthProvidersLoginCall.AuthProvider provider;
    private ArrayList<String> fbPermissions;
    private Callback<Boolean> renewTokenCallback;

    /**
     * Set from outside through setLoginActivityStarted. While it is true, login(...) builds the
     * TobitLoginActivity intent but does not start it.
     */
    private boolean loginActivityStarted;
    /**
     * Becomes true once onLogin reports the token-renewed message, and nothing in this class
     * resets it.
     */
    private boolean accessTokenRenewed;

    /**
     * Passed to openSession in openTobitSession(Activity, ...). On success it finishes
     * wrappActivity. On failure it does nothing, so the activity stays open.
     */
    private LoginCallback<Boolean> loginCallback = success -> {
        if (!success) {
            return;
        }

        finishTobitLoginActivity();
    };

    private LoginManager() {
        EventBus.getInstance().register(this);

        // LOGIN_TYPE stores a LoginTypes ordinal with default 0. The value indexes values()
        // directly, so it must be a valid ordinal. The Google client is restored only when the
        // last login was Google.
        if (LoginTypes.values()[Preferences.getPreference(SlitteApp.getAppContext(), "LOGIN_TYPE", 0)] == LoginTypes.Google) {
            initializeGoogleClient();
        }

        // The keys locationId, siteId and appVersion hold the same values that
        // openTobitSession(String) sets on the session one by one.
        dataBundle = new Bundle();
        dataBundle.putInt("locationId", SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
        dataBundle.putString("siteId", SlitteApp.getSiteID());
        dataBundle.putString("appVersion", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Drops session cookies when the singleton is first created; the null callback means
        // completion is not awaited.
        cookieManager.removeSessionCookies(null);

        // Twitter consumer key and secret come from string resources.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                SlitteApp.getAppContext().getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),
                SlitteApp.getAppContext().getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET));


        TwitterConfig twitterConfig = new TwitterConfig.Builder(SlitteApp.getAppContext())
                .logger(new DefaultLogger(android.util.Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build();
        // Twitter must be initialized before authTwitterLogin and logout touch TwitterCore or
        // TwitterAuthClient, and the constructor guarantees this because every caller goes through
        // getInstance.
        Twitter.initialize(twitterConfig);

    }

    /**
     * Runs on a new thread and creates the multiple-account MSAL client only while azureClientApp
     * is null. The callback gets true when a client exists and false when creation failed. On the
     * creation path it runs on whatever thread MSAL uses for the listener, not on the caller's
     * thread.
     */
    private void initializeAzureClient(Callback<Boolean> callback) {
        new Thread(() -> {
            if (azureClientApp == null) {
                PublicClientApplication.createMultipleAccountPublicClientApplication(SlitteApp.getAppContext(),
                        R.raw.msauth_config_release,
                        new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                            @Override
                            public void onCreated(IMultipleAccountPublicClientApplication application) {
                                azureClientApp = application;
                                // Both branches accept a null callback, so callers can start
                                // creation without waiting for it.
                                if (callback != null) {
                                    callback.callback(true);
                                }
                            }

                            @Override
                            public void onError(MsalException exception) {
                                Log.e(TAG, exception, "Failed to create Azure SSO client");
                                if (callback != null) {
                                    callback.callback(false);
                                }
                            }
                        });
            } else if (callback != null) {
                callback.callback(true);
            }
        })
                .start();
    }

    /**
     * Requests an ID token for the web client id from resources, plus the email scope.
     * authGoogleLogin and logout rebuild the client whenever it is null.
     */
    private void initializeGoogleClient() {
        String serverClientId = SlitteApp.getAppContext().getResources().getString(R.string.client_id_google_web);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(SlitteApp.getAppContext(), gso);
    }

    /**
     * Not synchronized. The first caller constructs the instance, which also registers it on the
     * bus and initializes Twitter.
     */
    public static LoginManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new LoginManager();

        return INSTANCE;
    }

    /**
     * Does nothing until the Facebook SDK wrapper reports that it is initialized, then loads the
     * stored access token for the app id.
     */
    public void initFBAccessToken() {
        if (!FacebookSDKManager.get(SlitteApp.getAppContext()).isInitialized()) {
            return;
        }
        NewFacebookManager.getINSTANCE().initAccessToken(SlitteApp.getAppContext(), R.string.facebook_app_id);
    }

    /**
     * Facebook token changes call renewWebToken(), which renews only after the cached deadline has
     * passed.
     */
    public void registerTracker() {
        if (!FacebookSDKManager.get(SlitteApp.getAppContext()).isInitialized()) {
            return;
        }
        NewFacebookManager.getINSTANCE().startTracking(this::renewWebToken);
    }


    public void stopTracking() {
        NewFacebookManager.getINSTANCE().stopTracking();
    }

    /**
     * Every session accessor in this class goes through this call, passing this object as listener
     * and dataBundle. Whether a cached or new session comes back is decided by SessionV2.
     */
    public SessionV2 getTobitSession() {
        return SessionV2.getActiveSession(SlitteApp.getAppContext(), this, dataBundle);
    }

    /**
     * A null activity keeps the previous wrappActivity, and that is the activity loginCallback
     * finishes on success.
     */
    public void openTobitSession(Activity activity, String appID, String appSecret, String username) {
        if (activity != null)
            this.wrappActivity = activity;

        getTobitSession().openSession(appID, appSecret, username, SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid), loginCallback);
    }

    /**
     * Location, site and version are set on the session before openSession, so the token login
     * carries the same values as dataBundle. The session type is fixed to LoginTypes.Tobit here.
     */
    public void openTobitSession(String tobitAccessToken) {
        getTobitSession().setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
        getTobitSession().setSiteID(SlitteApp.getSiteID());
        getTobitSession().setAppVersion(String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
        getTobitSession().openSession(LoginTypes.Tobit, tobitAccessToken);
    }

    /**
     * Same as the overload above, but the caller chooses the LoginTypes value reported for the
     * token.
     */
    public void openTobitSession(LoginTypes loginType, String tobitAccessToken) {
        getTobitSession().setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
        getTobitSession().setSiteID(SlitteApp.getSiteID());
        getTobitSession().setAppVersion(String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
        getTobitSession().openSession(loginType, tobitAccessToken);
    }

    public void renewWebToken() {
        this.renewWebToken(false);
    }

    /**
     * getCacheConrol is compared with currentTimeMillis as a deadline in epoch milliseconds. With
     * a deadline of 1000, a call at 999 returns early and a call at 1001 renews. forceRenew skips
     * the check.
     */
    public void renewWebToken(boolean forceRenew) {
        //Skip the renewal unless it is forced or the cached token has expired
        if (!forceRenew && System.currentTimeMillis() <= getTobitSession().getCacheConrol()) {
            return;
        }

        // Logging is wrapped in its own try, so a failure while building the log entry cannot stop
        // forceRenewToken.
        try {
            LogstashData logstashData = new LogstashData()
                    .add("force", forceRenew);
            if (getPersonID() != null) {
                logstashData.setPersonId(getPersonID());
            } else {
                logstashData.add("PersonId", null);
            }
            Log.i(TAG, "renewWebToken", logstashData);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex, "renewWebToken Login Log exception");
        }

        getTobitSession().forceRenewToken();
    }

    /**
     * Used with a bare token by the Google web flow and by Microsoft success. The token is stored
     * as ACCESS_TOKEN and the wait cursor is shown even when no callback is pending. The result is
     * tagged Successful. Unlike the other overload, this one leaves authLoginCallback set.
     */
    public void login(String accessToken) {
        Preferences.setPreference(wrappActivity, "ACCESS_TOKEN", accessToken);

        showWaitCursor();

        if (authLoginCallback == null) {
            return;
        }

        AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, accessToken);
        authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());
        authLoginCallback.callback(authLoginResponse);
    }

    /**
     * Single sink for provider success, error and cancel. The token is stored first, and it is
     * null for failures. The callback then fires once and is cleared, so a second outcome from the
     * same flow only updates the preference and the cursor.
     */
    public void login(AuthLoginResponse authLoginResponse) {
        Preferences.setPreference(wrappActivity, "ACCESS_TOKEN", authLoginResponse.getToken());

        showWaitCursor();

        if (authLoginCallback == null) {
            return;
        }

        authLoginCallback.callback(authLoginResponse);
        authLoginCallback = null;
    }

    public void login(Activity callingAct, boolean needPerm, LoginTypes loginTypes) {
        login(callingAct, needPerm, loginTypes, null);
    }

    /**
     * Returns at once when login is deactivated. Outside the chayns app, the login dialog URL
     * opens in a custom tab and the type flags are ignored. Inside it, TobitLoginActivity gets one
     * type extra: Tobit takes precedence, and otherwise Facebook or needPerm adds the Facebook
     * extra plus any permission list.
     */
    public void login(Activity callingAct, boolean needPerm, LoginTypes loginTypes, ArrayList<String> fbPerm) {
        if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
            return;
        }

        if (!SlitteApp.isChaynsApp()) {
            SlitteApp.openCustomTabIntent(callingAct, false, SlitteURLHelper.replaceURLParams(SettingsManager.getINSTANCE().getLoginDialogUrl()));
        } else {
            Intent intent = new Intent(callingAct, TobitLoginActivity.class);

            if (loginTypes == LoginTypes.Tobit)
                intent.putExtra("INTENT_EXTRA_LOGIN_TYPE_TOBIT", "Tobit");
            else if (loginTypes == LoginTypes.Facebook || needPerm) {
                intent.putExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK", "Facebook");

                if (fbPerm != null)
                    intent.putExtra("INTENT_EXTRA_PERMISSIONS", fbPerm);
            }

            //only allow one login activity triggered by the app
            if (!loginActivityStarted)
                callingAct.startActivity(intent);
        }
    }

    /**
     * Does nothing while the session is LOGGED_IN. Otherwise the type is None, so only
     * containsPermission can select the Facebook path.
     */
    public void login(Activity callingAct, boolean containsPermission) {
        if (isLoggedIn())
            return;

        //start slitte login activity
        login(callingAct, containsPermission, LoginTypes.None);
    }

    /**
     * Activity, callback and permissions are stored before the deactivation check, so a
     * deactivated login still replaces them. A null or empty list becomes a new list holding
     * "email".
     */
    public void silentFacebookConnect(Activity activity, CallbackManager callbackManager, ArrayList<String> fbPermissions, Callback<Object> callback) {
        this.wrappActivity = activity;
        this.authLoginCallback = callback;
        this.fbPermissions = fbPermissions;

        if (this.fbPermissions == null || this.fbPermissions.size() < 1) {
            this.fbPermissions = new ArrayList<>();
            this.fbPermissions.add("email");
        }

        // Duplicates are removed by passing through a HashSet, which also drops the original
        // order; for example, [email, email, user_friends] leaves two entries in set order.
        // Because the field refers to the caller's list, clear and addAll also change that list.
        HashSet<String> perms = new HashSet<>(this.fbPermissions);
        this.fbPermissions.clear();
        this.fbPermissions.addAll(perms);

        // The host activity receives the same list object that requestPermissions uses. Any other
        // activity type gets nothing.
        if (this.wrappActivity instanceof TobitLoginActivity) {
            ((TobitLoginActivity) this.wrappActivity).setFBPermissions(this.fbPermissions);
        } else if (this.wrappActivity instanceof SlitteActivity) {
            ((SlitteActivity) this.wrappActivity).setFBPermissions(this.fbPermissions);
        } else if (this.wrappActivity instanceof WebActivity) {
            ((WebActivity) this.wrappActivity).setFBPermissions(this.fbPermissions);
        }

        provider = AuthProvidersLoginCall.AuthProvider.Facebook;

        if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
            return;
        }

        requestPermissions(activity, callbackManager, this.fbPermissions);
    }

    /**
     * Stores activity, callback and provider for the flow, because every provider result reads
     * them later. In the chayns app, the provider's native or in-app flow starts. Providers
     * without a case, which go to default, keep the stored state but start nothing.
     */
    public void authProviderLogin(Activity callingActivity, AuthProvidersLoginCall.AuthProvider provider, Callback<Object> callback) {
        this.wrappActivity = callingActivity;
        this.authLoginCallback = callback;
        this.provider = provider;

        if (SlitteApp.isChaynsApp()) {
            switch (provider) {
                case Azure:
                    authAzureLogin();
                    break;
                case Amazon:
                    authAmazonLogin();
                    break;
                case Google:
                    authGoogleLogin();
                    break;
                case Paypal:
                    authPaypalLogin();
                    break;
                case Twitter:
                    authTwitterLogin();
                    break;
                case Instagram:
                    authInstagramLogin();
                    break;
                case Apple:
                    authAppleLogin();
                    break;
                default:
                    break;
            }
        } else {
            // The ##...## placeholders are filled by replaceURLParams. enforceLogin gets the
            // literal "Microsoft" when provider.getValue() is 2 and the enum name otherwise. The
            // result comes back later through handelAuthProviderToken.
            String loginUrl = "https://login.portal.example/runtime/v2/index.html" +
                    "?tappid=439482&color=##color##&colormode=##colormode##\n" +
                    "&font=##fontid##&inAppLogin=1&SiteID=##siteid##&locationId=##locationid##&resetCache\n" +
                    "&enforceLogin=" + (provider.getValue() == 2 ? "Microsoft" : provider.toString());

            loginUrl = SlitteURLHelper.replaceURLParams(loginUrl);

            SlitteApp.openCustomTabIntent(wrappActivity, false, loginUrl);
        }
    }

    /**
     * Reads accessToken, provider and redirectUri from the redirect. valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException when the provider
     * parameter is missing.
     */
    public void handelAuthProviderToken(Uri uri) {
        String accessToken = uri.getQueryParameter("accessToken");
        String providerString = uri.getQueryParameter("provider");
        String redirectUri = uri.getQueryParameter("redirectUri");

        AuthProvidersLoginCall.AuthProvider provider = AuthProvidersLoginCall.AuthProvider.valueOf(providerString);

        // Drops a redirect whose provider differs from the flow in progress, so a stale redirect
        // cannot complete a different flow's callback.
        if (provider != this.provider) {
            return;
        }

        AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, accessToken);
        authLoginResponse.setRedirectURI(redirectUri);

        this.login(authLoginResponse);
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return mTwitterAuthClient;
    }

    /**
     * Reuses an active Twitter session when one exists. Otherwise a new TwitterAuthClient
     * authorizes in wrappActivity and is kept for getTwitterAuthClient. In both paths the OAuth
     * token is the response token and the secret is passed as the authorization code.
     */
    private void authTwitterLogin() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        if (session != null) {
            TwitterAuthToken authToken = session.getAuthToken();
            String token = authToken.token;
            String secret = authToken.secret;

            AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, token);
            authLoginResponse.setAuthorizationCode(secret);
            authLoginResponse.setRedirectURI("https://login.portal.example/login/redirect/v1.0/");
            authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());

            this.login(authLoginResponse);
        } else {
            mTwitterAuthClient = new TwitterAuthClient();

            mTwitterAuthClient.authorize(wrappActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Log.v(TAG, "twitter_login succeed", new LogData().add("session_data", result.data));
                    twitterSession = result.data;

                    String token = result.data.getAuthToken().token;
                    String secret = result.data.getAuthToken().secret;

                    AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, token);
                    authLoginResponse.setAuthorizationCode(secret);
                    authLoginResponse.setRedirectURI("https://login.portal.example/login/redirect/v1.0/");
                    authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());

                    login(authLoginResponse);
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.w(TAG, exception, "twitter_login failed");

                    AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, null);

                    // Cancellation is recognised only by this exact message text, and any other
                    // failure is reported as Error.
                    if (exception.getMessage().contains("Authorization failed, request was canceled.")) {
                        authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.getValue());
                    } else {
                        authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());
                    }

                    authLoginResponse.setError(exception.getMessage());

                    login(authLoginResponse);
                }
            });
        }
    }

    /**
     * With Play services, the native sign-in intent is used, and its result arrives in
     * wrappActivity's onActivityResult under TobitLoginActivity.GOOGLE_RESULTCODE. Signing out
     * first clears the cached account, so the account chooser appears again instead of reusing the
     * last account.
     */
    private void authGoogleLogin() {
        if (SlitteApp.isGooglePlayServicesAvailable()) {

            if (mGoogleSignInClient == null) {
                initializeGoogleClient();
            }

            mGoogleSignInClient.signOut();

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            wrappActivity.startActivityForResult(signInIntent, TobitLoginActivity.GOOGLE_RESULTCODE);
        } else {
            // Without Play services, a WebView dialog runs the authorization-code flow instead. It
            // is built on the UI thread because callers of authProviderLogin may be on any thread.
            wrappActivity.runOnUiThread(() -> {
                Dialog dialog = new Dialog(wrappActivity);
                dialog.setContentView(R.layout.google_auth_dialog);
                WebView webView = dialog.findViewById(R.id.google_auth_webview);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                //Desktop browser user agent without the "wv" part
                webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36");
                webView.loadUrl(GoogleData.AUTH_CODE_URL);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Any navigation whose URL carries a code or error parameter closes the
                        // dialog. Returning false lets the WebView load the URL itself, so
                        // onPageFinished can still read the code.
                        if (!TextUtils.isEmpty(request.getUrl().getQueryParameter("code")) || !TextUtils.isEmpty(request.getUrl().getQueryParameter("error"))) {
                            dialog.dismiss();
                        }

                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // The contains checks match anywhere in the URL, and the value itself is
                        // read by Uri parsing. An error URL is only logged, with no result sent to
                        // authLoginCallback.
                        if (url.contains("code=")) {
                            Uri uri = Uri.parse(url);
                            oAuth2Code = uri.getQueryParameter("code");
                        } else if (url.contains("error=")) {
                            Log.w(TAG, "Google OAuth2 login failed", new LogData().add("url", url));
                        }

                        // Waits until a code has been captured. Because the field is never
                        // cleared, each later finished page with a known code sends the token
                        // request again.
                        if (TextUtils.isEmpty(oAuth2Code)) {
                            return;
                        }
                        Request tokenRequest = new Request.Builder().url(GoogleData.getTokenUrl(oAuth2Code)).head()
                                .post(RequestBody.create(null, new byte[0])).build();
                        // enqueue delivers the callbacks on an OkHttp thread, so login(idToken)
                        // runs off the main thread; its wait cursor is posted back through
                        // runOnUiThread.
                        Call c = new OkHttpClient().newCall(tokenRequest);
                        c.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.w(TAG, e, "Failed to get token for Google OAuth2 login");
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    // Only HTTP 200 with a body is used. Other codes end silently,
                                    // and a body without id_token makes getString throw, which is
                                    // only logged.
                                    if (response.code() == 200 && response.body() != null) {
                                        String responseString = response.body().string();
                                        JSONObject jsonObject = new JSONObject(responseString);

                                        String idToken = jsonObject.getString("id_token");
                                        login(idToken);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, e, "Error during Google OAuth2 login");
                                }
                            }
                        });
                    }
                });

                // setCancelable(true) lets the user close the dialog with back. In that case no
                // result reaches authLoginCallback.
                dialog.show();
                dialog.setTitle("Authorize chayns");
                dialog.setCancelable(true);
            });

        }
    }

    /**
     * Returns when no activity is stored. InstaActivity gets the Instagram authorize URL as an
     * extra, and its result is expected back through handelAuthProviderToken with provider
     * Instagram.
     */
    private void authInstagramLogin() {
        if (wrappActivity == null)
            return;

        Intent intentInsta = new Intent(wrappActivity, InstaActivity.class);
        intentInsta.putExtra("INSTA_URL_EXTERN", "https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://login.portal.example/redirect/v3/index.html&response_type=code");
        wrappActivity.startActivity(intentInsta);
    }

    /**
     * Returns when no activity is stored. PaypalActivity receives the PayPal connect URL
     * requesting openid, profile, email, address and attribute scopes with a code response.
     */
    private void authPaypalLogin() {
        if (wrappActivity == null)
            return;

        Intent intentPaypal = new Intent(wrappActivity, PaypalActivity.class);
        intentPaypal.putExtra("PAYPAL_URL_EXTERN", "https://www.paypal.com/connect?scope=openId%20profile%20email%20address%20https://uri.paypal.com/services/paypalattributes&flowEntry=static&client_id=YOUR_PAYPAL_CLIENT_ID&redirect_uri=https://login.portal.example/redirect/v3/index.html&response_type=code");
        wrappActivity.startActivity(intentPaypal);
    }

    /**
     * Returns when no activity is stored. The state parameter is the URL-encoded text
     * {r:"<redirectUrl>"}, built with Uri.encode so quotes and braces survive inside the query
     * string.
     */
    private void authAppleLogin() {
        if (wrappActivity == null)
            return;

        String redirectUrl = "https://login.portal.example/redirect/v3/index.html";
        String encodedField = Uri.encode("{r:\"" + redirectUrl + "\"}");
        String url = "https://appleid.apple.com/auth/authorize?client_id=YOUR_APPLE_CLIENT_ID&redirect_uri=https://auth.vendor.example/v2/redirect/apple" +
                "&response_type=code%20id_token&scope=email%20name&state=" + encodedField + "&response_mode=form_post";
        Intent intentPaypal = new Intent(wrappActivity, AppleActivity.class);
        intentPaypal.putExtra("APPLE_URL_EXTERN", url);
        wrappActivity.startActivity(intentPaypal);
    }

    /**
     * The listener is registered on the request context before getToken, because authorize() in
     * the no-token branch reports its outcome through this listener and not through getToken's.
     * getAmazonRequestContext exposes the context to other code, and finishTobitLoginActivity
     * drops it.
     */
    private void authAmazonLogin() {
        amazonRequestContext = RequestContext.create(wrappActivity);
        amazonRequestContext.registerListener(new AuthorizeListener() {

            /* Authorization was completed successfully. */
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                Log.v(TAG, "amazon_login succeed");
                AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, authorizeResult.getAccessToken());
                authLoginResponse.setAuthorizationCode(authorizeResult.getAuthorizationCode());
                authLoginResponse.setRedirectURI(authorizeResult.getRedirectURI());
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());

                login(authLoginResponse);
            }

            /* There was an error during the attempt to authorize the application */
            @Override
            public void onError(AuthError ae) {
                Log.w(TAG, "amazon_login failed");
                AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, null);
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());
                authLoginResponse.setError(ae.getMessage());

                login(authLoginResponse);

                hideWaitCursor();
            }

            /* Authorization was cancelled before it could be completed. */
            @Override
            public void onCancel(AuthCancellation cancellation) {
                Log.v(TAG, "amazon_login canceled");
                AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, null);
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.getValue());

                login(authLoginResponse);

                hideWaitCursor();
            }
        });

        // The cached token check asks for profile and postal code, while the interactive authorize
        // below asks only for profile.
        Scope[] scopes = new Scope[]{ProfileScope.profile(), ProfileScope.postalCode()};
        AuthorizationManager.getToken(SlitteApp.getAppContext(), scopes, new Listener<AuthorizeResult, AuthError>() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                Log.v(TAG, "amazon_login succeed");
                // A null access token means there is no cached authorization, so an interactive
                // authorize starts and its outcome goes to the listener registered above.
                if (authorizeResult.getAccessToken() != null) {
                    AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, authorizeResult.getAccessToken());
                    authLoginResponse.setAuthorizationCode(authorizeResult.getAuthorizationCode());
                    authLoginResponse.setRedirectURI(authorizeResult.getRedirectURI());
                    authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());

                    login(authLoginResponse);
                } else {
                    AuthorizationManager.authorize(new AuthorizeRequest.Builder(amazonRequestContext)
                            .addScope(ProfileScope.profile())
                            .build());
                }
            }

            @Override
            public void onError(AuthError authError) {
                Log.w(TAG, authError, "amazon_login failed");
                AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, null);
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());
                authLoginResponse.setError(authError.getMessage());

                login(authLoginResponse);

                hideWaitCursor();
            }
        });
    }

    public RequestContext getAmazonRequestContext() {
        return amazonRequestContext;
    }

    public IMultipleAccountPublicClientApplication getAzureClientApp() {
        return azureClientApp;
    }

    public void setAmazonRequestContext(RequestContext amazonRequestContext) {
        this.amazonRequestContext = amazonRequestContext;
    }

    /**
     * Requests the Graph User.Read scope. The token is acquired only after client creation reports
     * true. If creation fails, no response is built, so authLoginCallback gets nothing.
     */
    private void authAzureLogin() {
        String[] scopes = {"https://graph.microsoft.com/User.Read"};

        initializeAzureClient(success -> {
            if (success) {
                azureClientApp.acquireToken(wrappActivity, scopes, getAuthInteractiveCallback());
            }
        });
    }

    /**
     * Success passes only the raw access token through login(String), which sets the Successful
     * state but no redirect or code. Error and cancel build Azure responses that go through
     * login(AuthLoginResponse) and then hide the wait cursor.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Log.v(TAG, "microsoft_login succeed", new LogData().add("id_token", authenticationResult.getTenantId()));
                azureAuthResult = authenticationResult;

                LoginManager.this.login(azureAuthResult.getAccessToken());
            }

            @Override
            public void onError(MsalException exception) {
                if (exception instanceof MsalServiceException) {
                    Log.w(TAG, exception, "microsoft_login failed possible config error");
                } else {
                    Log.w(TAG, exception, "microsoft_login failed");
                }

                AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Azure, null);
                authLoginResponse.setError(exception.getMessage());
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());

                LoginManager.getInstance().login(authLoginResponse);

                hideWaitCursor();
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "microsoft_login canceled");
                AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Azure, null);
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.getValue());

                LoginManager.getInstance().login(authLoginResponse);

                hideWaitCursor();
            }
        };
    }

    /**
     * Finishes whichever activity was stored last, of any type, and drops the Amazon context so
     * the next Amazon flow creates a new one.
     */
    private void finishTobitLoginActivity() {
        if (wrappActivity == null)
            return;

        wrappActivity.finish();

        amazonRequestContext = null;
    }

    /**
     * Acts only when StartLoginActivity has a live instance. The call is posted with runOnUiThread
     * because callers run on network and SDK threads.
     */
    private void showWaitCursor() {
        StartLoginActivity currentActivity = StartLoginActivity.getInstance();
        if (currentActivity == null) {
            return;
        }

        currentActivity.runOnUiThread(currentActivity::showSmallWaitCursor);
    }

    private void hideWaitCursor() {
        StartLoginActivity currentActivity = StartLoginActivity.getInstance();
        if (currentActivity == null) {
            return;
        }

        currentActivity.runOnUiThread(currentActivity::hideSmallWaitCursor);
    }

    public void clearTobitSession() {
        getTobitSession().clearSession();
    }

    /**
     * Steps run in order, each wrapped so that one failure does not stop the rest. Tokens are read
     * first because the session logout below may clear them, and both are needed later for logging
     * and invalidation.
     */
    public void logout(boolean onlyLogoutFacebook) {
        Log.v(TAG, "logout", new LogData().add("onlyFB", onlyLogoutFacebook));
        String shortToken = getTobitSession().getShortToken();
        String longToken = getTobitSession().getLongToken();

        try {
            // Tokens pass through CutTokenSignature before logging. A missing person id is logged
            // as an explicit null entry.
            LogstashData logstashData = new LogstashData()
                    .add("short_data", StaticMethods.CutTokenSignature(shortToken))
                    .add("long_data", StaticMethods.CutTokenSignature(longToken))
                    .add("provider", provider);
            if (getPersonID() != null) {
                logstashData.setPersonId(getPersonID());
            } else {
                logstashData.add("PersonId", null);
            }
            Log.i(TAG, "perform logout", logstashData);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "logout Log exception");
        }

        try {
            // When logout is deactivated, the session, Facebook and push cleanup are skipped, but
            // provider sign-outs, file, cookie and token invalidation below still run.
            if (!SlitteApp.getAppModeSettings().isDeactivateLogout()) {

                // onlyLogoutFacebook keeps the session open and skips push-token removal, while
                // the remaining steps still run.
                if (!onlyLogoutFacebook) {
                    getTobitSession().logout();

                    try {
                        if (SettingsManager.getINSTANCE().isForceLogin()) {
                            // Unregister push token
                            SlitteApp.isGooglePlayServicesAvailable();
                            ChaynsFirebaseMessagingService.deleteToken();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When the Facebook SDK is not initialized, OnLogoutDoneEvent is posted directly,
                // so onLogoutDoneEvent still runs.
                if (FacebookSDKManager.get(SlitteApp.getAppContext()).isInitialized()) {
                    NewFacebookManager.getINSTANCE().logout();
                } else {
                    EventBus.getInstance().post(new OnLogoutDoneEvent());
                }

                MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();
            }
        } catch (Exception facebookException) {
            Log.e(TAG, facebookException, "facebook_logout failed");
        }

        // In the chayns app, the smart-client flags and state are reset, so the next LOGGED_IN
        // callback probes servers again starting from index 0.
        if (SlitteApp.isChaynsApp()) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", false);
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DAVID3_AVAILABLE", false);
            smartClientStatus = SmartClientStatus.NOT_SET;
            serverIndex = 0;

            if (SlitteApp.isGooglePlayServicesAvailable()) {
                try {
                    if (mGoogleSignInClient == null) {
                        initializeGoogleClient();
                    }

                    mGoogleSignInClient.signOut();
                    // Dropped after sign-out, so the next Google login builds a fresh client.
                    mGoogleSignInClient = null;
                } catch (Exception googleException) {
                    Log.e(TAG, googleException, "google_logout failed");
                }
            }

            // getAccounts and removeAccount are the blocking MSAL variants, so they run on a
            // thread of their own after the client is known to exist.
            initializeAzureClient(success -> {
                if (success) {
                    Thread thread = new Thread(() -> {
                        try {
                            List<IAccount> accounts = azureClientApp.getAccounts();
                            for (int i = 0; i < accounts.size(); i++) {
                                azureClientApp.removeAccount(accounts.get(i));
                            }
                        } catch (IndexOutOfBoundsException ex) {
                            Log.e(TAG, ex, "User at this position does not exist");
                        } catch (Exception e) {
                            Log.e(TAG, e, "microsoft_logout failed");
                        }
                    });

                    thread.start();
                } else {
                    Log.e(TAG, null, "Could not instantiate azureClient");
                }
            });

            try {
                // Amazon sign-out needs an Activity context, so it runs only when some flow has
                // stored one.
                if (wrappActivity != null) {
                    AuthorizationManager.signOut(wrappActivity, new Listener<Void, AuthError>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.v(TAG, "amazon_logout succeed");
                        }

                        @Override
                        public void onError(AuthError ae) {
                            Log.e(TAG, ae, "amazon_logout failed");
                        }
                    });
                }
            } catch (Exception amazonException) {
                Log.e(TAG, amazonException, "amazon_logout failed");
            }

            try {
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            } catch (Exception e) {
                Log.e(TAG, e, "Twitter logout failed");
            }
        }

        try {
            // Deletes the cached user image. A false return is logged the same way as an
            // exception.
            if (!FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg")))
                Log.e(TAG, "delete_user_image failed");
        } catch (Exception e) {
            Log.e(TAG, e, "delete_user_image failed");
        }

        try {
            boolean preferencesEnableBluetooth = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true);

            if (SlitteApp.isChaynsApp() && preferencesEnableBluetooth)
                BlePersonFinderManager.get(wrappActivity).stopBle();
        } catch (Exception bleError) {
            Log.e(TAG, bleError, "stop_ble_personfinder failed");
        }

        try {
            // Cookie removal runs on its own thread, and only a false result is logged.
            new RemoveCookiesThread(success -> {
                if (!success) {
                    Log.e(TAG, "delete_cookies failed");
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, e, "delete_cookies failed");
        }

        try {
            // Both tokens read at the start are sent for invalidation, the long token first.
            new InvalidateChaynsTokenTask().execute(new String[]{ longToken,shortToken});
        } catch (Exception e) {
            Log.e(TAG, e, "invalidate_chayns_token failed");
        }

        // Navigation happens only under force login and only while SlitteActivity exists. Outside
        // the chayns app, ForceLoginActivity opens on top. In the chayns app, StartLoginActivity
        // starts and SlitteActivity is finished.
        if (!SettingsManager.getINSTANCE().isForceLogin()) {
            return;
        }

        Activity slitteActivity = SlitteActivity.getInstance();
        if (slitteActivity == null) {
            return;
        }

        if (!SlitteApp.isChaynsApp()) {
            slitteActivity.startActivity(new Intent(slitteActivity, ForceLoginActivity.class));
            return;
        }

        Intent startLoginIntent = new Intent(slitteActivity, StartLoginActivity.class);
        startLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        slitteActivity.startActivity(startLoginIntent);
        slitteActivity.finish();
    }

    /**
     * Logs out of Facebook first so the permission request starts from a fresh session. A refused
     * request is reported as Canceled through login(AuthLoginResponse), which clears the callback.
     */
    public void requestPermissions(Activity callingAct, CallbackManager callbackManager, ArrayList<String> permissions) {
        if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
            return;
        }

        NewFacebookManager.getINSTANCE().logout();
        NewFacebookManager.getINSTANCE().requestPermissions(callingAct, callbackManager, permissions, success -> {
            if (!success) {
                EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(false));

                AuthLoginResponse authLoginResponse = new AuthLoginResponse(provider, null);
                authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.getValue());

                login(authLoginResponse);
                return;
            }

            // Without a token after the grant, a Facebook login runs first, and the callback fires
            // only if that login yields a token. The Facebook success paths here do not clear
            // authLoginCallback.
            if (NewFacebookManager.getINSTANCE().getAccessToken() == null) {
                NewFacebookManager.getINSTANCE().login(callingAct, callbackManager, loginSuccess -> {
                    if (NewFacebookManager.getINSTANCE().getAccessToken() == null) {
                        return;
                    }

                    showWaitCursor();

                    if (authLoginCallback != null) {
                        authLoginCallback.callback(new AuthLoginResponse(provider, NewFacebookManager.getINSTANCE().getAccessToken()));
                    }
                });
            } else {
                showWaitCursor();

                if (authLoginCallback != null) {
                    authLoginCallback.callback(new AuthLoginResponse(provider, NewFacebookManager.getINSTANCE().getAccessToken()));
                }
            }

            // Posted right after the nested Facebook login starts, so listeners may see true
            // before that login has finished.
            EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(true));
        });
    }

    /**
     * Does nothing when login is deactivated. Otherwise it checks in at the Facebook id from
     * SettingsManager and posts OnCheckedInEvent when the check-in completes.
     */
    public void checkIn(Activity callingAct, CallbackManager callbackManager) {
        if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
            return;
        }

        NewFacebookManager.getINSTANCE().checkIn(callingAct, callbackManager, SettingsManager.getINSTANCE().getFacebookID(), () -> EventBus.getInstance().post(new OnCheckedInEvent()));
    }

    /**
     * Package-private. Returns without calling iValueCallback when login is deactivated.
     */
    void loadFBFriends(Activity callingActivity, CallbackManager callbackManager, IValueCallback<JSONArray> iValueCallback, boolean requestPermission) {
        if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
            return;
        }

        NewFacebookManager.getINSTANCE().requestFriends(callingActivity, callbackManager, requestPermission, iValueCallback);
    }

    /**
     * Returns null with no login type or no short-token data. getLastName follows the same rule.
     */
    public String getFirstName() {
        if (getTobitSession().getLoginType() == null)
            return null;

        if (getTobitSession().getShortTokenData() == null)
            return null;

        return getTobitSession().getShortTokenData().getFirstName();
    }

    /**
     * Returns a picture only for Facebook sessions, and otherwise null.
     */
    public String getFacebookProfilePicture() {
        if (getTobitSession().getLoginType() == null)
            return null;

        if (!getTobitSession().getLoginType().equals(LoginTypes.Facebook))
            return null;

        return NewFacebookManager.getINSTANCE().getProfilePicture();
    }

    public String getLastName() {
        if (getTobitSession().getLoginType() == null)
            return null;

        if (getTobitSession().getShortTokenData() == null)
            return null;

        return getTobitSession().getShortTokenData().getLastName();
    }

    /**
     * Unlike the other getters, this one requires status LOGGED_IN and does not only check for a
     * login type.
     */
    public String getName() {
        if (!isLoggedIn())
            return null;

        if (getTobitSession().getShortTokenData() == null)
            return null;

        return getTobitSession().getShortTokenData().getName();
    }

    /**
     * The short token serves as the bearer token for both smart-client requests. It is null when
     * no login type is set.
     */
    public String getWebToken() {
        if (getTobitSession().getLoginType() == null)
            return null;

        return getTobitSession().getShortToken();
    }

    public String getFBAccessToken() {
        if (getTobitSession().getLoginType() != LoginTypes.Facebook)
            return null;

        return NewFacebookManager.getINSTANCE().getAccessToken();
    }

    /**
     * Prefers the id from the Facebook SDK and falls back to the Facebook user id stored in the
     * short token.
     */
    public String getFBID() {

        if (getTobitSession().getLoginType() != LoginTypes.Facebook)
            return null;

        String ret = NewFacebookManager.getINSTANCE().getID();

        if (ret != null) {
            return ret;
        } else {
            if (getTobitSession().getShortTokenData() == null)
                return null;

            return getTobitSession().getShortTokenData().getFacebookUserID();
        }
    }

    /**
     * Returns 0 when the user is unknown, because the return type is a primitive int.
     */
    public int getTobitUserID() {
        if (getTobitSession().getLoginType() == null)
            return 0;

        if (getTobitSession().getShortTokenData() == null)
            return 0;

        return getTobitSession().getShortTokenData().getTobitUserID();
    }

    public String getPersonID() {
        if (getTobitSession().getLoginType() == null)
            return null;

        if (getTobitSession().getShortTokenData() == null)
            return null;

        return getTobitSession().getShortTokenData().getPersonID();
    }

    public boolean isLoggedIn() {
        return getTobitSession().getSessionStatus() == SessionStatus.LOGGED_IN;
    }

    public boolean isFBLoggedIn() {
        return getTobitSession().getLoginType() == LoginTypes.Facebook;
    }

    /**
     * Runs through the event bus once a logout completes. It clears accounts, closes the site view
     * and badge, posts events so listeners refresh, clears the saved user name and starts
     * QRCodeUpdateService. In the chayns app, it also deletes bookings and stops the auto-unlock
     * handler.
     */
    @Subscribe
    public void onLogoutDoneEvent(OnLogoutDoneEvent event) {
        AccountManager.getInstance().clearAccounts();

        if (SlitteActivity.getInstance() != null)
            SlitteActivity.getInstance().closeChaynsSiteView();

        BadgeUtils.clearBadge(SlitteApp.getAppContext());

        EventBus.getInstance().post(new OnAccountDataLoaded());
        EventBus.getInstance().post(new OnLoggedOutEvent());
        EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
        EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());


        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null);

        final Intent qrcodeUpdateService = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
        try {
            SlitteApp.getAppContext().startService(qrcodeUpdateService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (SlitteApp.isChaynsApp()) {
            try {
                IWeechBookingManager.getInstance(SlitteApp.getAppContext()).deleteBookings();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(TAG, ex, "logout, delete iweeech-bookings failed");
            }

            try {
                IWeechAutoUnlockServiceHandler.getInstance().destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(TAG, ex, "logout, destroy IWeechAutoUnlockService failed");
            }
        }
    }

    public boolean isAccessTokenRenewed() {
        return accessTokenRenewed;
    }

    @Override
    public void onLogin(SessionStatus sessionStatus, SessionStatus oldSessionStatus, String message) {

        // The renewal is recognised by this exact message, compared without case.
        if (message != null && message.equalsIgnoreCase("ShortToken renewed successfully")) {
            accessTokenRenewed = true;
        }

        Context mContext = SlitteApp.getAppContext();

        try {
            // Runs on every LOGGED_IN callback, including token renewals. Repeated smart-client
            // checks are harmless because checkSmartClientStatus sends a request only while the
            // state is NOT_SET.
            if (sessionStatus == SessionStatus.LOGGED_IN) {
                final Intent regIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration);
                mContext.startService(regIntent);

                if (SlitteApp.isChaynsApp())
                    checkSmartClientStatus(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // FORCE_LOGOUT runs the full logout and skips every data request below.
        if (sessionStatus == SessionStatus.FORCE_LOGOUT) {
            logout(false);
        } else {
            if (sessionStatus == SessionStatus.LOGGED_IN) {
                // The login is logged only on an actual transition into LOGGED_IN, not on repeat
                // callbacks.
                if (oldSessionStatus != sessionStatus) {
                    try {
                        LogstashData logstashData = new LogstashData()
                                .add("msg", message)
                                .add("provider", provider);
                        if (getPersonID() != null) {
                            logstashData.setPersonId(getPersonID());
                        } else {
                            logstashData.add("PersonId", null);
                        }
                        Log.i(TAG, "onLogin", logstashData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, ex, "onLogin Log exception");
                    }
                }

                if (SlitteApp.isChaynsApp()) {
                    getTobitSession().requestIdToken();
                }

                try {
                    final Intent dataRequestIntent1 = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User);
                    mContext.startService(dataRequestIntent1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                AccountManager.getInstance().loadAccountData();
                // Stored after loadAccountData, and getName returns null when the short token has
                // no data.
                Preferences.setPreference(mContext, "PREF_SAVED_USER_NAME", getName());

                EventBus.getInstance().post(new OnStartSlitteActivityEvent());
            }

            // Any status change refreshes the tabs and reloads the suffixes, except the change
            // from FORCE_LOGOUT to NOT_LOGGED_IN. For example, LOGGED_IN to NOT_LOGGED_IN takes
            // this branch, while an unchanged status takes the else branch, which reloads
            // settings, tabs and ads.
            if (sessionStatus != oldSessionStatus && (sessionStatus != SessionStatus.NOT_LOGGED_IN || oldSessionStatus != SessionStatus.FORCE_LOGOUT)) {
                EventBus.getInstance().post(new OnTabsChangedEvent(false, false));

                try {
                    final Intent dataRequestSuffixesIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes, 0);
                    mContext.startService(dataRequestSuffixesIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    final Intent dataSettingsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings);
                    mContext.startService(dataSettingsIntent);
                    final Intent dataTabsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                    mContext.startService(dataTabsIntent);
                    final Intent dataAdsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.ADS);
                    mContext.startService(dataAdsIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Set before the All and Tabs requests are started.
            SlitteApp.setIsSplashscreenGetSlitteData(true);

            try {
                final Intent dataRequestIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                mContext.startService(dataRequestIntent);
                mContext.startService(new Intent(mContext, SlitteDataService.class));
                final Intent dataRequestTabsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                mContext.startService(dataRequestTabsIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (sessionStatus == SessionStatus.LOGGED_IN) {
                final Intent qrcodeUpdateService = new Intent(mContext, QRCodeUpdateService.class);
                try {
                    mContext.startService(qrcodeUpdateService);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // Any status change, including one to NOT_LOGGED_IN, posts SUCCESS. An unchanged
            // LOGGED_IN status posts ALREADY_LOGGED_IN.
            if (sessionStatus != oldSessionStatus) {
                EventBus.getInstance().post(new OnLoggedInEvent(TobitLoginCall.STATES.SUCCESS));

                if (sessionStatus == SessionStatus.LOGGED_IN && SlitteApp.isChaynsApp()) {
                    boolean preferencesEnableBluetooth = Preferences.getPreference(mContext, "PREF_ENABLE_BLUETOOTH", true);

                    if (preferencesEnableBluetooth) {
                        //start BLE PersonFinder on Login
                        try {
                            // Uses the last stored activity, and any exception is only printed.
                            BlePersonFinderManager.get(wrappActivity).startBle();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Usually does nothing, because the call near the top of this method has
                    // already moved the state off NOT_SET.
                    checkSmartClientStatus(false);
                }
            } else if (sessionStatus == SessionStatus.LOGGED_IN) {
                EventBus.getInstance().post(new OnLoggedInEvent(TobitLoginCall.STATES.ALREADY_LOGGED_IN));
            }
        }
    }

    /**
     * Passing true forces a new probe. Otherwise a request goes out only while the state is
     * NOT_SET, and REQUESTED is set before enqueue so that overlapping calls skip. onFailure is
     * empty, so a network failure leaves the state at REQUESTED, and later calls without reset do
     * nothing until logout resets it.
     */
    public void checkSmartClientStatus(final boolean reset) {

        if (reset)
            smartClientStatus = SmartClientStatus.NOT_SET;

        if (smartClientStatus == SmartClientStatus.NOT_SET) {
            String accessToken = getWebToken();
            // The URL comes from the PREF_SMART_CLIENT_URL preference, with a built-in default,
            // and the short web token is sent as the bearer token.
            Request request = new Request.Builder()
                    .url(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SMART_CLIENT_URL", "https://webapi.vendor.example/DavidAdministration/WebAccess/all"))
                    .header("User-Agent", SlitteApp.getDavid3UserAgent(true))
                    .header("Authorization", "Bearer " + accessToken)
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("Connection", "Keep-Alive")
                    .header("Keep-Alive", "timeout=10")
                    .build();

            // A new client is built on each probe with 1-second connect and read timeouts, and
            // serverStatusInterceptor decides which response reaches onResponse.
            statusOkClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .readTimeout(1, TimeUnit.SECONDS)
                    .addInterceptor(serverStatusInterceptor)
                    .build();

            serverStatusRequest = request;

            smartClientStatus = SmartClientStatus.REQUESTED;

            statusOkClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                disableSmartClient();
                            } else {
                                String data = response.body().string();
                                // Each entry needs both davidSiteId and endpoint, and a missing
                                // key throws into the catch below, which disables the smart
                                // client. An empty array also disables it.
                                serversResponse = new JSONArray(data);

                                if (serversResponse.length() > 0) {
                                    for (int i = 0; i < serversResponse.length(); i++) {
                                        JSONObject jsonObject = serversResponse.getJSONObject(i);
                                        serversMap.put(jsonObject.getString("davidSiteId"), jsonObject.getString("endpoint"));
                                    }

                                    // The map is published, availability is set, and probing
                                    // starts at index 0. The early return skips the warning log
                                    // below.
                                    SlitteApp.setDavidServers(serversMap);
                                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DAVID3_AVAILABLE", true);

                                    serverIndex = 0;
                                    checkSmartClientServer();
                                    return;
                                }

                                disableSmartClient();
                            }
                        } else {
                            disableSmartClient();
                        }

                    } catch (Exception ex) {
                        disableSmartClient();
                        Log.e("checkSmartClientStatus", ex, "SmartClientStatus request NO_SERVER", logData);
                    }
                    // This warning runs after every branch that did not return early, meaning
                    // after every disable or error.
                    Log.w("checkSmartClientStatus", "SmartClientStatus request NO_SERVER", logData);
                }
            });

        }
    }

    /**
     * Marks that no server is usable and clears both preferences. If SlitteActivity exists, its
     * bottom navigation is rebuilt to match.
     */
    private void disableSmartClient() {
        smartClientStatus = SmartClientStatus.NO_SERVER;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DAVID3_AVAILABLE", false);
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", false);

        if (SlitteActivity.getInstance() != null)
            SlitteActivity.getInstance().setBottomNavigationItemsV2();
    }

    private void checkSmartClientServer() {

        // An empty or missing list, or an index past the end, ends probing with NO_SERVER. Unlike
        // disableSmartClient, this path leaves PREF_DAVID3_AVAILABLE unchanged.
        if (serversResponse == null || serversResponse.length() <= 0 || serverIndex >= serversResponse.length()) {
            smartClientStatus = SmartClientStatus.NO_SERVER;
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", false);
            Log.e("checkSmartClientServer", "No server found", logData);
            return;
        }

        // A new client with a 500 ms connect timeout is built for every attempt, and onOnIntercept
        // can replace the outgoing request.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(1, TimeUnit.SECONDS)
                .addInterceptor(chain -> onOnIntercept(chain))
                .build();

        String accessToken, endpoint = "";

        try {
            JSONObject jsonObject = serversResponse.getJSONObject(serverIndex);

            // The entry's endpoint has "v1.0/me" appended with no separator, so an endpoint "X/"
            // becomes "X/v1.0/me". The endpoint is expected to end with a slash.
            String tempEndpoint = jsonObject.getString("endpoint");
            tempEndpoint += "v1.0/me";

            endpoint = tempEndpoint;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the entry could not be read, the method returns and the state stays as it was.
        if (TextUtils.isEmpty(endpoint)) {
            return;
        }

        accessToken = getWebToken();
        String userAgent = SlitteApp.getDavid3UserAgent(true);

        Request request = new Request.Builder()
                .url(endpoint)
                .header("User-Agent", userAgent)
                .header("Authorization", "Bearer " + accessToken)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Connection", "close")
                .header("Keep-Alive", "timeout=10")
                .build();

        clientServerRequest = request;

        smartClientStatus = SmartClientStatus.REQUESTED;

        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A TLS handshake failure is treated as proof that the server is reachable, so the
                // state becomes ACTIVE and this server becomes the default.
                if (e instanceof SSLHandshakeException) {
                    try {
                        smartClientStatus = SmartClientStatus.ACTIVE;
                        SlitteApp.setDefaultServer(serversResponse.getJSONObject(serverIndex).getString("davidSiteId"));
                    } catch (Exception ex) {
                        e.printStackTrace();
                    }
                    Log.w("checkSmartClientServer", e, "SSLHandshakeException", logData);
                } else {
                    // The log context is created on first failure with the person id and the
                    // trimmed token. Later failures add another Server-Id to the same object.
                    if (logData == null) {
                        logData = new LogstashData();
                        if (!TextUtils.isEmpty(getPersonID())) {
                            logData.setPersonId(getPersonID());
                        }
                        if (!TextUtils.isEmpty(getWebToken())) {
                            logData.add("Access-Token", StaticMethods.CutTokenSignature(getWebToken()));
                        }
                    }
                    try {
                        logData.add("Server-Id", serversResponse.getJSONObject(serverIndex).getString("davidSiteId"));
                    } catch (Exception ex) {
                        Log.w("checkSmartClientServer", ex, "request failed SERVER_NOT_REACHABLE", logData);
                    }
                    Log.w("checkSmartClientServer", e, "request failed SERVER_NOT_REACHABLE", logData);

                    // The next server is tried at once. After the last server fails, the state
                    // becomes SERVER_NOT_REACHABLE and a check repeats every 5 seconds while
                    // logged in. For example, with 3 servers the index stays at 2, and each
                    // further failure schedules another check 5 seconds later.
                    if ((serverIndex + 1) < serversResponse.length()) {

                        serverIndex++;

                        checkSmartClientServer();
                    } else {
                        smartClientStatus = SmartClientStatus.SERVER_NOT_REACHABLE;
                        android.util.Log.d(TAG, "StartLoginActivity ensureLogin !INACTIVE catch");

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoggedIn()) {
                                    if (smartClientStatus != SmartClientStatus.ACTIVE) {
                                        if ((serverIndex + 1) < serversResponse.length()) {
                                            serverIndex++;
                                        }
                                        checkSmartClientServer();
                                    }
                                }
                            }
                        }, 5 * 1000);

                    }

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A 2xx response with a body makes this server the default, and the body is
                    // closed to release the connection. A 2xx response without a body returns and
                    // leaves the state at REQUESTED.
                    if (response.isSuccessful()) {
                        if (response.body() == null) {
                            return;
                        }

                        response.body().close();

                        smartClientStatus = SmartClientStatus.ACTIVE;
                        SlitteApp.setDefaultServer(serversResponse.getJSONObject(serverIndex).getString("davidSiteId"));
                        return;
                    } else {
                        // On a non-2xx reply, pooled connections are evicted and the cache is
                        // closed, so the next attempt does not reuse them, and the server is
                        // marked INACTIVE. The next server is tried after 1 second. At the last
                        // server no retry is scheduled and the state stays INACTIVE.
                        mOkHttpClient.connectionPool().evictAll();
                        if (mOkHttpClient.cache() != null) {
                            mOkHttpClient.cache().close();
                        }
                        //Drop pooled connections and the cache
                        smartClientStatus = SmartClientStatus.INACTIVE;
                        try {
                            if (logData == null) {
                                logData = new LogstashData();
                            }
                            logData.add("Server-Id", serversResponse.getJSONObject(serverIndex).getString("davidSiteId"))
                                    .add("code", response.code());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (serversResponse.length() > (serverIndex + 1)) {
                            serverIndex++;

                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.postDelayed(() -> {
                                checkSmartClientServer();
                            }, 1 * 1000);
                        }
                    }
                } catch (Exception ex) {
                    smartClientStatus = SmartClientStatus.NOT_SET;
                    Log.w("checkSmartClientServer", ex, "response is not successful, server is INACTIVE", logData);
                }
                // Runs after every branch that did not return, including both the INACTIVE path
                // and the exception path.
                Log.w("checkSmartClientServer", "response is not successful, server is INACTIVE", logData);

            }
        });
    }

    /**
     * Interceptor for mOkHttpClient. After a 2xx first response, it closes that response and sends
     * the stored clientServerRequest. Otherwise it rebuilds the request for the server at
     * serverIndex and sends it. If sending the rebuilt request throws, the first, unsuccessful
     * response is returned.
     */
    private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // SmartClient request successful
        if (response.isSuccessful()) {
            response.close();
            return chain.proceed(clientServerRequest);
        } else {
            String endpoint = "";

            try {
                JSONObject jsonObject = serversResponse.getJSONObject(serverIndex);

                String tempEndpoint = jsonObject.getString("endpoint");
                // Same endpoint rule as checkSmartClientServer, and an unreadable entry leaves the
                // URL empty.
                tempEndpoint += "v1.0/me";

                endpoint = tempEndpoint;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String accessToken = getWebToken();
            String userAgent = SlitteApp.getDavid3UserAgent(true);

            Request request = new Request.Builder()
                    .url(endpoint)
                    .header("User-Agent", userAgent)
                    .header("Authorization", "Bearer " + accessToken)
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("Connection", "close")
                    .header("Keep-Alive", "timeout=10")
                    .build();

            clientServerRequest = request;

            try {
                return chain.proceed(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    public void onIdToken(String idToken) {
        // get id_token here
        getTobitSession().getIdToken();
        Log.v(TAG, "id_token_received");
    }

    /**
     * Device-token logins trigger no action in this class.
     */
    @Override
    public void onDeviceTokenLogin(SessionStatus sessionStatus, SessionStatus oldSessionStatus, String message) {

    }

    /**
     * While true, login(...) does not start another TobitLoginActivity.
     */
    public void setLoginActivityStarted(boolean loginActivityStarted) {
        this.loginActivityStarted = loginActivityStarted;
    }

    public boolean getLoginActivityStarted() {
        return loginActivityStarted;
    }

    /**
     * Probe states. NOT_SET allows a new probe and REQUESTED means a call is in flight. ACTIVE
     * means a server answered with 2xx or failed the TLS handshake, and INACTIVE means a server
     * answered with a non-2xx code. NO_SERVER means the list was empty or unusable, and
     * SERVER_NOT_REACHABLE means every server failed at network level.
     */
    public enum SmartClientStatus {
        NOT_SET,
        ACTIVE,
        INACTIVE,
        REQUESTED,
        NO_SERVER,
        SERVER_NOT_REACHABLE
    }
}
