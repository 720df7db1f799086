/*
 * Connects the web view's login API to the app's LoginManager singleton, plus some session and
 * site bookkeeping. Most login methods first register a callback under ChaynsWebViewCallback.LOGIN
 * on the web view and then start the flow through LoginManager, so the result the web view later
 * delivers reaches the caller's Callback. The two logout methods record context about the current
 * activity, site and person with LogstashData before calling LoginManager.logout, with a different
 * flag for each. Several actions only run when the web view's hosting activity is a particular
 * type, such as TobitLoginActivity or SlitteActivity, and silently do nothing otherwise.
 */
package com.Renrivo.android.slitte.web.call;

import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.AccessToken;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogstashData;

import java.util.ArrayList;
import java.util.Arrays;

public class ChaynsLoginFactory implements LoginFactory {

	/**
	 * Log tag taken from the fully qualified class name and used by both logout methods.
	 */
	private static final String TAG = ChaynsLoginFactory.class.getName();

	/**
	 * The web view every call acts on; it supplies the hosting activity, the Facebook callback
	 * manager, and the keyed callback slots through which results come back.
	 */
	private IChaynsWebView webView;

	public ChaynsLoginFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	@Override
	public void renewTobitAccessToken() {
		// Passes true to renewWebToken and delegates the renewal entirely to LoginManager.
		LoginManager.getInstance().renewWebToken(true);
	}

	@Override
	public void silentFacebookConnect() {
		// Runs only inside a TobitLoginActivity; in any other host the call is a no-op. It passes
		// a null callback, so the caller gets no result.
		if (webView.getActivity() != null && webView.getActivity() instanceof TobitLoginActivity) {
			LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), webView.getFBPermissions(), null);
		}
	}

	@Override
	public boolean isLoggedIn() {
		return LoginManager.getInstance().isLoggedIn();
	}

	@Override
	public boolean isFBLoggedIn() {
		return LoginManager.getInstance().isFBLoggedIn();
	}

	@Override
	public void requestPermissions(String extraParams, ArrayList<String> permissions, final Callback<Boolean> callback) {
		// Extra params are stored even when null, unlike in login, which keeps earlier params on
		// null.
		webView.setTobitLoginExtraParams(extraParams);
		// The Boolean callback is registered before the request starts, so a quick answer cannot
		// arrive before a listener is in place.
		webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
			@Override
			public void callback(Boolean value) {
				callback.callback(value);
			}
		});
		LoginManager.getInstance().requestPermissions(webView.getActivity(),webView.getFacebookCallbackManager(), permissions);
	}

	@Override
	public void facebookLogin(String extraParams, ArrayList<String> permissions, final Callback<Object> callback) {
		// Same order as requestPermissions: params and LOGIN callback first, then the Facebook
		// login through LoginManager.
		webView.setTobitLoginExtraParams(extraParams);
		webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Object>() {
			@Override
			public void callback(Object value) {
				callback.callback(value);
			}
		});
		LoginManager.getInstance().login(webView.getActivity(), false, LoginTypes.Facebook, permissions);
	}

	@Override
	public void login(String extraParams, final Callback<Object> callback) {
		// A null extraParams leaves whatever an earlier call stored on the web view in place.
		if (extraParams != null) {
			webView.setTobitLoginExtraParams(extraParams);
		}
		webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Object>() {
			@Override
			public void callback(Object value) {
				callback.callback(value);
			}
		});
		// With force login enabled, no login is started, but the LOGIN callback above stays
		// registered and can still fire from another login flow.
		if (!SettingsManager.getINSTANCE().isForceLogin()) {
			LoginManager.getInstance().login(webView.getActivity(), false);
		}
	}

	@Override
	public void logout() {
		// The logging block has its own try/catch, so any failure while gathering context is only
		// logged and the logout below still runs.
		try {
			LogstashData logData = new LogstashData();
			if (SlitteApp.isChaynsApp() && SlitteActivity.getInstance() != null) {
				// The tab index is read only when the bottom navigation view exists; site id and
				// view state are added whenever a SlitteActivity instance is present in the chayns
				// app.
				if (SlitteActivity.getInstance().getCustomBottomNavigationView() != null)
					logData.add("currentTabIndex", SlitteActivity.getInstance().getCustomBottomNavigationView().getCurrentTabIndex());
				logData.add("lastSavedSiteId", SlitteActivity.getInstance().getCurrentSiteId());
				logData.add("isChaynsSiteViewCreated", SlitteActivity.getInstance().isChaynsSiteViewCreated());
			}
			if (LoginManager.getInstance().getPersonID() != null) {
				logData.setPersonId(LoginManager.getInstance().getPersonID());
			} else {
				// Writes an explicit null PersonId so the log entry shows that no person was
				// logged in, rather than leaving the field out.
				logData.add("PersonId", null);
			}
			Log.i(TAG, "logout", logData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "logout Log exception");
		}
		// The logout runs outside the try, after the log entry, with the flag true; logoutUser
		// passes false.
		LoginManager.getInstance().logout(true);
	}

	@Override
	public void openTobitSession(String appId, String appSecret, String username) {
		// Only a TobitLoginActivity host opens the session; any other activity ignores the call.
		if (webView.getActivity() instanceof TobitLoginActivity) {
			LoginManager.getInstance().openTobitSession(webView.getActivity(), appId, appSecret, username);
		}
	}

	@Override
	public void registerAccessTokenChange(Callback<Object> callback) {
		// The value the web view passes when the callback fires is ignored; what the caller gets
		// is rebuilt from current state each time.
		webView.setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, value -> {
			if (!SlitteApp.isChaynsApp()) {
				// Outside the chayns app the caller gets an AccessToken wrapping the current web
				// token, or null when none is stored.
				if (LoginManager.getInstance().getWebToken() != null) {
					AccessToken tobitAccessToken = new AccessToken(LoginManager.getInstance().getWebToken());
					callback.callback(tobitAccessToken);
				} else {
					callback.callback(null);
				}
			} else {
				// Inside the chayns app the caller gets a GlobalInformation built from the web
				// view's current tab instead of a token.
				GlobalInformation globalInformation = new GlobalInformation(webView.getTab());
				callback.callback(globalInformation);
			}
		});
	}

	@Override
	public void unregisterAccessTokenChange() {
		// Clears the slot set by registerAccessTokenChange, so later token changes are no longer
		// reported to the caller.
		webView.removeCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
	}

	@Override
	public void logoutUser() {
		try {
			LogstashData logData = new LogstashData();
			if (SlitteApp.isChaynsApp() && SlitteActivity.getInstance() != null) {
				if (SlitteActivity.getInstance().getCustomBottomNavigationView() != null)
					logData.add("currentTabIndex", SlitteActivity.getInstance().getCustomBottomNavigationView().getCurrentTabIndex());
				logData.add("lastSavedSiteId", SlitteActivity.getInstance().getCurrentSiteId());
				logData.add("isChaynsSiteViewCreated", SlitteActivity.getInstance().isChaynsSiteViewCreated());
			}
			if (LoginManager.getInstance().getPersonID() != null) {
				logData.setPersonId(LoginManager.getInstance().getPersonID());
			} else {
				logData.add("PersonId", null);
			}
			Log.i(TAG, "logoutUser", logData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e, "logoutUser Log exception");
		}
		LoginManager.getInstance().logout(false);
	}

	@Override
	public void openOPMTapp(ArrayList<String> externalPaysystemIds) {
		// Posts the same fixed TAPPID select event every time, with id -2 and no extra data.
		EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
	}

	@Override
	public void authProviderLogin(final AuthProvidersLoginCall.AuthProvider authProvider, final Callback<Object> callback, final String[] permissions) {
		// Runs only when an activity exists and is a TobitLoginActivity, SlitteActivity or
		// WebActivity; otherwise the callback is never called.
		if (webView.getActivity() != null && (webView.getActivity() instanceof TobitLoginActivity || webView.getActivity() instanceof SlitteActivity || webView.getActivity() instanceof WebActivity)) {
			// Starts from the web view's Facebook permission list, or an empty list when that is
			// null.
			ArrayList<String> permissionsList = webView.getFBPermissions();
			if (permissionsList == null) {
				permissionsList = new ArrayList<>();
			}
			// Explicit permissions take precedence; the location settings' Facebook permissions
			// are added only when none are passed. For example, the web view list
			// ["public_profile"] with permissions ["email"] gives ["public_profile", "email"].
			if (permissions != null && permissions.length > 0) {
				permissionsList.addAll(Arrays.asList(permissions));
			} else {
				LocationSettings locationSettings = SettingsManager.getINSTANCE().getLocationSettings();
				if (locationSettings != null && locationSettings.getFbPermissions().size() > 0) {
					permissionsList.addAll(locationSettings.getFbPermissions());
				}
			}
			// The merged permission list is used only for Facebook in the chayns app, through a
			// silent connect; every other case goes through authProviderLogin without it.
			if (SlitteApp.isChaynsApp() && authProvider == AuthProvidersLoginCall.AuthProvider.Facebook)
				LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), permissionsList, callback);
			else
				LoginManager.getInstance().authProviderLogin(webView.getActivity(), authProvider, callback);
		}
	}

	@Override
	public void chaynsLocationBrowserLogin() {
		// Only a SlitteActivity host performs the relogin.
		if (webView.getActivity() instanceof SlitteActivity) {
			((SlitteActivity) webView.getActivity()).reloginOnChaynsLocation();
		}
	}

	@Override
	public void notifyAutoLoginResult(boolean dataUpdated) {
		// Uses the static activity instance; with no SlitteActivity or no current site the call
		// returns early.
		SlitteActivity slitteActivity = SlitteActivity.getInstance();
		String currentSiteId = slitteActivity != null ? slitteActivity.getCurrentSiteId() : null;
		if (TextUtils.isEmpty(currentSiteId)) {
			return;
		}

		// A push entry is added only when data was updated and none exists yet for the site, so
		// repeated auto logins never create duplicates. The entry is enabled and bound to the
		// current site id.
		if (dataUpdated && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(currentSiteId)) {
			MyChaynsPushContents myChaynsPushContents = new MyChaynsPushContents();
			myChaynsPushContents.setEnabled(true);
			myChaynsPushContents.setSiteId(currentSiteId);
			MyChaynsPushData myChaynsPushData = new MyChaynsPushData(myChaynsPushContents);
			MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(myChaynsPushData, null);
		}
	}

	@Override
	public void openTobitSession(String accessToken) {
		// Only a TobitLoginActivity host opens the session and then leaves the screen through
		// onBackPressedCall, in that order.
		if (webView.getActivity() instanceof TobitLoginActivity) {
			LoginManager.getInstance().openTobitSession(accessToken);
			((TobitLoginActivity) webView.getActivity()).onBackPressedCall();
		}
	}
}
