/*
 * Sets up the look shared by the app's screens and relays activity and permission results.
 * onCreate sets legacy window flags before calling super.onCreate, then creates a Facebook
 * CallbackManager, colors the action bar and status bar, and sets the recents-screen task entry.
 * In the Chayns case the colors come from a fixed dark palette (#333333) or light palette
 * (#F9F9F9). Dark is chosen when SlitteApp reports dark mode or a live SlitteActivity reports a
 * DARK location color mode. Otherwise the colors come from ColorManager. Activity results go to
 * the CallbackManager, and permission results go to PermissionManager.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.facebook.CallbackManager;
import com.renrivo.utilities.logger.Log;

public class BaseActivity extends AppCompatActivity {
	
	private static final String TAG = BaseActivity.class.getName();
	/**
	 * Created in onCreate and null until then, so getCallbackManager and onActivityResult rely on
	 * onCreate having run first.
	 */
	private CallbackManager m_callbackManager;
	
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.v(TAG, "BaseActivitiy");
		// Below API 23 the window draws its own system bar backgrounds over a translucent status
		// bar. These flags are applied before super.onCreate.
		if (Build.VERSION.SDK_INT < 23)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
		}

		super.onCreate( savedInstanceState );
		m_callbackManager = CallbackManager.Factory.create();

		// The action bar is styled first; setActionBarColor does nothing when the theme provides
		// no support action bar.
		setActionBarColor();
		setStatusBarColor();
		
		Bitmap icon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_286x286 );
		// Gives the recents screen a label from location_name, the 286x286 icon and the
		// ColorManager toolbar color.
		ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription( getString( R.string.location_name ), icon, ColorManager.getINSTANCE().getToolbar() );
		setTaskDescription( taskDesc );
		
		
		
	}
	
	public void setActionBarColor()
	{
		if( null == getSupportActionBar() )
			return;

		getSupportActionBar().setDisplayShowTitleEnabled( true );
		getSupportActionBar().setHomeButtonEnabled( true );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		// Outside Chayns only the background changes, and the title and up arrow keep their
		// defaults.
		if (!SlitteApp.isChaynsApp()) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
		} else {
			// Same dark test as in setStatusBarColor: app dark mode, or a live SlitteActivity in
			// DARK location color mode.
			if (SlitteApp.isDarkModeOn(BaseActivity.this) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK)) {
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
			} else {
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor( "#F9F9F9" ) ) );
			}
			Drawable upArrow = getResources().getDrawable( R.drawable.ic_arrow_back );
			Spannable text = new SpannableString( getSupportActionBar().getTitle() );
			// In the light case the title and up arrow take the default color scheme color; in the
			// dark case they are white, against the #333333 bar.
			if(SlitteApp.isChaynsApp() && !SlitteApp.isDarkModeOn(BaseActivity.this) && (SlitteActivity.getInstance() == null || SlitteActivity.getInstance().getLocationColorMode() != ColorManager.MODE.DARK)) {
				text.setSpan( new ForegroundColorSpan( SlitteApp.getDefaultColorSchemeColor() ), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
				upArrow.setColorFilter( SlitteApp.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP );
			} else if (SlitteApp.isChaynsApp() && (SlitteApp.isDarkModeOn(BaseActivity.this) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK))) {
				text.setSpan( new ForegroundColorSpan( Color.WHITE ), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
				upArrow.setColorFilter( Color.WHITE, PorterDuff.Mode.SRC_ATOP );
			} else {
				text.setSpan( new ForegroundColorSpan( ColorManager.getINSTANCE().getMenuActiveIcon() ), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
				upArrow.setColorFilter( ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP );
			}
			// Styles the whole title at 28 dip, since the true flag means dip units, in
			// sans-serif. The styled text then replaces the plain title.
			text.setSpan(new AbsoluteSizeSpan(28, true), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			text.setSpan( new TypefaceSpan("sans-serif"), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
			getSupportActionBar().setTitle( text );
		}
	}
	
	public void setStatusBarColor()
	{
		if(SlitteApp.isChaynsApp()) {
			// Mirrors the Chayns dark/light choice of the action bar so both bars match.
			if(SlitteApp.isDarkModeOn(BaseActivity.this) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK)) {
				SlitteApp.setStatusBarColor( this, Color.parseColor( "#333333" ) );
			} else {
				SlitteApp.setStatusBarColor( this, Color.parseColor( "#F9F9F9" ) );
			}
		} else {
			SlitteApp.setStatusBarColor( this, ColorManager.getINSTANCE().getToolbar() );
		}
		// Below Android M only the background color is set and the status bar text color is left
		// as is.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
		{
			return;
		}
		// Passes true for the dark cases: Chayns in dark mode or dark location mode, or a
		// non-Chayns app whose ColorManager mode is DARK.
		SlitteApp.setStatusBarTextColor( this,
				(SlitteApp.isChaynsApp() && (SlitteApp.isDarkModeOn(BaseActivity.this) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK))) || (!SlitteApp.isChaynsApp() && ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)  );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		// Runs after the base class so that Facebook callbacks registered on the manager receive
		// results for their request codes.
		m_callbackManager.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
	
		// PermissionManager gets every permission result after the base class has handled it.
		PermissionManager.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	/**
	 * Gives callers the manager to register Facebook callbacks on; it returns null before
	 * onCreate.
	 */
	public CallbackManager getCallbackManager()
	{
		return m_callbackManager;
	}
}
