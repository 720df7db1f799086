/*
 * Builds and runs the app's settings screen as a list of custom checkbox rows grouped into
 * categories, with rows included according to app type, API level, permissions and stored flags.
 * The hierarchy is rebuilt from stored values in onCreateView and again on every onResume, so
 * changes made elsewhere show up when the user returns. Most rows either write their own
 * preference keys inside change listeners or open another screen (web views, push settings, an
 * advanced fragment, system settings). The QR code login lifetime row is synced with a remote
 * user-settings endpoint over OkHttp: it is fetched once in onCreate and written back when the
 * user picks an option. A tap counter on the version row, reset by a delayed task on the main
 * looper, reveals a diagnostic dialog.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.OpenSourceInfoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialog;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Settings fragment that recreates its whole PreferenceScreen instead of relying on persisted keys
 * alone, because many rows store their state under keys that differ from, or are inverted relative
 * to, what the checkbox shows.
 */
public class SlittePreferenceFragment extends PreferenceFragment {
	private static final String					TAG = SlittePreferenceFragment.class.getName();
	/**
	 * Taps on the version row; reaching 3 before a ResetClickCount runs opens the diagnostic
	 * dialog. Read and written only on the main thread.
	 */
	private int 								m_iBuildVersionClickCount = 0;
	/**
	 * Pending reset for the tap counter, kept so that each new tap can cancel it and restart the 3
	 * second window.
	 */
	private ResetClickCount 					m_resetTask = null;
	/**
	 * Main-looper handler created in onCreate; it runs ResetClickCount on the same thread as the
	 * click listeners.
	 */
	private Handler 							m_handler = null;
	/**
	 * Receives onActivityResult results for any Facebook SDK flow started from this screen;
	 * exposed through getCallbackManager.
	 */
	private CallbackManager m_callbackManager = null;
	/**
	 * Set in onCreateView and used for the permission checks, the clipboard and
	 * openDeviceSettings, so those must not run before the view has been created.
	 */
	private Activity							m_activity = null;
	/**
	 * Read once when the fragment instance is constructed, using a stored override if one exists;
	 * both the fetch and the update of the QR option target this URL.
	 */
	private String 								m_userSettingUrl = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_USER_SETTINGS_URL", "https://auth.service.example/v2/usersettings");
	/**
	 * Stored QR option, an int from 1 to 4 (default 4) that getQRCodeText and updateQROption map
	 * to a label and a lifetime.
	 */
	String 										PREFERENCES_QR_CODE_SETTING = "PREFERENCES_QR_CODE_SETTING";
	/**
	 * Kept after each rebuild so that updateQRCodeText can relabel the current row once the server
	 * has accepted a new choice.
	 */
	CustomCheckBoxPreference prefQRCode=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the callback manager and handler before any view exists, then starts the
		// asynchronous QR option fetch so it can complete while the screen is being built.
		super.onCreate(savedInstanceState);
		m_callbackManager = CallbackManager.Factory.create();
		// Bound to the main looper, so the reset task posted from click listeners runs on the UI
		// thread and needs no locking on the counter.
		m_handler = new Handler(getActivity().getMainLooper());
		getQRCodeOption();

	}

	public CallbackManager getCallbackManager() {
		return m_callbackManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses a custom layout containing the standard list id and a progress bar, rather than the
		// default preference layout.
		View rootView = inflater.inflate(R.layout.activity_preference_pg,
				container, false);
		ProgressBar pbWait = (ProgressBar) rootView
				.findViewById(R.id.pbSlitteActivity);
		// Tints the indeterminate spinner with the color manager's wait-cursor color; SRC_ATOP
		// keeps the drawable's shape and replaces its color.
		pbWait.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);
		// Cached here rather than in onCreate; openDeviceSettings checks it for null and returns
		// without doing anything if it is unset.
		m_activity = getActivity();
		// Below Android M the list is pushed down by status bar height plus action bar height so
		// its first row is not hidden. Example: 24 px status bar plus a 56 dp action bar at
		// density 2 gives 24 + 112 = 136 px top padding.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			TypedValue tv = new TypedValue();
			int nTopPadding = SlitteApp.getStatusBarHeight();
			// If the theme has no actionBarSize attribute, only the status bar height is used.
			if (m_activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				nTopPadding += TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}
			ListView list = (ListView) rootView.findViewById(android.R.id.list);
			if (list != null) {
				list.setPadding(0, nTopPadding, 0, 0);
			}
		}
		// The first build; onResume builds it again, so on first display the hierarchy is created
		// twice.
		setPreferenceScreen(createPreferenceHierarchy());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is null when onCreateView returned no view, so the divider removal is skipped.
		View rootView = this.getView();
		if(rootView == null) {
			return;
		}
		ListView prefListView = (ListView) rootView.findViewById(android.R.id.list);
		// Removes the list dividers; the custom rows and categories draw their own separation.
		prefListView.setDivider(null);
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();

		// Removes this fragment from both Otto buses so that no events reach it while paused; the
		// broad catch absorbs the exception thrown when it was never registered.
		try {
			EventBus.getInstance().unregister(this);
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// SlittePreferenceActivity.onResume forwards a second onResume on a return, when the
		// fragment is already registered.
		try {
			EventBus.getInstance().register(this);
			EventBus.getNotificationInstance().register(this);
		} catch (IllegalArgumentException e) {
			Log.v(TAG, "already registered");
		}
		// Rebuilding on each resume picks up changes to permissions, overlay access, Bluetooth
		// state and stored flags made in other screens.
		setPreferenceScreen(createPreferenceHierarchy()); // Create Preferences menu with data
	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		// Closes any open web dialog (such as the QR option picker) so that it does not outlive
		// this fragment.
		if (WebDialog.getInstance().getWebViewDialog() != null) {
			WebDialog.getInstance().dismissWebViewDialog(null, false);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult", new LogData()
				.add("requestCode", requestCode)
				.add("resultCode", resultCode));
		// Every result is forwarded to the Facebook callback manager without checking the request
		// code.
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns a fresh root screen on each call; the listeners capture the rows and contexts of
	 * this build only, so a previous build's rows stop being updated once it is replaced.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() {
		Log.v(TAG, "createPreferenceHierarchy");

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        // Selects the constructor flags for the first category; which flag does what lives in
        // CustomPreferenceCategory.
        boolean freeApp = SlitteApp.isChaynsApp();

		// Inline preferences
		CustomPreferenceCategory syncCategory = null;
		if(freeApp){
			syncCategory = new CustomPreferenceCategory(
				getActivity(), true, false, true);
		}else{
			syncCategory = new CustomPreferenceCategory(
				getActivity(), true, true, false);
		}

		syncCategory.setTitle(getString(R.string.STR_SETTINGS_GENERAL_CAT));

		root.addPreference(syncCategory);

		{
			// Navigation row: the click opens the push preference screen with a slide animation
			// and returns true to mark the click as handled.
			CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
					getActivity(), true);
			checkBoxPref.setTitle(R.string.STR_SETTINGS_notification);
			checkBoxPref.setSummary(R.string.STR_SETTINGS_notification_summary);
			checkBoxPref.setOnPreferenceClickListener(preference -> {
				startActivity(new Intent(getActivity(), NewPushPreferenceActivity.class));
				getActivity().overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				return true;
			});
			syncCategory.addPreference(checkBoxPref);
		}

		// Captured by the version-row listener to add the user ID to the diagnostic text.
		LoginManager _loginManager = LoginManager.getInstance();

		SettingsManager _settingsManager = SettingsManager.getINSTANCE();

		Context _appContext = SlitteApp.getAppContext();
		Resources _appResources =_appContext.getResources();

		// The flag is stored inverted: the checkbox shows the negation of
		// PREF_SAVE_LAST_SITE_POSITION_1, and the listener writes the negation back. Example:
		// stored false means the box starts checked; unchecking it stores true.
		if (SlitteApp.isChaynsApp()) {
			boolean bCheckbox = Preferences.getPreference(_appContext,
					"PREF_SAVE_LAST_SITE_POSITION_1",
					Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION);
			CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
					getActivity());
			checkBoxPref
					.setTitle(_appContext.getString(R.string.pref_save_last_site_position_title));
			checkBoxPref.setSummary(_appContext
					.getString(R.string.pref_save_last_site_position_summary));
			checkBoxPref.setDefaultValue(!bCheckbox);
			checkBoxPref
					.setOnPreferenceChangeListener((preference, objValue) -> {
						// A Boolean value is written inverted and the change is accepted. Any
						// other value type is accepted or rejected according to the currently
						// stored flag.
						if (objValue instanceof Boolean) {
							boolean bChecked = (Boolean) objValue;
							Preferences.setPreference(_appContext,
									"PREF_SAVE_LAST_SITE_POSITION_1",
									!bChecked);
							return true;
						}
						return Preferences.getPreference(
								_appContext,
								"PREF_SAVE_LAST_SITE_POSITION_1",
								Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION);
					});
			syncCategory.addPreference(checkBoxPref);
		}

		// The row appears only when PREF_TICKER_IMAGE_ANIMATION_ENABLED is set.
		if (Preferences.getPreference(_appContext,
				"PREF_TICKER_IMAGE_ANIMATION_ENABLED", false)) {
			// Seeds the bound key with true the first time, so the checkbox starts checked without
			// relying on a default value.
			if (!Preferences.exists(_appContext,
					"PREF_TICKER_IMAGE_ANIMATION")) {
				Preferences.setPreference(_appContext,
						"PREF_TICKER_IMAGE_ANIMATION", true);
			}
			CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
					getActivity());
			checkBoxPref.setTitle(_appContext
					.getString(R.string.ticker_image_animation));
			checkBoxPref.setSummary(_appContext
					.getString(R.string.ticker_image_animation_summary));
			// Bound by key, so the preference framework persists the toggle itself; nothing else
			// is written here.
			checkBoxPref.setKey("PREF_TICKER_IMAGE_ANIMATION");
			syncCategory.addPreference(checkBoxPref);
		}

		/** entfernen der optio wenn kein app start audio vorhanden ist. */
		if (_appResources.getIdentifier("appstart", "raw",
				_appContext.getPackageName()) != 0) {
			// Only added when a raw resource named appstart exists, since getIdentifier returns 0
			// when none is found. Default true means the sound plays until the user turns it off.
			CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
					getActivity());
			checkBoxPref.setTitle(_appContext
					.getString(R.string.app_start_audio_enabled));
			checkBoxPref.setKey("PREF_APP_START_SOUND_ENABLED");
			checkBoxPref.setDefaultValue(true);
			syncCategory.addPreference(checkBoxPref);
		}

		// Systemcolors
		{
			final CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(getActivity());
			checkBoxPref.setTitle(getString(R.string.pref_system_theme_title));
			checkBoxPref.setSummary(getString(R.string.pref_system_theme_summary));
			// Reads PREF_ENABLE_SYSTEMCOLORMODE (default true) directly; the row has no key, so
			// the listener does all the persisting.
			checkBoxPref.setChecked(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", true));
			// Stores the new value, recolors the main activity's toolbar when it exists, asks the
			// settings activity to switch color mode, then sets the checkbox by hand. Returning
			// false stops the framework from applying or persisting the change a second time.
			checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					boolean bChecked = (Boolean)o;
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", bChecked);
					if (SlitteActivity.getInstance() != null) {
						SlitteActivity.getInstance().setToolbarBackgroundColor(false, true, null);
					}
					if (getActivity() instanceof SlittePreferenceActivity) {
						((SlittePreferenceActivity) getActivity()).updateColorMode();
					}
					checkBoxPref.setChecked(bChecked);
					return false;
				}
			});
			// Shown only when isChaynsApp() is true and on API 28 or later; otherwise the row is
			// built but not added.
			if (SlitteApp.isChaynsApp() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				syncCategory.addPreference(checkBoxPref);
			}
		}

		// Declared outside the block because the bubble scan block reads its checked state when
		// syncing PREF_ENABLE_BUBBLE_GYRO_SCANN.
		final CustomCheckBoxPreference autoScanPref = new CustomCheckBoxPreference(getActivity());

		//Auto Scan
		{
			final CustomCheckBoxPreference checkBoxPref = autoScanPref;
			checkBoxPref.setTitle(getString(R.string.pref_auto_scan_title));
			String sSummary = getString(R.string.pref_auto_scan_summary);

			// Without camera permission, the checkbox part is disabled and the summary gains a
			// hint. A tap then opens the app's system settings page instead of changing anything.
			int checkCameraPermission = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.CAMERA);
			final boolean isCameraPermissionGranted = checkCameraPermission == PackageManager.PERMISSION_GRANTED;
			if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
				sSummary += " ";
				sSummary += getString(R.string.pref_auto_scan_summary2);
				checkBoxPref.setCheckBoxEnabled(false);
			}
			checkBoxPref.setSummary(sSummary);

			// Default true: auto scan is on until the user has turned it off.
			checkBoxPref.setChecked(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true));
			checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					// The permission result is captured at build time, so granting it in system
					// settings only takes effect after the onResume rebuild.
					if (!isCameraPermissionGranted) {
						openDeviceSettings();
					} else {
						boolean bChecked = (Boolean) o;
						checkBoxPref.setChecked(bChecked);
						// Auto scan and bubble gyro scan are written together with the same value,
						// and the gravity sensor listener in the main activity is registered or
						// removed to match.
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", bChecked);
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", bChecked);
						if (bChecked) {
							SlitteActivity.getInstance().registerGravitySensor();
						} else {
							SlitteActivity.getInstance().unregisterGravitySensor();
						}
					}

					// Returns false because the checkbox and its keys were already updated
					// manually above.
					return false;
				}
			});


			if (SlitteApp.isChaynsApp()) {

				// Devices without a gravity sensor still see the row, but disabled.
				if (SlitteActivity.getInstance().getGravitySensor() == null) {
					//Kein Gravitysenosr vorhanden
					checkBoxPref.setEnabled(false);
				}

				syncCategory.addPreference(checkBoxPref);
			}
		}

		//Bubble Scan
		{
			// The bubble row shows whether the main activity currently has its QR service bound,
			// not a stored flag, so it reflects the live service state.
			final CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(getActivity());
			checkBoxPref.setTitle(getString(R.string.pref_bubble_scan_title));
			String sSummary = getString(R.string.pref_bubble_scan_summary);

			int checkCameraPermission = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.CAMERA);
			final boolean isCameraPermissionGranted = checkCameraPermission == PackageManager.PERMISSION_GRANTED;
			// Camera permission is checked first; on API 23 and later the overlay permission is
			// checked next, and a missing one also disables the checkbox and adds its own hint.
			if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
				sSummary += " ";
				sSummary += getString(R.string.pref_auto_scan_summary2);
				checkBoxPref.setCheckBoxEnabled(false);

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(getActivity())) {
                    sSummary += " ";
                    sSummary += getString(R.string.pref_bubble_qr_summary2);
					checkBoxPref.setCheckBoxEnabled(false);
				}
			}
			checkBoxPref.setSummary(sSummary);

			// False when the main activity has no instance, so the bubble shows as off.
			boolean mQrServiceRunning = (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().ismQrServiceBounded());
			checkBoxPref.setChecked(mQrServiceRunning);
			checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					if (!isCameraPermissionGranted) {
						openDeviceSettings();
					} else {
						boolean bChecked = (Boolean) o;

						// The checkbox is ticked only if overlays are allowed. Either way the
						// stored flag is written and the head view is initialized; when overlays
						// are allowed, the settings activity finishes first.
						if (Settings.canDrawOverlays(getActivity())) {
							checkBoxPref.setChecked(bChecked);
						}

						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_SCANN", bChecked);

						if (bChecked) {

							if (Settings.canDrawOverlays(getActivity())) {
								getActivity().finish();
							}

							SlitteActivity.getInstance().initializeQrHeadView();
						} else {
							// Unchecking stops the bubble service in the main activity.
							SlitteActivity.getInstance().stopQrHeadService();
						}
					}

					// Returns false because the checkbox state is managed manually above.
					return false;

				}
			});


			if (SlitteApp.isChaynsApp()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					// Bubble gyro scan follows the auto scan option only while the bubble is active
					if (!checkBoxPref.isChecked()) {
						// Runs on every build: bubble off forces gyro scan off; bubble on copies
						// the auto scan checkbox. Example: bubble on with auto scan off stores
						// false.
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", false);
					}
					else{
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", autoScanPref.isChecked());
					}

					syncCategory.addPreference(checkBoxPref);
				}
			}
		}

		if (SlitteApp.isChaynsApp()) {

			// Row with a trailing text label showing the stored QR option; default 4 when nothing
			// is stored. The label is read at build time, so a value fetched later by
			// getQRCodeOption shows on the next rebuild.
			prefQRCode = new CustomCheckBoxPreference(
					true,
					getActivity(),
					getQRCodeText(Preferences.getPreference(SlitteApp
									.getAppContext(), PREFERENCES_QR_CODE_SETTING,
							4)));

			prefQRCode.setTitle(getString(R.string.pref_qr_code_title));
			prefQRCode.setSummary(getString(R.string.pref_qr_code_summary));
			prefQRCode.setEnabled(true);
			prefQRCode.setLastItem(true);
				// A tap opens a single-choice web dialog listing the four options with the stored
				// one preselected; the callback handles the user's choice.
				prefQRCode
						.setOnPreferenceClickListener(preference -> {
							// Ignores a null result, a buttonType of -1 and an empty selection;
							// otherwise takes the value of the first selected entry.
							Callback qrOptionCallback=new Callback<JsonObject>() {
								@Override
								public void callback(JsonObject data) {
									if (data == null) {
										return;
									}

									if (data.has("buttonType")) {
										if (data.get("buttonType").getAsInt() != -1) {
											if (data.has("selection")) {
												JsonArray jsonArray = data
														.getAsJsonArray("selection");
												if (jsonArray.size() > 0) {
													JsonObject object = jsonArray.get(0).getAsJsonObject();
													if (object.has("value")) {
														int selectedPreference = object.get("value").getAsInt();
														// Runs on the network thread once the server
														// replies. Only success stores the choice and
														// relabels the row, so a rejected update leaves the
														// old option in place.
														Callback<Boolean> callback = new Callback<Boolean>() {
															@Override
															public void callback(Boolean success) {
																if (success) {
																	Preferences.setPreference(SlitteApp
																					.getAppContext(),
																			PREFERENCES_QR_CODE_SETTING,
																			selectedPreference);
																	updateQRCodeText(selectedPreference);
																}
															}
														};
														// Maps the choice to the lifetime sent to the
														// server: 1 sends 01:00:00, 2 sends 03:00:00, 3
														// sends 00:00:00, and 4 sends JSON null.
														// getQRCodeOption applies the reverse mapping. Other
														// values send nothing.
														switch (selectedPreference){
															case 1:
																updateQROption("01:00:00", callback);
																break;
															case 2:
																updateQROption("03:00:00", callback);
																break;
															case 3:
																updateQROption("00:00:00", callback);
																break;
															case 4:
																updateQROption(null, callback);
																break;

														}

													}
												}
											}
										}

									}
								}
							};
							// The stored option (default 4) decides which list entry gets
							// isSelected true. Example: stored 2 marks only the second entry.
							int selectedTime = Preferences
									.getPreference(SlitteApp
													.getAppContext(),
											PREFERENCES_QR_CODE_SETTING,
											4);
							// Builds the dialog configuration as a JSON string with the message
							// and the four localized labels inserted directly, then parses it into
							// a generic Gson object for the web dialog.
							Object buttonOptions =new Gson().fromJson("{\"callType\":174.0,\"title\":\"\",\"message\":\""+getString(R.string.pref_qr_code_message)+"\",\"buttons\":[],\"multiselect\":false,\"quickfind\":false,\"preventCloseOnClick\":false," +
									"\"list\":[{\"name\":\" "+getQRCodeText(1)+" \",\"value\":1.0,\"isSelected\":"+ (selectedTime ==1? "true" :"false")+"}," +
									"{\"name\":\""+getQRCodeText(2)+"\",\"value\":2.0,\"isSelected\":"+ (selectedTime ==2? "true" :"false")+"}," +
									"{\"name\":\""+getQRCodeText(3)+"\",\"value\":3.0,\"isSelected\":"+(selectedTime ==3? "true" :"false")+"}," +
									"{\"name\":\""+getQRCodeText(4)+"\",\"value\":4.0,\"isSelected\":"+(selectedTime ==4? "true" :"false")+"}]}",Object.class);
							// The dialog reports its result asynchronously through
							// qrOptionCallback; the click returns false right away.
							WebDialog.getInstance().createWebDialog(getActivity(), qrOptionCallback,false,false,false,null,buttonOptions,null);
							return false;
						});
				syncCategory.addPreference(prefQRCode);
		}
		
		// Add the other UI elements to the root PreferenceScreen.
		if (SlitteApp.isChaynsApp()) {
			// The category is only added when PREF_DAVID3_AVAILABLE is set; otherwise its row is
			// built but never shown.
			CustomPreferenceCategory smartClientCategory = new CustomPreferenceCategory(
				getActivity(), false, true);
			smartClientCategory.setTitle(getString(R.string.STR_SETTINGS_david3_cat));

			{
				final CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(getActivity());
				checkBoxPref.setTitle(getString(R.string.pref_smartclient_title));
				checkBoxPref.setSummary(getString(R.string.pref_smartclient_summary));
				checkBoxPref.setEnabled(true);
				checkBoxPref.setChecked(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", false));
				// Stores PREF_ENABLE_DAVID3, rebuilds the main activity's bottom navigation to
				// match, and closes the settings activity so the user sees the new navigation.
				checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object o) {
						boolean bChecked = (Boolean)o;
						checkBoxPref.setChecked(bChecked);
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", bChecked);
						SlitteActivity.getInstance().setBottomNavigationItemsV2(); //NOSONAR
						getActivity().finish();
						return false;
					}
				});
				checkBoxPref.setLastItem(true);
				boolean pref_david3_available = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DAVID3_AVAILABLE", false);
				smartClientCategory.setEnabled(pref_david3_available);
				if (pref_david3_available) {
					root.addPreference(smartClientCategory);
					smartClientCategory.addPreference(checkBoxPref);
				}
			}
		}

		// Devices
		if (SlitteApp.isChaynsApp()) {
			CustomPreferenceCategory devicesCategory = new CustomPreferenceCategory(
				getActivity(), false, true);
			devicesCategory.setTitle(getString(R.string.STR_SETTINGS_devices_cat));

			root.addPreference(devicesCategory);

			// New Devices
			{
				// The next rows follow one pattern: with Bluetooth off, a tap only requests
				// enabling it. Otherwise a location permission check runs, and on grant a tab
				// looked up by its fixed ID is opened in a WebActivity.
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true);
				checkBoxPref
						.setTitle(_appContext.getString(R.string.STR_SETTINGS_setupnewdevice));
				checkBoxPref
						.setSummary(_appContext
								.getString(R.string.STR_SETTINGS_setupnewdevice_summary));
				checkBoxPref.setOnPreferenceClickListener(preference -> {
					if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
						BluetoothManager.getInstance()
								.enableBluetooth(getActivity());
						return true;
					}
					// Asynchronous permission callback; a denial or a missing tab ends the flow
					// silently.
					PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, granted -> { //NOSONAR
						if (!granted) { //NOSONAR
							return;
						}
						final Tab tabNewDevice = TabManager.getINSTANCE().getTapp(
								412464); //NOSONAR
						if (tabNewDevice == null) { //NOSONAR
							return;
						}
						// Stops the BLE person-finder scan before opening the page whenever the
						// Bluetooth preference (default true) is on.
						if (SlitteApp.isChaynsApp() && 
								Preferences.getPreference(_appContext, "PREF_ENABLE_BLUETOOTH", true)) {
							BlePersonFinderManager.get(getActivity()).stopBle(); // Stop Personfinder BLE Scan
						}
						String sUrl = tabNewDevice.getUrl(); //NOSONAR
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("INTENT_EXTRA_URL_EXTERN",
								sUrl);
						intent.putExtra(
								"INTENT_EXTRA_TITLE", "");
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					});
					return true;
				});
				devicesCategory.addPreference(checkBoxPref);
			}

			// Beacons
			{
				// Same flow as the new-device row, for a different tab ID.
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true);
				checkBoxPref
						.setLastItem(true);
				checkBoxPref
						.setTitle(_appContext
								.getString(R.string.STR_SETTINGS_beacons_add));
				checkBoxPref
						.setSummary(_appContext
								.getString(R.string.STR_SETTINGS_beacons_add_summary));
				checkBoxPref
						.setOnPreferenceClickListener(preference -> {
							if (!BluetoothManager.getInstance()
									.isBluetoothEnabled()) {
								BluetoothManager.getInstance()
										.enableBluetooth(getActivity());
								return true;
							}
							PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantedPermission -> {
								if (!grantedPermission) {
									return;
								}

								final Tab tabBeacon = TabManager.getINSTANCE().getTapp(
										434595); //NOSONAR
								if (tabBeacon == null) { //NOSONAR
									return;
								}
								if (SlitteApp.isChaynsApp()
										&& Preferences.getPreference(_appContext, "PREF_ENABLE_BLUETOOTH", true)) {
									BlePersonFinderManager.get(getActivity()).stopBle(); //NOSONAR
								}
								String sUrl = tabBeacon.getUrl(); //NOSONAR
								Intent intent = new Intent(getActivity(), WebActivity.class);
								intent.putExtra("INTENT_EXTRA_URL_EXTERN",
										sUrl);
								intent.putExtra(
										"INTENT_EXTRA_TITLE", "");
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							});
							return true;
						});
				devicesCategory.addPreference(checkBoxPref);
			}

			// PersonFinder
			{
				// Same flow again for tab ID -500, including the BLE stop and the slide animation.
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true);
				checkBoxPref
						.setLastItem(true);
				checkBoxPref
						.setTitle(_appContext
								.getString(R.string.STR_SETTINGS_button_add));
				checkBoxPref
						.setSummary(_appContext
								.getString(R.string.STR_SETTINGS_button_add_summary));
				checkBoxPref
						.setOnPreferenceClickListener(preference -> {
							if (!BluetoothManager.getInstance()
									.isBluetoothEnabled()) {
								BluetoothManager.getInstance()
										.enableBluetooth(getActivity());
								return true;
							}
							PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantedPermission -> {
								if (!grantedPermission) {
									return;
								}

								final Tab tabPersonFinder = TabManager.getINSTANCE().
										getTapp(-500); //NOSONAR
								if (tabPersonFinder == null) { //NOSONAR
									return;
								}
								if (SlitteApp.isChaynsApp()
										&& Preferences.getPreference(_appContext, "PREF_ENABLE_BLUETOOTH", true)) {
									BlePersonFinderManager.get(getActivity()).stopBle(); // Stop Personfinder BLE Scan
								}
								String sUrl = tabPersonFinder.getUrl(); //NOSONAR
								Intent intent = new Intent(getActivity(), WebActivity.class);
								intent.putExtra("INTENT_EXTRA_URL_EXTERN",
										sUrl);
								intent.putExtra(
										"INTENT_EXTRA_TITLE", "");
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							});
							return true;
						});
			}

			//chayns button
			{
				// Unlike the rows above, this flow neither stops the person-finder scan nor
				// applies the slide transition.
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true, false);
				checkBoxPref.setTitle(_appContext.getString(R.string.STR_SETTINGS_chaynsButton));
				checkBoxPref.setSummary(_appContext.getString(R.string.STR_SETTINGS_chaynsButton_summary));

				checkBoxPref.setOnPreferenceClickListener(preference -> {
					if (!BluetoothManager.getInstance()
							.isBluetoothEnabled()) {
						BluetoothManager.getInstance()
								.enableBluetooth(getActivity());
						return true;
					}

					PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantedPermission -> {
						if (!grantedPermission) {
							return;
						}

						final Tab tabBeacon = TabManager.getINSTANCE().getTapp(
								422793); //NOSONAR
						if (tabBeacon == null) { //NOSONAR
							return;
						}

						String sUrl = tabBeacon.getUrl(); //NOSONAR
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("INTENT_EXTRA_URL_EXTERN",
								sUrl);
						intent.putExtra(
								"INTENT_EXTRA_TITLE", "");
						getActivity().startActivity(intent);
					});

					return true;
				});
			}

			//Beacons liste
			{
				// Uses the same tab ID and flow as the previous row.
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true, false);
				checkBoxPref.setTitle(_appContext
						.getString(R.string.STR_SETTINGS_beacons));
				checkBoxPref.setSummary(_appContext
						.getString(R.string.STR_SETTINGS_beacons_summary));

				checkBoxPref
						.setOnPreferenceClickListener(preference -> {
							if (!BluetoothManager.getInstance()
									.isBluetoothEnabled()) {
								BluetoothManager.getInstance()
										.enableBluetooth(getActivity());
								return true;
							}

							PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantedPermission -> {
								if (!grantedPermission) {
									return;
								}

								final Tab tabBeacon = TabManager.getINSTANCE().getTapp(
										422793); //NOSONAR
								if (tabBeacon == null) { //NOSONAR
									return;
								}

								String sUrl = tabBeacon.getUrl(); //NOSONAR
								Intent intent = new Intent(getActivity(), WebActivity.class);
								intent.putExtra("INTENT_EXTRA_URL_EXTERN",
										sUrl);
								intent.putExtra(
										"INTENT_EXTRA_TITLE", "");
								getActivity().startActivity(intent);
							});

							return true;
						});
			}
		}

		// Iprradio Stream Options
		if(!TextUtils.isEmpty(_settingsManager.getStreamURL())) {
			// The stream category is shown only when the settings manager has a non-empty stream
			// URL.
			CustomPreferenceCategory iprCategory = new CustomPreferenceCategory(
				getActivity());
			iprCategory.setTitle(_appContext.getString(R.string.title_ipradio));

			root.addPreference(iprCategory);

			// Automatische Wiedergabe nach Start der App
			{
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity());
				checkBoxPref.setTitle(_appContext
						.getString(R.string.title_autostart));
				checkBoxPref.setSummary(_appContext
						.getString(R.string.play_on_start));
				// Each stream row is bound by key, so the framework persists the toggle and the
				// playback code reads these keys directly.
				checkBoxPref.setKey("PREF_AUDIO_PLAY_ON_START");
				iprCategory.addPreference(checkBoxPref);

			}

			// Weiterabspielen bei verlassen der App
			{
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity());
				checkBoxPref.setTitle(_appContext
						.getString(R.string.title_play_on_background));
				checkBoxPref.setSummary(_appContext
						.getString(R.string.play_on_background));
				checkBoxPref.setKey("PREF_AUDIO_PLAY_IN_BACKGROUND");
				iprCategory.addPreference(checkBoxPref);

			}

			// nur das W-Lan nutzen
			{
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity());
				checkBoxPref.setTitle(_appContext
						.getString(R.string.title_only_on_wifi));
				checkBoxPref.setSummary(_appContext
						.getString(R.string.radiostream_only_on_wifi));
				checkBoxPref.setKey("PREF_AUDIO_ONLY_ON_WIFI");
				iprCategory.addPreference(checkBoxPref);

			}

		}
		
		// Advanced Settings
		{
			CustomPreferenceCategory advancedCategory = new CustomPreferenceCategory(
				getActivity(), false, true);
			advancedCategory.setTitle(getString(R.string.STR_SETTINGS_advanced_cat));
			root.addPreference(advancedCategory);

			// Innenbereichserkennung (Bluetooth-Scan)
			{
				// The Airdentify row is created here so the indoor row's listener can enable or
				// disable it.
				final CustomCheckBoxPreference indoorPref = new CustomCheckBoxPreference(
						getActivity());
				final CustomCheckBoxPreference airdentifyPref = new CustomCheckBoxPreference(getActivity());
				indoorPref.setTitle(_appContext
						.getString(R.string.STR_SETTINGS_indoor));
				indoorPref
						.setSummary(_appContext
								.getString(R.string.STR_SETTINGS_indoor_summary));
				// Bound to PREF_ENABLE_BLUETOOTH with default true; the framework persists the
				// toggle, and the listener then reads both isChecked() and that key.
				indoorPref.setKey("PREF_ENABLE_BLUETOOTH");
				indoorPref.setDefaultValue(true);
				indoorPref
						.setOnPreferenceClickListener(preference -> {
							// Airdentify can only be used while indoor detection is on.
							airdentifyPref.setEnabled(indoorPref.isChecked());

							// The beacon handler starts or stops depending on whether the beacon
							// database has entries, not on the checkbox.
							if(DBBeaconManager.getInstance().hasBeacons()) {
								BeaconHandler.getInstance().start(getActivity());
							}else{
								BeaconHandler.getInstance().stop();
							}
							// Person-finder BLE scanning follows the stored Bluetooth flag when
							// isChaynsApp() is true; otherwise it is always stopped.
							if (SlitteApp.isChaynsApp()
									&& Preferences.getPreference(_appContext, "PREF_ENABLE_BLUETOOTH", true)) {
								BlePersonFinderManager.get(getActivity()).startBle();
							}else{
								BlePersonFinderManager.get(getActivity()).stopBle();
							}
							return false;
						});
				// Marked as last item only when the Airdentify row will not follow it.
				indoorPref.setLastItem(!SlitteApp.isChaynsApp());
				advancedCategory.addPreference(indoorPref);

				if (SlitteApp.isChaynsApp()) {
					// Stored as a range; the default -1 and 0 both show as unchecked, and only a
					// positive range shows as checked.
					final int iAirdentifyRange = Preferences.getPreference(_appContext, "PREF_ENABLE_AIRDENTIFY", -1);
					airdentifyPref.setEnabled(indoorPref.isChecked());
					airdentifyPref.setChecked(iAirdentifyRange > 0);
					airdentifyPref.setTitle(_appContext.getString(R.string.STR_SETTINGS_airdentify));
					airdentifyPref.setSummary(_appContext.getString(R.string.STR_SETTINGS_airdentify_summary));
					airdentifyPref.setOnPreferenceClickListener(preference -> {
						// Sends range 100 when the row reads as checked and 0 otherwise.
						final int iRange = airdentifyPref.isChecked() ? 100 : 0;
						AirdentifyManager.INSTANCE.setAirdentifyRange(iRange, aBoolean -> {
							// On failure the checkbox is flipped back to undo the toggle; on
							// success the new range is stored, so the stored value only changes
							// after the manager confirms.
							if (!aBoolean) {
								airdentifyPref.setChecked(!airdentifyPref.isChecked());
								Log.v(TAG, "setAirdentify failed", new LogData()
										.add("airdentifyRange", iAirdentifyRange)
										.add("range", iRange)
								);
							} else {
								Preferences.setPreference(_appContext, "PREF_ENABLE_AIRDENTIFY", iRange);
							}
						});
						// Returning false lets the click continue through the default handling.
						return false;
					});
					advancedCategory.addPreference(airdentifyPref);
				}
			}

			// Use as app-launcher
			if (SlitteApp.isChaynsApp()) {
				{
					final CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(getActivity());
					checkBoxPref.setTitle(_appContext.getString(R.string.STR_SETTINGS_launcher));
					checkBoxPref.setSummary(_appContext.getString(R.string.STR_SETTINGS_launcher_summary));
					// Bound by key with default false; the listener returns true so the framework
					// persists the new value after the component change.
					checkBoxPref.setKey("PREF_USE_AS_APP_LAUNCHER");
					checkBoxPref.setDefaultValue(false);
					checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object o) {
							boolean bChecked = (Boolean)o;
							PackageManager pm = getActivity().getPackageManager();

							// Enables or disables the launcher activity alias so the app can act
							// as a home screen; DONT_KILL_APP keeps the running process alive.
							pm.setComponentEnabledSetting(
									new ComponentName(getActivity().getPackageName(), "com.Renrivo.android.slitte.AppLauncherSlitteSplashScreenActivityAlias"),
									bChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED
									, PackageManager.DONT_KILL_APP);

							// After enabling, the system home settings open so the user can pick
							// the launcher, and the main activity is told to finish its next
							// duplicate instance.
							if (bChecked) {
								startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
								SlitteActivity.finishOnNextDuplicateCreate();
							}

							return true;
						}
					});
					checkBoxPref.setLastItem(true);
					advancedCategory.addPreference(checkBoxPref);
				}
			}
		}

		// Developer Categories & Version
		{
			// The category title joins the "about" string and the location name with a space.
			CustomPreferenceCategory infoCategory = new CustomPreferenceCategory(
				getActivity(), false, true);
			infoCategory.setTitle(getResources().getString(R.string.settings_about) + " " + getResources().getString(R.string.location_name));

			root.addPreference(infoCategory);

			// Copyright information
			{
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true, false, false);

				checkBoxPref.setTitle("Copyright");
				Time now = new Time();
				now.setToNow();
				now.normalize(true);
				int iYear = now.year;

				checkBoxPref
						.setSummary(
								_appContext.getString(R.string.STR_PREF_COPYRIGHT_SUMMARY_SHORT, iYear));
				infoCategory.addPreference(checkBoxPref);

			}

			// Version
			{
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true, false);
				checkBoxPref.setTitle(_appContext.getString(R.string.title_build_version));
				checkBoxPref
						.setSummary(
								String.format(
										_appContext.getString(R.string.version),
										StaticMethods.getVersionName(getActivity())));
				// Three taps with less than 3 seconds between each show diagnostics. Example: taps
				// at 0 s, 1 s and 2 s give counts 1, 2 and 3, so the dialog opens. A 4 second gap
				// lets ResetClickCount set the count back to 0.
				checkBoxPref
						.setOnPreferenceClickListener(preference -> {
							m_iBuildVersionClickCount++;
							if (m_iBuildVersionClickCount >= 3) {
								String sDeviceId = "Android ID: "
										+ DeviceIdentifier.getDeviceIdentifier(_appContext);
								// The push token line is added only when a token is available.
								if (ChaynsFirebaseMessagingService.getTokenString(_appContext) != null) {
									String sToken = ChaynsFirebaseMessagingService
											.getTokenString(_appContext);
									sDeviceId += ("<br>Push Registration ID: " + sToken);
								}
								sDeviceId += "<br>DB Version: 52";
								sDeviceId += "<br>SiteID: "
										+ SlitteApp.getSiteID();
								sDeviceId += "<br>TobitUserID: "
										+ _loginManager.getTobitUserID();
								// The lines are joined with HTML line-break tags, and the same
								// text goes to both the dialog and the clipboard.
								sDeviceId += "<br>PersonID: " + Preferences.getPreference(_appContext, "PREF_ACCOUNT_PRIVATE_PERSONID", "");
								sDeviceId += "<br>Systemversion: "
										+ android.os.Build.VERSION.RELEASE;
								sDeviceId += "<br>Build Version: "
										+ StaticMethods
												.getVersionCode(_appContext);

								// Any exception from the installer lookup is logged, and the text
								// then falls back to "nicht gesetzt".
								String installer = null;
								try {
									installer = getActivity().getPackageManager()
											.getInstallerPackageName(
													_appContext.getPackageName());
								} catch (Exception e) {
									e.printStackTrace();
								}
								sDeviceId += "<br>Installer Source: "
										+ (installer == null ? "nicht gesetzt" : installer);

								DialogManager.showOkDialog(getActivity(), sDeviceId, null, true);
								ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(
										Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(null, sDeviceId);
								clipboard.setPrimaryClip(clip);
								// Resets right after showing, so the next dialog needs three new
								// taps.
								m_iBuildVersionClickCount = 0;
							}

							// Each tap cancels the pending reset and posts a new one, so the 3
							// second window is counted from the latest tap.
							if (m_resetTask != null) {
								m_handler.removeCallbacks(m_resetTask);
								m_resetTask = null;
							}

							m_resetTask = new ResetClickCount();
							m_handler.postDelayed(m_resetTask, 3000);

							return true;
						});
				infoCategory.addPreference(checkBoxPref);

			}

			{
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
						getActivity(), true, false);
				checkBoxPref.setTitle(_appContext
						.getString(R.string.title_opensourcelicence));
				checkBoxPref
						.setSummary(_appContext
								.getString(R.string.details_to_opensource_projects));
				// Opens the open-source licence screen with no transition override.
				checkBoxPref.setOnPreferenceClickListener(preference -> {
					startActivity(new Intent(getActivity(),
							OpenSourceInfoActivity.class));
					return true;
				});
				infoCategory.addPreference(checkBoxPref);

			}
			{
				// Imprint and privacy rows appear only when the settings manager has an imprint
				// with a positive tab ID for that row.
				final Imprint imprintSetting = _settingsManager.getImprint();
				if (imprintSetting != null) {
					// Impressum
					if (imprintSetting.getImprintTappId() > 0) {
						CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
							getActivity(), true);
						checkBoxPref.setTitle(_appContext.getString(R.string.STR_FOOTER_IMPRINT));
						checkBoxPref.setSummary("");
						checkBoxPref
							.setOnPreferenceClickListener(paramPreference -> {
								// A missing tab makes the tap do nothing, but it is still reported
								// as handled.
								final Tab tab = TabManager.getINSTANCE()
										.getTapp(imprintSetting.getImprintTappId());
								if (tab != null) {
									String sUrl = tab.getUrl();
									String sTabParam = imprintSetting.getImprintParam();
									// Strips one leading ? and then one leading & from the
									// parameter, then joins it with & if the URL already has a
									// query, or with ? if not. Example: URL page?a=1 with
									// parameter ?b=2 gives page?a=1&b=2.
									if (!TextUtils.isEmpty(sTabParam)) {
										if (sTabParam.startsWith("?")) {
											sTabParam = sTabParam.substring(1);
										}
										if (sTabParam.startsWith("&")) {
											sTabParam = sTabParam.substring(1);
										}

										if (sUrl.contains("?")) {
											sUrl += ("&" + sTabParam);
										} else {
											sUrl += ("?" + sTabParam);
										}
									}

									// When isChaynsApp() is true, the full URL opens in a
									// WebActivity and settings closes; otherwise settings closes
									// and the main activity selects the tab, getting only the
									// stripped parameter.
									if (SlitteApp.isChaynsApp()) {
										Intent intent = new Intent(getActivity(), WebActivity.class);
										intent.putExtra("INTENT_EXTRA_URL_EXTERN", sUrl);
										intent.putExtra("INTENT_EXTRA_TITLE", "");
										final Activity dfActivity = getActivity();
										dfActivity.startActivity(intent);
										dfActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
										dfActivity.finish();
									} else {
										// Without a main activity instance nothing happens in this
										// branch.
										if (SlitteActivity.getInstance() != null) {
											getActivity().finish();
											SlitteActivity.getInstance().selectTappJavascript(imprintSetting.getImprintTappId(), sTabParam);
										}
									}
								}
								return true;
							});
						infoCategory.addPreference(checkBoxPref);
					}

					// Datenschutz
					if (imprintSetting.getPrivacyTappId() > 0) {
						// Same URL building as the imprint row.
						CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(
							getActivity(), true);
						checkBoxPref.setTitle(_appContext.getString(R.string.STR_FOOTER_PRIVACY));
						checkBoxPref
								.setOnPreferenceClickListener(paramPreference -> {
									final Tab tab = TabManager.getINSTANCE()
											.getTapp(imprintSetting.getPrivacyTappId());
									if (tab == null) {
										return true;
									}
									String sUrl = tab.getUrl();
									String sTabParam = imprintSetting.getPrivacyParam();
									if (!TextUtils.isEmpty(sTabParam)) {
										if (sTabParam.startsWith("?")) {
											sTabParam = sTabParam.substring(1);
										}
										if (sTabParam.startsWith("&")) {
											sTabParam = sTabParam.substring(1);
										}

										if (sUrl.contains("?")) {
											sUrl += ("&" + sTabParam);
										} else {
											sUrl += ("?" + sTabParam);
										}
									}

										if (SlitteApp.isChaynsApp()) {
										Intent intent = new Intent(getActivity(), WebActivity.class);
										intent.putExtra("INTENT_EXTRA_URL_EXTERN", sUrl);
										intent.putExtra("INTENT_EXTRA_TITLE", "");
										final Activity dfActivity = getActivity();
										dfActivity.startActivity(intent);
										dfActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
										dfActivity.finish();
									} else {
										if (SlitteActivity.getInstance() != null) {
											// Before selecting, the parameter is also registered
											// for the tab, and settings closes afterwards rather
											// than before.
											SlitteApp.addTappURLParam(tab.getTappID(), sTabParam);
											SlitteActivity.getInstance().selectTappJavascript(imprintSetting.getPrivacyTappId(), sTabParam);
											getActivity().finish();
										}
									}
									return true;
								});
						infoCategory.addPreference(checkBoxPref);
					}
				}
			}
			// DeveloperMenu
			{
				// Opens the developer options as a fragment in place of the content view, on the
				// back stack so Back returns to this screen.
				CustomCheckBoxPreference checkBoxPref = new CustomCheckBoxPreference(getActivity(), true, true);
				checkBoxPref.setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS); // Entwickleroptionen
				checkBoxPref.setOnPreferenceClickListener(preference -> {
					SlitteAdvancedPreferenceFragment advancedPreferencefragment = new SlitteAdvancedPreferenceFragment(); 
					getActivity().getFragmentManager().beginTransaction().replace(android.R.id.content, advancedPreferencefragment, "findThisFragment").addToBackStack(null).commit(); 
					getActivity().overridePendingTransition(
						R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
					return true;
				});
				infoCategory.addPreference(checkBoxPref);
			}

		}
		
		return root;
	}

	/**
	 * Posted with a 3 second delay after each version-row tap; when it runs, the tap count is
	 * zeroed.
	 */
	private class ResetClickCount implements Runnable {

		@Override
		public void run() {
			Log.v(TAG, "ResetClickCount");
			m_iBuildVersionClickCount = 0;
		}

	}

	/**
	 * Otto subscriber that receives Bluetooth-enabled events between onResume and onPause; its
	 * body does nothing.
	 */
	@Subscribe
	public void onBluetoothEnabledCallback(OnBluetoothEnabledCallback callback) {
	}

	/**
	 * Fetches the user settings with the stored web token as a bearer token and maps
	 * remoteLoginLifetime to the stored option: JSON null becomes 4, 01:00:00 becomes 1, 03:00:00
	 * becomes 2, and 00:00:00 becomes 3. Any other value leaves the stored option unchanged.
	 */
	private void getQRCodeOption() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OkHttpClient client = new OkHttpClient();
				// With OkHttp's builder the last method call sets the verb, so this request is
				// sent as a GET.
				Request request=new Request.Builder().header("Authorization", "Bearer "+LoginManager.getInstance().getWebToken()).url(m_userSettingUrl).head().get().build();
				// Network failures are ignored, so the stored option keeps its previous value.
				client.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						try {
							// Only a 200 response is parsed; parse errors, including a body that
							// is not a JSON object, are logged by the catch below.
							if (response.code() == 200) {
								if (response.body() == null) {
									return;
								}
								JsonObject settingsJO = new Gson().fromJson(response.body().string(), JsonObject.class);
								if (settingsJO.has("remoteLoginLifetime")) {
									// A present key with a JSON null value means no lifetime and
									// maps to option 4.
									if (settingsJO.get("remoteLoginLifetime") == null || settingsJO.get("remoteLoginLifetime").isJsonNull()) {
										Preferences.setPreference(SlitteApp.getAppContext(),
												PREFERENCES_QR_CODE_SETTING, 4);
									}else if(settingsJO.get("remoteLoginLifetime").getAsString().equals("01:00:00")) {
										Preferences.setPreference(SlitteApp.getAppContext(),
												PREFERENCES_QR_CODE_SETTING, 1);
									}else if(settingsJO.get("remoteLoginLifetime").getAsString().equals("03:00:00")) {
										Preferences.setPreference(SlitteApp.getAppContext(),
												PREFERENCES_QR_CODE_SETTING, 2);
									}else if(settingsJO.get("remoteLoginLifetime").getAsString().equals("00:00:00")) {
										Preferences.setPreference(SlitteApp.getAppContext(),
												PREFERENCES_QR_CODE_SETTING, 3);
									}
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the chosen lifetime to the user-settings URL and reports true or false through
	 * settingChanged on an OkHttp thread; a failure also shows an error toast on the main thread.
	 */
	private void updateQROption(String value, final Callback<Boolean> settingChanged) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				OkHttpClient client = new OkHttpClient();
				String json="{\"remoteLoginLifetime\":\""+value+"\"}";
				// For null the value is written unquoted, so the body carries JSON null instead of
				// the string "null".
				if(value==null)
				{
					json="{\"remoteLoginLifetime\":"+value+"}";
				}
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
				// post(body) is the last method called, so the request goes out as a POST with the
				// JSON body.
				Request request=new Request.Builder()
						.header("Authorization", "Bearer " + LoginManager.getInstance().getWebToken())
						.url(m_userSettingUrl).head()
						         .post(body)
						         .build();
				client.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// This runs on an OkHttp thread, so the toast is posted to the UI thread.
						// It is posted to the main looper, so no attached activity is needed.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SlitteApp
														.getAppContext(),
										SlitteApp
												.getAppContext().getString(R.string.pref_qr_code_error)
										, Toast.LENGTH_SHORT)
										.show();
							}
						});
						// The callback is called after the toast is posted; it does not wait for
						// the toast to appear.
						settingChanged.callback(false);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// Any status of 300 or higher, or a missing body, counts as failure; every
						// status below 300 counts as success.
						if(response.code()>=300 ||  response.body() == null)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SlitteApp
															.getAppContext(),
											SlitteApp
													.getAppContext().getString(R.string.pref_qr_code_error)
											, Toast.LENGTH_SHORT)
											.show();
								}
							});
							settingChanged.callback(false);
							return;
						}
						settingChanged.callback(true);

					}
				});
			}
		}).start();

	}

	/**
	 * Called from the network thread, so the label change is posted to the main looper.
	 */
	final void updateQRCodeText(final int selected) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the row from the latest build; before the first build it is null and
				// nothing is updated.
				if (prefQRCode != null) {
					String text = getQRCodeText(selected);
					prefQRCode.setText(text);
				}
			}
		});
	}

	/**
	 * Maps options 1 to 4 to their localized labels.
	 */
	private String getQRCodeText(int selected) {
		switch (selected){
			case 1:
				return getString(R.string.pref_qr_code_option1);
			case 2:
				return getString(R.string.pref_qr_code_option2);
			case 3:
				return getString(R.string.pref_qr_code_option3);
			case 4:
				return getString(R.string.pref_qr_code_option4);
		}
		// Any value outside 1 to 4 gets an empty label.
		return "";
	}
	
	/**
	 * Opens the system details page for this app, where the user can grant camera permission.
	 */
	private void openDeviceSettings(){
		if(m_activity == null){
			return;
		}

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI makes the settings page target this app rather than the general app
		// list.
		Uri uri = Uri.fromParts("package", m_activity.getPackageName(), null);
		intent.setData(uri);
		m_activity.startActivity(intent);
	}

}
