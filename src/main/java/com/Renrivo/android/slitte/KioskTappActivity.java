/*
 * Runs a tapp in kiosk mode, keeping system navigation and status bars hidden and opening
 * AppModePreferenceActivity after a configured number of quick touches, optionally behind a
 * password. Touch counting, settings reload in onResume and the changingAppModeSettings flag work
 * together. The flag marks that the settings screen was opened from here, so onResume re-checks
 * settings after the return and onStop does not force a restart. Back only forwards to a shown web
 * dialog.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialog;
import com.renrivo.utilities.logger.Log;

public class KioskTappActivity extends ExclusiveActivity
{

	private static final String TAG = KioskTappActivity.class.getName();

	private Handler m_handler;
	private AppModeSettings m_appModeSettings;
	/**
	 * Counts touch-downs. It resets to 0 when the threshold is reached or after 2 seconds without
	 * a new touch.
	 */
	private int m_appModeClickCount;
	private AppModeResetTask m_appModeResetTask;
	/**
	 * True while the settings screen was opened from here; onResume clears it after re-checking.
	 */
	private boolean changingAppModeSettings;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// remove nav bar buttons
		this.hideNavBar();

		// Any system UI visibility change, such as bars reappearing, immediately hides them again.
		this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				KioskTappActivity.this.hideNavBar();
			}
		});

		// Runs the reset task on the main thread, the same thread that updates the count.
		this.m_handler = new Handler(this.getMainLooper());

		if (m_urlFragment != null)
		{
			m_urlFragment.setIamKioskMode(true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only ACTION_DOWN counts, so one tap counts once. Example with tap count 5: five touches,
		// each within 2 s of the previous, open settings on the fifth. A 3 s pause resets the
		// count. While settings are null, before the first onResume, nothing opens.
		if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// count clicks
			this.m_appModeClickCount++;

			// check if clicks reached tap count
			if (this.m_appModeSettings != null && this.m_appModeClickCount >= this.m_appModeSettings.getTapCount())
			{
				// reset count
				this.m_appModeClickCount = 0;

				// check if password protected

				if (this.m_appModeSettings.getPassword() != null
						&& this.m_appModeSettings.getPassword().length() > 0)
				{
					// The password dialog closes automatically per the settings. Only an exact
					// match opens settings; bars are hidden again either way.
					DialogManager.showInputDialog(this,
							R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE,
							new IValueCallback<String>()
							{
								@Override
								public void callback(String inputValue)
								{
									if (inputValue != null && KioskTappActivity.this.m_appModeSettings.getPassword()
											.contentEquals(inputValue))
									{
										KioskTappActivity.this.changingAppModeSettings = true;
										startActivity(new Intent(KioskTappActivity.this, AppModePreferenceActivity.class));
									}

									KioskTappActivity.this.hideNavBar();
								}
							},
							this.m_appModeSettings.getAutomaticClose());

				} else
				{
					this.changingAppModeSettings = true;
					startActivity(new Intent(KioskTappActivity.this, AppModePreferenceActivity.class));
				}
			}

			// cancel old reset action
			if (this.m_appModeResetTask != null)
			{
				this.m_handler.removeCallbacks(this.m_appModeResetTask);
				this.m_appModeResetTask = null;
			}

			// start new reset action
			this.m_appModeResetTask = new AppModeResetTask();
			this.m_handler.postDelayed(this.m_appModeResetTask, 2000);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloaded on every resume so changes made in the settings screen take effect.
		this.m_appModeSettings = SlitteApp.getAppModeSettings();

		// After returning from settings, this closes if the tapp id no longer matches the current
		// tab or kiosk mode was disabled; otherwise it hides the bars again.
		if (this.changingAppModeSettings)
		{
			Tab tab = getTab();
			if (tab != null && this.m_appModeSettings.getTappId() != tab.getTappID())
			{
				finish();

			} else if (!this.m_appModeSettings.isEnabled())
			{
				finish();
			} else
			{
				this.hideNavBar();
			}

			this.changingAppModeSettings = false;
		}

		if (this.m_appModeSettings.isNFCAlwaysEnabled())
		{
			// enable NFC
			final OnNFCEvent event = new OnNFCEvent(true);
			EventBus.getInstance()
					.post(event);
		}

		// unregister from NotificationBus
		try
		{
			// Any exception from unregistering is printed and ignored.
			EventBus.getNotificationInstance().unregister(this.m_busEventListener);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed()
	{
		// Back never closes the activity; it only posts a back event while a web dialog is shown.
		if (WebDialog.getInstance().isWebDialogIsShown())
		{
			final OnBackPressedEvent event = new OnBackPressedEvent();

			EventBus.getInstance()
					.post(event);
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();

		Log.v(TAG, "onStop");

		// When leaving other than via settings with force restart on, it starts the splash screen
		// in a new cleared task, finishes, and kills the process so the app starts fresh.
		if (!this.changingAppModeSettings && this.m_appModeSettings.isForceRestartAfterLeaving())
		{

			// force restart when leaving the app
			Intent intent = new Intent(this, SlitteSplashScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent);
			finish();

			android.os.Process.killProcess(android.os.Process.myPid()); // kill myself!
		}
	}

	/**
	 * hides the SystemUI from the App
	 */
	private void hideNavBar()
	{
		// hide the navigation bar, go fullscreen and set the sticky immersive flag
		int newUIOptions = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			newUIOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			newUIOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			newUIOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		this.getWindow().getDecorView().setSystemUiVisibility(newUIOptions);
	}

	private class AppModeResetTask implements Runnable
	{
		@Override
		public void run()
		{
			Log.v(TAG, "AppModeResetTask");
			// Runs on the main-looper handler, so the reset never races the touch counting.
			m_appModeClickCount = 0;
		}

	}
}
