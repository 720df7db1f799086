/*
 * Shows a card with a QR code and a user name, taken either from an image and name passed as
 * intent extras or, when the intent has no extras but carries the create action, built here from
 * the private account and a UTC time fetched on a background task. onCreate first applies the
 * rotation setting and registers an observer that reapplies it on change, then fills the views,
 * then animates the card from a quarter turn and zero size to upright and full size, darkening the
 * container when done. The activity finishes itself on pause, and onDestroy unregisters the
 * rotation observer.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class PayByAppCardActivity extends Activity
{
	/**
	 * Compared case-insensitively against the intent action, and only checked when the intent has
	 * no extras at all, so an intent with extras never takes the create path.
	 */
	public static final String INTENT_PBA_CREATE = "INTENT_PBA_CREATE";
	/**
	 * Carries encoded image bytes that BitmapFactory decodes into the QR bitmap.
	 */
	public static final String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";
	public static final String INTENT_USERNAME_DATA = "INTENT_USERNAME_DATA";

	private RelativeLayout m_rlPBAIconUserNameContainer, m_rlPayByAppContainer;
	private LinearLayout m_rlPayByAppCard;
	private ImageView m_ivQRCodeWidget;
	private FontFitTextView m_tvQRCodeUserName;

	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private ContentObserver rotationObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set default orientation
		SlitteApp.setActivityRotation(this);

		// Register ContentObserver for rotation settings
		rotationObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				SlitteApp.setActivityRotation(PayByAppCardActivity.this);
			}
		};
		SlitteApp.registerRotationSensor(this, rotationObserver);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paybyappcard);

		m_rlPayByAppCard = (LinearLayout) findViewById(R.id.rlPayByAppCard);
		m_ivQRCodeWidget = (ImageView) findViewById(R.id.ivQRCodeWidget);
		m_tvQRCodeUserName = (FontFitTextView) findViewById(R.id.tvQRCodeUserName);
		m_rlPayByAppContainer = (RelativeLayout) findViewById(R.id.rlPayByAppContainer);
		m_rlPBAIconUserNameContainer = (RelativeLayout) findViewById(R.id.rlPBAIconUserNameContainer);

		boolean pbaCreate = false;
		// When extras are present pbaCreate stays false, so the zoom below plays over 500 ms
		// instead of 1 ms.
		if ((getIntent() != null) && (getIntent().getExtras() != null))
		{
			if (getIntent().hasExtra(INTENT_QR_CODE_DATA))
			{
				byte[] b = getIntent().getByteArrayExtra(INTENT_QR_CODE_DATA);
				Bitmap qrBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				m_ivQRCodeWidget.setImageBitmap(qrBitmap);
			}

			if (getIntent().hasExtra(INTENT_USERNAME_DATA))
			{
				String userData = getIntent().getStringExtra(INTENT_USERNAME_DATA);
				m_tvQRCodeUserName.setText(userData);
			}
		}
		else if ((getIntent() != null) && (getIntent().getAction() != null) && getIntent().getAction().equalsIgnoreCase(INTENT_PBA_CREATE))
		{
			final Account account;

			// With no private account the activity finishes, but pbaCreate is still set to true
			// below and the animations are still started.
			if ((account = AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE)) != null)
			{
				String username = LoginManager.getInstance().getName();
				m_tvQRCodeUserName.setText(username);

				// Update UI only, when ASyncTask ended
				TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>()
				{
					@Override
					protected Long doInBackground(String... params)
					{
						// Runs off the main thread; the returned time is handed to onPostExecute,
						// which AsyncTask runs on the UI thread where the ImageView may be
						// touched.
						return TimeManager.getInstance().getUTCTime();
					}

					/**
					 * Called when {@link #doInBackground(Params...)} has ended
					 * 
					 * @param result
					 *            Result of {@link #doInBackground(Params...)}
					 */
					@Override
					protected void onPostExecute(Long result)
					{

						// The QR payload combines the account's person id with the fetched UTC
						// time, so the code reflects the moment the card was built.
						QRCodeValueGenerator generator = new QRCodeValueGenerator();
						generator.PersonID = account.getPersonId();
						generator.Timestamp = result;
						int width = 200;
						int height = 200;
						// On API 11 (HONEYCOMB) and later the bitmap is 400x400 pixels, otherwise
						// 200x200.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							width = 400;
							height = 400;
						}
						Bitmap qrCode = BarcodeUtils.createQRCode(generator.encodeForAccount(), width, height);
						m_ivQRCodeWidget.setImageBitmap(qrCode);
					}

				}, "");

			}
			else
			{
				finish();
			}

			// Marks the locally built case, which shortens the zoom to 1 ms.
			pbaCreate = true;
		}

		// A 1 ms rotation by -90 degrees about the card's centre, held by fill-after, so the card
		// starts turned on its side.
		Animation rotateUpAnimation = new RotateAnimation(0.0f, -90.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setFillAfter(true);
		rotateUpAnimation.setDuration(1);

		m_rlPayByAppCard.startAnimation(rotateUpAnimation);

		AnimationSet zoomAnimation = new AnimationSet(true);
		// Example: opened with extras the card zooms in over 500 ms; opened with the create action
		// it appears after 1 ms.
		zoomAnimation.setDuration(pbaCreate ? 1 : 500);
		zoomAnimation.setFillAfter(true);
		// Scales from 0 to full size about the centre while rotating from -90 back to 0 degrees,
		// so the card grows and turns upright together under one shared interpolator.
		zoomAnimation.addAnimation(new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f));
		zoomAnimation.addAnimation(new RotateAnimation(-90.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f));

		zoomAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// Semi-transparent black, with alpha 0xAA (170 of 255), dims the content behind
				// the card once it is in place.
				m_rlPayByAppContainer.setBackgroundColor(Color.parseColor("#AA000000"));
			}
		});

		m_rlPayByAppCard.startAnimation(zoomAnimation);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Finishing on pause closes the card whenever the activity leaves the foreground, so it is
		// never resumed later.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Stops rotation setting changes from reaching an activity that is being destroyed.
		if (rotationObserver != null)
		{
			getContentResolver().unregisterContentObserver(rotationObserver);
		}
		super.onDestroy();
	}
}
