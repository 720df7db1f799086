/*
 * Hosts the main screen, whose fragments and web views are reached through m_navigationManager,
 * and turns deep-link intents and QR scan results into tapp selections or web view callbacks. The
 * Android lifecycle callbacks register the activity on the event buses and tear it down again:
 * services, the network receiver, sensors and the web views of attached fragments. Several pieces
 * of state are shared across methods: fragList is filled by onAttachFragment and drained in
 * onDestroy, and each bound flag pairs with exactly one unbindService call. The optional
 * slidingQRScannerLayout is set up once by registerSlidingQRScanner and is then shown, hidden,
 * resized or rebuilt by the other scanner methods and by onConfigurationChanged.
 */
package com.Renrivo.android.slitte;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides its navigation and web view roles, the activity is itself the SensorEventListener that
 * registerGravitySensor attaches to the gravity sensor and the accelerometer.
 */
public class SlitteActivity extends BaseFragmentActivity
		implements IClientVersionChecker,
		BaseNavigationManager.OnPageChanged,
		OnTappScrollInterface,
		BaseFragmentActivity.IActivityResult,
		NLevelAdapter.IActivityInfo,
		IChaynsWebView.AdContainerListener,
		SensorEventListener {

	static final String TAG = SlitteActivity.class.getName();
	/**
	 * Static, so it is shared by every instance; the cc and quiz intents always target this tapp
	 * id.
	 */
	public static int firstTappId;
	/**
	 * Set to true in onPause.
	 */
	public boolean m_activityPaused;
	/**
	 * Static so the request outlives the current instance; it is set only through
	 * finishOnNextDuplicateCreate.
	 */
	private static boolean shouldFinishOnNextDuplicateCreate = false;
	/**
	 * Guards the unbinding of mBleServiceConnection in onStop.
	 */
	boolean mBounded;
	private boolean mQrServiceBounded;
	/**
	 * Guards the unbinding of mServiceConnection in onStop, after which BLE advertising may be
	 * restarted.
	 */
	private boolean bleServiceBounded;
	private View mMapCover;
	private ImageView centerIcon;
	private String externalUrl;
	/**
	 * Ids of the tapps that registered the sliding scanner, with no duplicates; if the list is
	 * null, nothing is recorded.
	 */
	private ArrayList<Integer> qrScannerTapps;
	/**
	 * Once true, further registerSlidingQRScanner calls do nothing.
	 */
	private boolean isSlidingQRScannerRegistered;
	private boolean isShowSlidingQRScanner;
	public RelativeLayout rlChaynsContent;
	private RelativeLayout rlFragmentContainer;
	/**
	 * May be null, so every use in this class checks it first.
	 */
	SlidingUpPanelLayout slidingQRScannerLayout;
	//broadcast that notifies if theres an active network connection
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
	public BaseNavigationManager m_navigationManager = null;
	/**
	 * Defaults to LIGHT and follows the night-mode bits in onConfigurationChanged.
	 */
	private ColorManager.MODE locationColorMode = ColorManager.MODE.LIGHT;

	private boolean isLandscape = false;
	/**
	 * True for 500 ms after each configuration change.
	 */
	private boolean isNewConfig = false;

	private Sensor mGravitySensor;
	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	/**
	 * Weak references let fragments be collected before onDestroy, so entries may already be
	 * cleared when they are read.
	 */
	private List<WeakReference<NewURLFragment>> fragList;

	/**
	 * Set when the activity pauses in multi-window mode.
	 */
	private boolean wasMultiWindow;
	private final ServiceConnection mQrHeadServiceConnection;
	ServiceConnection mBleServiceConnection;
	private final ServiceConnection mServiceConnection;
	private boolean mShowNoSitesView;


	private void handleSelectCCIntent(Uri webIntentUri) {
		if (webIntentUri == null) return;
		try {
			String siteId = "?tappAction=cc" + "&ccUrl=" + URLEncoder.encode(webIntentUri.toString(), "UTF-8");

			// If the location view is showing, its center icon and external URL are cleared before
			// the tapp switch.
			if (m_navigationManager.isShowLocation()) {
				centerIcon.setImageDrawable(null);
				externalUrl = null;

			}
			onSelectTabEvent(new OnSelectTapEvent(firstTappId, siteId, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
		} catch (Exception e1) {
			e1.printStackTrace();
		}


	}

	/**
	 * Same as handleSelectCCIntent, but it uses the quiz action and also closes the site view when
	 * the location view is showing.
	 */
	private void handleQuizIntent(Uri webIntentUri) {
		if (webIntentUri == null) return;
		try {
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
		// The status arrives asynchronously, so the stored range may not be updated yet when
		// onStart returns.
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
			// Re-registers on the main bus after a stop; a failure is logged so the rest of the
			// restart still runs.
			EventBus.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "onRestart", new LogData().add("ex_message", e.getMessage()));
		}


		m_navigationManager.onRestart();

		// Renews the web token only if the splash screen did not already fetch data; both flags
		// are then reset, so this runs once per return to the foreground.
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




		// Re-applies the no-sites view when pausing, if it was active.
		if (mShowNoSitesView) {
			setShowNoSitesView(true, false);
		}

		// Multi-window mode exists only from API N; a paused activity can stay visible there, so
		// the soft keyboard is hidden explicitly.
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
			// Leaves the notification bus on every pause; failures are only printed.
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_activityPaused = true;
		// Marks that the app came from the background, as onStop does as well.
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

		// Only the two known fragment types recalculate their layout; any other fragment is left
		// as is.
		Fragment fragment = m_navigationManager.getCurrentFragment();
		if (fragment instanceof NewURLFragment) {
			((NewURLFragment) fragment).recalculateView();
		} else if (fragment instanceof BaseListFragment) {
			((BaseListFragment) fragment).recalculateView();
		}




		if (SlitteApp.isChaynsApp()) {
			// Masks out the night bits; an undefined night mode matches neither case, and the
			// color mode is kept.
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

		// Passes the new screen height in dp.
		handleScreenSizeChanged(false, newConfig.screenHeightDp);


		isNewConfig = true;
		// Runs on the current thread's looper. Each change posts its own reset, so changes at 0 ms
		// and 300 ms clear the flag at 500 ms, only 200 ms after the second change.
		new Handler().postDelayed(() -> {
			isNewConfig = false;
		}, 500);


		// When the panel is expanded, the camera is restarted with the last code type and made
		// opaque; otherwise the camera is stopped and the dialog made fully transparent.
		if (slidingQRScannerLayout != null) {
			if (slidingQRScannerLayout.getQrScannerDialog() != null) {

				setDragView();
				slidingQRScannerLayout.getQrScannerDialog().configureDialogStyle();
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
		// Rebuilds the bottom navigation for the new configuration and closes the extra-tabs view.
		if (SlitteApp.isChaynsApp()) {
			setBottomNavigationItemsV2();
			hideMoreTabsView();
		}


	}

	private void onWentToBackground() {
		Log.v(TAG, "onWentToBackground");
		m_navigationManager.onBackground();
		// Runs on the thread pool, so it does not wait behind other AsyncTasks.
		new WentToBackgroundTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
		// Background handling runs before the navigation manager's own stop.
		onWentToBackground();

		m_navigationManager.onStop();
		ShortcutBuilder.createAppFlag();
		new StopAppTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		SlitteApp.setAppFromBackground(true);
		// Each connection is unbound only while its flag is set, and the flag is cleared, because
		// unbinding a connection that is not registered throws IllegalArgumentException.
		if (mBounded) {
			unbindService(mBleServiceConnection);
			mBounded = false;
		}
		if (bleServiceBounded) {
			unbindService(mServiceConnection);
			bleServiceBounded = false;
			// After the service connection is released, BLE advertising is started again if the
			// preference allows it (default true) and it is not already running.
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
			// Only NewURLFragment instances are tracked, weakly, for web view cleanup in
			// onDestroy.
			fragList.add(new WeakReference((NewURLFragment) fragment));
		}
	}

	/**
	 * Blanks the page and stops loading, drops pending handler messages, then pauses and empties
	 * the view. It is detached from its parent before destroy(), since a WebView must leave the
	 * view hierarchy before it is destroyed. pauseTimers() affects every WebView in the process.
	 */
	private void clearWebView(WebView webView) {
		if (webView == null) {
			return;
		}


		webView.loadUrl("about:blank");
		webView.stopLoading();
		if (webView.getHandler() != null) {
			webView.getHandler().removeCallbacksAndMessages(null);

		}
		webView.onPause();
		webView.destroyDrawingCache();
		webView.removeAllViews();
		webView.pauseTimers();

		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}


		// Drops the clients and the tag so that no callbacks reach them after destroy.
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


		// Disconnects the shared API client before super.onDestroy.
		SlitteApp.getGoogleApiClient().disconnect();

		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);


		// Wrapped so that a failure in the superclass does not skip the cleanup below.
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}





		try {
			// Cleared references are skipped. Any exception here also skips the navigation
			// manager's destroy and fragment clearing.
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
			// The stop event is posted before unregistering, and both steps share one catch.
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "onDestroy", new LogData().add("ex_message", e.getMessage()));
		}
		// Stops a playing stream through the service's STOP_STREAM action rather than a binding.
		if (SlitteApp.isPlayStream()) {
			Intent intent = new Intent(this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			startService(intent);
		}
		LoginManager.getInstance().stopTracking();


		// Stops the autostart BLE server service only if it is running.
		if (isMyServiceRunning(AutostartBleServerService.class)) {
			//Bluetooth Server Service was running
			Intent i = new Intent(SlitteApp.getAppContext(), AutostartBleServerService.class);
			SlitteApp.getAppContext().stopService(i);
		}

		if (mQrServiceBounded) {
			unbindService(mQrHeadServiceConnection);
			mQrServiceBounded = false;
		}

		// Sensors are unregistered only when SlitteApp.isChaynsApp() holds.
		if (SlitteApp.isChaynsApp()) {
			unregisterGravitySensor();
		}

		// rotationObserver is unregistered only when it is set.
		if (rotationObserver != null)
			getContentResolver().unregisterContentObserver(rotationObserver);
	}

	/**
	 * Passes a QR scan result to the location web view or to the navigation manager.
	 *
	 * @param qrCodeScanResult
	 */
	public void sendQRScannerResult(final Intent qrCodeScanResult) {



		// Closes the sliding scanner and resets the gyro values before the result is delivered.
		if (slidingQRScannerLayout != null) {
			closeSlidingQRScanner();
			setCurrentGyroY(9.0f, 9.0f);
		}

		Runnable action = () -> {
			// The result goes to the location web view only when the location fragment exists, is
			// showing, and its web view registered the QR_CODE_ADVANCED callback. Otherwise it
			// goes to the navigation manager as an activity result.
			if (m_navigationManager.isChaynsLocationFragmentCreated() && m_navigationManager.isShowLocation() && m_navigationManager.getChaynsLocationFragment() != null) {
				ChaynsLocationFragment locationFragment = m_navigationManager.getChaynsLocationFragment();
				ChaynsLocationWebView locationWebView = null;
				if (locationFragment != null) {
					locationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
				}
				if (locationWebView != null && locationWebView.getChaynsWebView() != null && locationWebView.getChaynsWebView().hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {

					// A result that has the code extra sends the code string plus the optional geo
					// location; any other result, including null, sends nulls.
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
		// Delivery runs through runOnUI, so this method can be called from any thread.
		runOnUI(action);


	}

	public Sensor getGravitySensor() {
		return mGravitySensor;
	}

	public void registerGravitySensor() {
		// Nothing is registered unless both the manager and the gravity sensor exist; the
		// accelerometer is registered alongside at the same normal rate.
		if (mSensorManager != null && mGravitySensor != null) {
			mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregisterGravitySensor() {
		try{
			if (mSensorManager != null) {
				// Removes this listener from every sensor at once; errors are only printed.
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
		// Runs once, and only when the layout exists: it passes the settings to the dialog, then
		// shows or hides the panel according to the app flag.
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


			// Records the tapp that was current at registration.
			int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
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

		// Posted to the UI thread so it is safe to call from any thread; the bottom margin leaves
		// room for the collapsed panel.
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
		// Both margins read the same dimension. Offsets below 0.95, or a disabled scanner, set
		// both margins to 0: an offset of 0.5 gives 0, while 0.97 gives the dimension.
		RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
		int newBottomMarginExpanded = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
		int newBottomMarginCollapsed = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
		RelativeLayout.LayoutParams chaynsContentLayoutParams = null;
		if (rlChaynsContent != null) {
			chaynsContentLayoutParams = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
		}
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
		// The container is always updated; the content layout only when it exists.
		rlFragmentContainer.setLayoutParams(fragmentContainerLayoutParams);


		if (rlChaynsContent != null && chaynsContentLayoutParams != null) {
			rlChaynsContent.setLayoutParams(chaynsContentLayoutParams);
		}


	}


	/**
	 * Hide the sliding QR Scanner at the bottom of the screen
	 */
	public void hideSlidingQRScanner() {

		runOnUiThread(() -> {
			// Clears the bottom margin set by showSlidingQRScanner, hides the panel, and hides the
			// map cover if there is one.
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
			layout.bottomMargin = 0;
			rlFragmentContainer.setLayoutParams(layout);
			slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);


			if (mMapCover != null)
				mMapCover.setVisibility(View.GONE);


		});

	}


}
