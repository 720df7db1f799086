/*
 * An activity that routes the results of activities it started to the web views held by its
 * navigation manager, drives a sliding QR scanner panel and binds two Bluetooth LE server
 * services. Each result passes through onActivityResult, which picks a target by request code: the
 * location web view when it is shown, otherwise the current NewURLFragment, and for some codes the
 * login or payment helpers. The scanner panel can open from an explicit call or from a tilt
 * gesture fed to openSlidingQRScannerGyro. Both paths share the two "shown" flags and the gyro
 * baseline. The BLE services report back through ServiceConnection callbacks that set the bound
 * flags read by the BLE methods.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.qrscanner.QRScannerSlidingDialog;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout.PanelState;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.renrivo.android.utilities.ble.ride.ExternalRideManager;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener

    {

    /**
     * Baseline tilt X, set by setCurrentGyroY and after a gyro-triggered opening; a new reading
     * whose X differs from it by more than 2 is ignored.
     */
    private float currentGyroX;

    /**
     * Baseline tilt Y; the gyro gesture needs this at 4 or below and the new reading at 8 or
     * above.
     */
    private float currentGyroY;

    /**
     * Instance from mServiceConnection, paired with bleServiceBounded; the Wi-Fi methods at the
     * end run only when both are set.
     */
    private BleServerService mBluetoothLeService;
    /**
     * Instance from mBleServiceConnection, paired with mBounded.
     */
    AutostartBleServerService bleServerService;
    
    /**
     * Single-URI file chooser callback. onActivityResult answers it on request code 4, and with
     * null on any other code, then clears it so it is answered at most once.
     */
    private ValueCallback<Uri> m_uploadMessage = null;
    /**
     * Multi-URI file chooser callback, answered and cleared by handleSelectFileActivityResult for
     * request code 16.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Fallback result when a chooser result carries no data string; cleared once used.
     */
    private String mCameraPhotoPath;
    private Uri m_uploadImageUri = null;
    public BaseNavigationManager m_navigationManager = null;
    boolean mBounded;
    
    /**
     * When true, openSlidingQRScanner waits 500 ms before expanding the panel.
     */
    private boolean isKeyboardOpen;

	private View mMapCover;

	/**
	 * Pending web geolocation request and its origin, answered when request code 5 returns.
	 */
	private GeolocationPermissions.Callback geoLocationCallback;
	private String geoLocationString;
	/**
	 * Set when the panel is opened explicitly. This flag and the gyro flag each block a
	 * gyro-triggered opening.
	 */
	private boolean isShowSlidingQRScanner;
	private boolean isShowSlidingQRScannerGyro;

	private boolean openScannerWithShortcut;

	/**
	 * Passed to scanBLE when mBleServiceConnection connects; startBleServer stores it.
	 */
	public Callback<Integer> scanBleCallback;

	SlidingUpPanelLayout slidingQRScannerLayout;

	static final String TAG = SlitteActivity.class.getName();

	private boolean mQrServiceBounded;

	private boolean bleServiceBounded;
	/**
	 * Only startBleServer binds with this connection. On connect it casts the binder to
	 * AutostartBleServerService.LocalBinder and starts a BLE scan when a callback is stored.
	 */
	ServiceConnection mBleServiceConnection = new ServiceConnection( ) {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AutostartBleServerService.LocalBinder binder = (AutostartBleServerService.LocalBinder) service;
			bleServerService = binder.getService();
			mBounded = true;
			if (scanBleCallback != null) {
				bleServerService.scanBLE(false, scanBleCallback);
			}
			
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
			bleServerService = null;

		}
	};
	/**
	 * Bound from bleServer. On connect it sends the connected devices to the app-wide callback
	 * from SlitteApp.getBleCallback, not to the callback passed to bleServer.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

				BleServerService.LocalBinder binder = (BleServerService.LocalBinder) iBinder;
				mBluetoothLeService = binder.getService();
				mBluetoothLeService.sendConnectedDevices(SlitteApp.getBleCallback());
				bleServiceBounded = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			bleServiceBounded = false;
		}
	};
	
	/**
	 * With no map cover, only the flag changes; otherwise the cover is visible exactly while the
	 * scanner is flagged shown.
	 */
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
	
	/**
	 * Example: baseline X=0.5, Y=3 and reading X=1.9, Y=9. The X change is 1.4, which is within 2,
	 * and Y rises from 3 or less to 8 or more, so a collapsed panel opens. Later readings do not
	 * reopen it until the gyro flag is cleared.
	 */
	public void openSlidingQRScannerGyro(float gyroX, float gyroY)
	{
		if(WebDialog.getInstance().isWebDialogIsShown()){
			return;
		}
		if (Math.abs(gyroX - currentGyroX) > 2) {
			return;
		}
		if (!isShowSlidingQRScannerGyro && !isShowSlidingQRScanner) {
			if (currentGyroY <= 4F && gyroY >= 8F) {
				if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
					if (slidingQRScannerLayout.getPanelState() == PanelState.COLLAPSED) {
						// In the foreground the camera starts with true. In the background it
						// starts with false, on the UI thread, and only when mQrServiceBounded is
						// set.
						if (SlitteApp.isActivityInForeground()) {
							slidingQRScannerLayout.startQRCameraGyro(true);
						} else {
							if (mQrServiceBounded) {
								openHiddenQrScanner();
							}
						}
						// The baseline moves to this reading whenever the panel was collapsed,
						// even if the background branch started nothing.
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

	/**
	 * After a 1000 ms delay, removes the QR_CODE_ADVANCED callback from the location web view if
	 * that fragment is current, then lets the navigation manager clear its own. new Handler()
	 * binds to the calling thread's looper, so the caller needs one.
	 */
	public void clearQRScannerCallback() {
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
	
	/**
	 * The flag, code type and expansion are applied inside the delayed runnable, so
	 * isShowSlidingQRScanner stays false for the 500 ms wait when the keyboard is open. The field
	 * is set directly, so mMapCover is not touched.
	 */
	public void openSlidingQRScanner(final QRScanCall.CodeType type1)
	{
		runOnUI(() -> {
			if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
				int delay = 0;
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

	/**
	 * Collapses the panel 200 ms later on the UI thread; does nothing when no layout exists.
	 */
	public void closeSlidingQRScanner() {
		if (slidingQRScannerLayout == null) {
			return;
		}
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
	
	/**
	 * With the gyro flag set, an expanded panel is collapsed and the flag cleared. A panel in any
	 * other state returns early with the flag still set. With no layout or dialog, nothing
	 * changes.
	 */
	public void closeSlidingQRScannerGyro() {
		if (slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null) {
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
	 * Sets both baselines; the arguments come X first, then Y.
	 */
	public void setCurrentGyroY(float currentGyroX, float currentGyroY) {
		this.currentGyroY = currentGyroY;
		this.currentGyroX = currentGyroX;
	}

	/**
	 * A null account returns silently, and a null ID token sends no login. On ApiException, login
	 * is still called with a null token, the error message and a Canceled or Error state, so
	 * LoginManager receives the failed outcome.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			if(account == null){
				return;
			}

            String token = account.getIdToken();
            if(token != null) {
                AuthLoginResponse googleLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, token);
				googleLoginResponse.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());
                LoginManager.getInstance().login(googleLoginResponse);
            }
        } catch (ApiException e) {
            AuthLoginResponse googleLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, null);
            googleLoginResponse.setError(e.getMessage());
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

		// The close result goes to the location web view when it exists and is shown, otherwise to
		// the current NewURLFragment's web view, if any.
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
			// Request code 255 is forwarded to ExternalRideManager only when
			// SlitteApp.isChaynsApp() is true.
			if(requestCode == 255)
			{
				ExternalRideManager.get(SlitteActivity.this).onResultCode(resultCode);
			}
		}

		// Code 4 excludes the else branch below, so its result never reaches the other handlers.
		if (requestCode == 4) {
			if (null == m_uploadMessage)
				return;
			// With no intent, the stored upload image URI is used; any result other than RESULT_OK
			// sends null.
			Uri result = (intent == null) ? m_uploadImageUri : intent.getData();
			if (resultCode != RESULT_OK)
				result = null;

			m_uploadMessage.onReceiveValue(result);
			m_uploadMessage = null;
		} else {
			// For any other code, a pending single-URI chooser callback is answered with null and
			// cleared.
			if (m_uploadMessage != null) {
				m_uploadMessage.onReceiveValue(null);
				m_uploadMessage = null;
			}

			// Beacon handling restarts only if Bluetooth is on when the result arrives.
			if (requestCode == 15 && SlitteApp.isBluetoothOn()) {
				BeaconHandler.getInstance().start(this);
			}
			if (requestCode == 16) {
				EventBus.getInstance().post(new OnBluetoothEnabledCallback());
			}
			if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
				if (m_navigationManager.getChaynsLocationFragment() != null) {
					chaynsLocationWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
				}
				// With the location web view shown, the page gets the QR text and an optional
				// geolocation. Missing extras send null, null, so the page's pending call still
				// gets a reply. Otherwise the raw intent goes to the navigation manager.
				if (chaynsLocationWebView != null && m_navigationManager.isShowLocation()) {
					RequestGeoLocationCall.GeoLocation resultQrGeoLocation = null;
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
			if (requestCode == 684) {
				// Only RESULT_OK with an intent reads the recognizer results. Every other case
				// fires the same callback with a null list.
				Fragment curFrag = m_navigationManager.getCurrentFragment();
				ArrayList<String> result = null;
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




			// Runs only when PaymentManager reports it is available; the raw intent is passed to
			// the SUMUP_PAYMENT callback of the current NewURLFragment.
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

			// Chooses the same target as the internal-URL close: the location web view when it is
			// shown, otherwise the current NewURLFragment.
			if (requestCode == 31245) {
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

				if (callsProcessor != null && callsProcessor.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {

					// RESULT_OK passes the PaymentData read from the intent; canceled and
					// RESULT_ERROR pass null. Any other result code calls nothing.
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
					// With the permission held, the origin is allowed and retained, but only while
					// the location web view exists; otherwise no answer is given here.
					geoLocationCallback.invoke(geoLocationString, true, true);
				}
			}

			if (requestCode == TobitLoginActivity.GOOGLE_RESULTCODE) {
                // getSignedInAccountFromIntent returns a completed Task, so handleSignInResult
                // reads it at once.
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent));
			}

			// This fresh client is used only to read the request code; the result goes to
			// LoginManager's own client.
			TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
			if (twitterAuthClient.getRequestCode() == requestCode) {
				LoginManager.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, intent);
			}
			// Runs for every code except 4; the method itself acts only on request code 16.
			handleSelectFileActivityResult(requestCode, resultCode, intent);

			if (requestCode == 2084) {
				// initializeQrHeadView is called only when code 2084 returns RESULT_OK.
				if (resultCode == Activity.RESULT_OK) {
					initializeQrHeadView();
				}
			}
		}
    }

	public void handleSelectFileActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 16) {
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
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
						mCameraPhotoPath = null;
					}
				}
			}

			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		}
	}

	public Callback<Object> bleServerCallback;
	/**
	 * Enabling with the service running and an instance held sends the connected devices to this
	 * callback at once. Running without an instance does nothing. Not running and not bound binds,
	 * and the connection reports to the app-wide callback. Disabling unbinds when bound and always
	 * reports STOPPED to a non-null callback.
	 */
	public void bleServer(boolean enable, final Callback<Object> callback){
		final Intent mServiceIntent = new Intent(this, BleServerService.class);
		int mBindFlag = Context.BIND_AUTO_CREATE;
		this.bleServerCallback = callback;

		if(enable){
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
			if(bleServiceBounded){
				mBluetoothLeService = null;
				bleServiceBounded = false;
				unbindService(mServiceConnection);
			}
			if(callback != null){
				BleServerResponse closeBleServerResponse = new BleServerResponse();
				closeBleServerResponse.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
				callback.callback(closeBleServerResponse);
			}
		}
	}

	/**
	 * Enabling stores the setup key. If the service already runs, the activity unbinds and rebinds
	 * 3000 ms later, so a fresh onServiceConnected starts scanBLE with the new scanBleCallback.
	 * Disabling unbinds when bound, otherwise reports STOPPED to the callback.
	 */
	public void startBleServer(boolean enable, String setupKey, Callback<Integer> callback) {
		final Intent bleServerServiceIntent = new Intent(this, AutostartBleServerService.class);
		int mBindFlag = Context.BIND_AUTO_CREATE;

		if (enable) {
			SlitteApp.getSetupKey();
			SlitteApp.setSetupKey(setupKey);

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
					if (callback != null) {
						callback.callback(Ble.BleStatus.STOPPED.getValue());
					}
				}
		}
			// Assigned after bindService; connection callbacks arrive later on the main thread, so
			// onServiceConnected sees this value.
			scanBleCallback = callback;
	}

	public void bleWifiScan(final String id, final Callback<Object> callback) {
		// When the service is not bound, the request is dropped and the callback is never invoked.
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.startWifiScan(id, callback);
		}
	}

	public void bleConnectWifi(String ssid, String password, int networkType, String ip, String gateway, String dns, Callback<Object> callback) {
		// Same guard as bleWifiScan; the Wi-Fi settings are forwarded unchanged to the bound
		// service.
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.bleConnectWifi(ssid, password, networkType, ip, gateway, dns, callback);
		}
	}
}
