/*
 * Hosts a web-based login dialog in a transparent web fragment and passes the results of native
 * sign-in flows on to LoginManager. onCreate builds the fragment from the configured dialog URL
 * and keeps the window untouchable until the dialog is shown. showLoginActivity and onBackPressed
 * show and hide the dialog through JavaScript calls into the page and the window's touch flag.
 * Google and Twitter results arrive in onActivityResult, and Instagram, PayPal and Apple results
 * arrive as event-bus events. Each result is wrapped in an AuthLoginResponse and handed to
 * LoginManager.login. The static Instance and the manager's started flag make later launches
 * finish while one instance is running, and onDestroy clears both.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;

public class TobitLoginActivity extends BaseFragmentWebActivity {
    public static final String TAG = TobitLoginActivity.class.getName();
    public static final String INTENT_EXTRA_SHOW_DIALOG = "INTENT_EXTRA_SHOW_DIALOG";
    public static final String INTENT_EXTRA_LOGIN_TYPE_FACEBOOK = "INTENT_EXTRA_LOGIN_TYPE_FACEBOOK";
    public static final String INTENT_EXTRA_LOGIN_TYPE_TOBIT = "INTENT_EXTRA_LOGIN_TYPE_TOBIT";
    public static final String INTENT_EXTRA_PERMISSIONS = "INTENT_EXTRA_PERMISSIONS";
    /**
     * Request code that onActivityResult uses to route a result to the Google handling. It is a
     * mutable static, so the code that starts the sign-in must use the same value.
     */
    public static int GOOGLE_RESULTCODE = 9002;

    /**
     * Set in onCreate only when no login activity is running, and cleared in onDestroy only by
     * that same object. A duplicate that finishes early therefore never overwrites it.
     */
    private static TobitLoginActivity Instance;
    /**
     * Either this flag or resetDialogShown makes the back button hide the dialog instead of
     * counting toward exit.
     */
    private boolean loginDialogShown;
    private boolean resetDialogShown;
    private ArrayList<String> m_Permissions;
    /**
     * Kept so the back handling can collapse the view's height to 0 again.
     */
    private RelativeLayout.LayoutParams lastViewLayoutParams;
    /**
     * Set by the first back press and cleared 500 ms later. A second press inside that window
     * exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private ContentObserver rotationObserver;

    public static TobitLoginActivity getInstance() {
        return Instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SlitteApp.setActivityRotation(this);
        super.onCreate(savedInstanceState);
        // If a login activity is already running, this one finishes at once and leaves Instance
        // and the started flag to the running activity.
        if(LoginManager.getInstance().getLoginActivityStarted()){
            finish();
            return;
        }
        Instance = this;
        // Reapplies the rotation setting when the observed value changes. It targets
        // getInstance(), the current registered instance.
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                SlitteApp.setActivityRotation(getInstance());
            }
        };
        SlitteApp.registerRotationSensor(this,rotationObserver);
        // Set only after the duplicate check. If the URL check below finishes the activity,
        // onDestroy still resets the flag, because Instance already points here.
        LoginManager.getInstance().setLoginActivityStarted(true);
        if (getSupportActionBar() != null && SettingsManager.getINSTANCE().isForceLogin()) {
            getSupportActionBar().hide();
        }
        if(SettingsManager.getINSTANCE().getLoginDialogUrl() == null){
            finish();
            return;
        }
        setContentView(R.layout.base_activity);
        SlitteApp.setStatusBarColor(this, 0);

        //  Get Url for NewURLFragment
        String url = SettingsManager.getINSTANCE().getLoginDialogUrl();
        // The reset-password suffix is used once: it is appended, then the preference is nulled,
        // and the dialog starts visible. Otherwise "&initialHidden" loads the page with the dialog
        // hidden. Both suffixes start with "&", so the configured URL must already carry a query
        // string.
        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null) != null) {
            url = url + Preferences.getPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null);
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null);
            resetDialogShown = true;
        }else {
            url = url + "&initialHidden";
        }

        Tab tab= new Tab();
        tab.setUrl(url);
        tab.setLoadOnFirstShow(true);
        tab.setHideBackgroundIcon(true);

        Bundle args = new Bundle();
        args.putParcelable("TAB_ARGS_PARCEL", tab);
        args.putBoolean("TAB_WITOUT_PROGRESS_BAR", true);
        args.putBoolean("TAB_WITOUT_BACKGOUND_ICON", true);
        args.putBoolean("TAB_WITHOUT_ERROR_PAGE", true);
        args.putBoolean("TAB_WITHOUT_LONG_LOAD_TIMEOUT", true);
        args.putBoolean("TAB_WITHOUT_CODES_API", true);
        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(),
                NewURLFragment.class.getName(), args);
        // commit() runs the transaction later, so the web view does not exist yet here. That is
        // why onResume and the other callers check it for null.
        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

        lastViewLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.lastView).getLayoutParams();
        lastViewLayoutParams.height = 0;
        EventBus.getInstance().register(this);
        // Touches pass through to what lies behind this window until showLoginActivity clears the
        // flag. In the reset case the dialog is visible at once, so the window stays touchable.
        if(!resetDialogShown)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_urlFragment != null && m_urlFragment.getWebView() != null) {

            // Permissions are reapplied on every resume because setFBPermissions may have run
            // before the web view existed.
            m_urlFragment.getWebView().getChaynsCalls().setFBPermissions(m_Permissions);

            m_urlFragment.getView().setBackgroundColor(Color.TRANSPARENT);
            m_urlFragment.getWebView().setBackgroundColor(Color.TRANSPARENT);

            if (getIntent().hasExtra(INTENT_EXTRA_SHOW_DIALOG) && getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_DIALOG, false)) {
                // With the show-dialog extra, the dialog opens only after the web view reports a
                // successful load. A false value leaves it hidden.
                m_urlFragment.getWebView().setWebviewLoadedCallback(loaded -> {
                    if (loaded) {
                        showLoginActivity();
                    }
                });
            }
        }

        // Forwards onResume to the request context held by LoginManager, if one is set.
        if(LoginManager.getInstance().getAmazonRequestContext() != null){
            LoginManager.getInstance().getAmazonRequestContext().onResume();
        }

        // Lets StartLoginActivity know this activity is up, on every resume and not just the
        // first.
        if(StartLoginActivity.getInstance() != null){
            StartLoginActivity.getInstance().onTobitLoginActivityCreated();
        }
    }

    /**
     * Stores the list so onResume can apply it later, and pushes it at once if the web view
     * already exists.
     */
    public void setFBPermissions(ArrayList<String> permissions) {
        m_Permissions = permissions;

        if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
            m_urlFragment.getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in this priority order. An open WebDialog gets an event. A
        // shown login or reset dialog gets hidden. A second press within 500 ms exits. Any other
        // press arms the exit.
        if (WebDialog.getInstance().isWebDialogIsShown()) {
            EventBus.getInstance().post(new OnBackPressedEvent());
        } else if (loginDialogShown || resetDialogShown) {
            // Hiding makes the window untouchable again and tells the page to hide the dialog.
            // This mirrors showLoginActivity.
            runOnUiThread(() -> {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                m_urlFragment.getWebView().loadUrl("javascript:window.setLoginVisible(false)");
            });
            lastViewLayoutParams.height = 0;
            loginDialogShown = false;

            // After a reset, the current URL is reloaded without the code, restore and email
            // parameters, plus "&initialHidden". For example, "…?a=1&code=x&email=y" becomes
            // "…?a=1&initialHidden", so reopening shows the normal login instead of the reset
            // form.
            if (m_urlFragment.getWebView() != null && m_urlFragment.getWebView().getUrl() != null && resetDialogShown) {
                Uri uri = Uri.parse(m_urlFragment.getWebView().getUrl());
                uri = m_urlFragment.getWebView().removeQueryParameter(uri, new String[]{"code", "restore", "email"});
                resetDialogShown = false;
                m_urlFragment.getWebView().loadUrl(uri.toString() + "&initialHidden");

            }
        } else if (doubleBackToExitPressedOnce) {
            // Cancels, finishes every activity in this task affinity and then ends the whole
            // process.
            super.onBackPressed();
            setResult(Activity.RESULT_CANCELED);
            finishAffinity();
            System.exit(0);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 500);
        }
    }

    /**
     * Entry point for callers outside the activity. It does nothing unless a dialog is shown, so
     * it can never arm or trigger the exit path.
     */
    public void onBackPressedCall() {
        if (loginDialogShown || resetDialogShown) {
            runOnUiThread(this::onBackPressed);
        }
    }

    /**
     * Shows the fragment, makes the window touchable and asks the page to reveal the dialog once
     * its script library is ready. Any exception is only printed, and loginDialogShown then stays
     * false.
     */
    public void showLoginActivity() {
        try {
            m_urlFragment.getView().setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            m_urlFragment.getWebView().loadUrl("javascript:(async () => {await chayns.ready; window.setLoginVisible(true);})()");
            SlitteApp.setStatusBarColor(this, 0);
            m_urlFragment.getView().setBackgroundColor(Color.TRANSPARENT);
            m_urlFragment.getWebView().setBackgroundColor(Color.TRANSPARENT);
            loginDialogShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotationObserver != null) {
            // rotationObserver is null only when onCreate finished early as a duplicate, before
            // registering it.
            getContentResolver().unregisterContentObserver(rotationObserver);
        }
        // Only the owning instance resets the shared state. A duplicate being destroyed must not
        // clear the flag of the running activity.
        if (Instance == this) {
            Instance = null;
            LoginManager.getInstance().setLoginActivityStarted(false);
            LoginManager.getInstance().setAmazonRequestContext(null);
        }
        // The web view is destroyed before super.onDestroy, while the fragment reference is still
        // set.
        if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
            m_urlFragment.getWebView().destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google and Twitter checks are independent, so each result is tested against both
        // request codes.
        if (requestCode == GOOGLE_RESULTCODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }

        // A fresh TwitterAuthClient is made only to read its request code. The result itself goes
        // to the client held by LoginManager.
        TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
        if(twitterAuthClient.getRequestCode() == requestCode){
            LoginManager.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A success needs both an account and an ID token. If either is null, the method returns
     * without telling LoginManager anything.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account == null){
                return;
            }

            String idToken = account.getIdToken();
            if (idToken == null) {
                return;
            }
            AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, idToken);
            authLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());
            LoginManager.getInstance().login(authLoginResponse);
        } catch (ApiException e) {
            // On an ApiException, status 12501 is reported as Canceled and any other code as
            // Error. The error is passed to login, then logout(false) runs, the wait cursor is
            // hidden and the activity is recreated to reload the dialog.
            AuthLoginResponse error = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google,null);
            error.setError(e.getMessage());
            if (e.getStatusCode() == 12501) {
                error.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.getValue());
            } else {
                error.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());
            }
            LoginManager.getInstance().login(error);
            LoginManager.getInstance().logout(false);
            StartLoginActivity i = StartLoginActivity.getInstance();
            if(i != null){
                i.hideSmallWaitCursor();
            }
            recreate();
            Log.v(TAG, "handleSignInResult:check Google Client ID", new LogData().add("ex", e));
        }
    }

    /**
     * The Instagram, PayPal and Apple handlers share one shape. Each sends the authorization code
     * with the provider's redirect URI, and the state is Canceled or Successful according to the
     * event's canceled flag.
     */
    @Subscribe
    public void onInstaLoginDone(OnInstaLoggedInEvent e) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Instagram, null);
        authLoginResponse.setAuthorizationCode(e.getAccessCode());
        authLoginResponse.setRedirectURI("https://login.chayns.net/redirect/v3/index.html");
        authLoginResponse.setLoginState(e.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }

    @Subscribe
    public void onPaypalLoginDone(OnPaypalLoggedInEvent e) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Paypal, null);
        authLoginResponse.setAuthorizationCode(e.getAccessCode());
        authLoginResponse.setRedirectURI("https://login.chayns.net/redirect/v3/index.html");
        authLoginResponse.setLoginState(e.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }

    @Subscribe
    public void onAppleLoginDone(OnAppleLoggedInEvent e) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Apple,null);
        authLoginResponse.setAuthorizationCode(e.getAccessCode());
        authLoginResponse.setRedirectURI("https://auth.renrivo.com/v2/redirect/apple");
        authLoginResponse.setLoginState(e.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }

    /**
     * Replaces the web view's loaded callback, including any callback onResume set for the
     * show-dialog extra.
     */
    public void setWebviewLoadedCallback(Callback<Boolean> webviewLoadedCallback) {
        m_urlFragment.getWebView().setWebviewLoadedCallback(webviewLoadedCallback);
    }

    public boolean isWebviewLoading() {
        return m_urlFragment != null
                && m_urlFragment.getWebView() != null
                && m_urlFragment.getWebView().isWebViewLoading();
    }

    /**
     * True only once loading has stopped and either an error occurred or the page is
     * "about:blank". While loading it is false. With no fragment or web view, isWebviewLoading is
     * false and the second clause dereferences the web view.
     */
    public boolean isWebviewUnableToLoad() {
        return !isWebviewLoading()
                && (m_urlFragment.getWebView().didWebViewLoadErrorOccur() || "about:blank".equals(m_urlFragment.getWebView().getUrl()));
    }
}
