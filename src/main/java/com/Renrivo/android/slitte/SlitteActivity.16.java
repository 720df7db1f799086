package com.Renrivo.android.slitte;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.io.FileOutputStream;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {
	static final String TAG = SlitteActivity.class.getName();
	public Handler m_handler = null;
	
	// File Upload
	private ValueCallback<Uri> m_uploadMessage = null;
	private Uri m_uploadImageUri = null;
	
	private MoreBottomTabs moreBottomTabs;
	private CircleImageView profileImage;
	private RelativeLayout rlHeaderContainer;
	private View rlHeaderContainerBorder;
	private TextView tvHeader;
	private View vSnackbarContainer;
	// user mode (admin or user)
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;
	public BaseNavigationManager m_navigationManager = null;
	private boolean isScreenSmall;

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
}
