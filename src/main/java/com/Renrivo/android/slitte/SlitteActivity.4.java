/*
 * Keeps the activity's chrome in step with the location view and the site overlay as their
 * animations finish. When the location animates in, the code reads the color mode and main color
 * of the current location fragment into fields and derives the status bar background and text
 * color from them; the site view's in-animation listener later reuses those stored values. When
 * the location animates out, the code clears the site state and restores the bottom navigation
 * selection. Keyboard changes hide or restore the bottom bar and adjust margins, and the bitmap
 * helpers decode an image file at a reduced power-of-two scale.
 */
package com.Renrivo.android.slitte;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;

// This file is an excerpt of the SlitteActivity class. It covers the location and chayns site
// animations, status bar and bottom navigation updates, keyboard layout handling and bitmap
// sampling helpers. It uses these members declared elsewhere in the class:
//   public void hideFirstImage()
//   private void setContainerBackground()
//   private void setStatusBarColor()
//   private void clearBottomViewSelection()
//   private int getTappBackground(ColorManager.MODE mode, String s)
//   public static SlitteActivity getInstance()
//   public void startBleServer(boolean z, String s, Callback<Integer> scanBleCallback)
//   public void setSelectedTabItem(int i)
//   private void handleScreenShotIntent(Intent intent)
//   public boolean getShowNoSitesView()
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener
{
	CustomBottomNavigationView customBottomNavigationView;
	SlidingUpPanelLayout slidingQRScannerLayout;
	/**
	 * Set to true when the site view's in-animation starts.
	 */
	public boolean chaynsSiteViewCreated;
	/**
	 * Static, so it is shared by every instance; compared with TabManager's current tapp id to
	 * choose between selecting a tapp by id and selecting index 0.
	 */
	public static int firstTappId;
    public BaseNavigationManager m_navigationManager = null;
	private RelativeLayout rlFragmentContainer, rlBottomNavigationView, rlBottomNavigationViewContainer;
	public RelativeLayout rlChaynsContent;
	private BottomNavigationView bottomNavigationView;
	private ImageView ivChaynsLogo, centerIcon;
	private MoreBottomTabs moreBottomTabs;
	/**
	 * lastSiteAnimation lets startSiteAnimation ignore a repeat start of the same animation
	 * instance while it is still running.
	 */
	private Animation chaynsSiteViewInAnimation, lastSiteAnimation;
	
	/**
	 * processIntentAsync is reset to false by hideChaynsLogo; isKeyboardOpen is read by
	 * handleKeyboardOpened and must be set before that method is called.
	 */
	private boolean processIntentAsync = false, isKeyboardOpen;

	public Callback<Integer> scanBleCallback;

	/**
	 * chaynsSiteColorMode stays null until a location in-animation ends, and while it is null the
	 * status bar background is left unchanged; locationColorMode starts as LIGHT.
	 */
	private ColorManager.MODE chaynsSiteColorMode, locationColorMode = ColorManager.MODE.LIGHT;
	private String chaynsSiteMainColor;

	private String externalUrl;

	/**
	 * Compared case-insensitively with the create_site_siteid string resource, and reset to null
	 * when the location animates out.
	 */
	private String siteId;

	private LinearLayout fakeHandleContainer;
	/**
	 * Lets hideChaynsLogo hide the tempIcon view once, after which the flag is false.
	 */
	private boolean isFirstLogoShown;

    @Override
    public BaseNavigationManager getNavigationManager()
    {
        // Returns the field as it is, so callers get null until it has been assigned.
        return m_navigationManager;
    }

	@Override
	public void onLocationAnimationInEnd()
	{
		// All view work goes through runOnUiThread, so views are touched on the UI thread
		// whichever thread invokes this callback.
		runOnUiThread(() -> {
			hideWaitCursor();
			// d3 becomes true only when the current fragment is a ChaynsLocationFragment whose
			// tapp id equals the david3_tappid integer resource. In that case the color mode comes
			// from locationColorMode or the system dark mode instead of the fragment, and
			// setStatusBarColor() replaces the computed background.
			boolean d3 = false;
			if(SlitteApp.isChaynsApp())
			{
				((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.bnv_inactive_bgcolor));
				clearBottomViewSelection();
			}
			// When the location is sticky, the bottom navigation selection is left exactly as it
			// is.
			boolean isSticky = false;
			if (m_navigationManager.getCurrentFragment() instanceof ChaynsLocationFragment)
			{
				d3 = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).getFragmentTappId() == getResources().getInteger(R.integer.david3_tappid);
				if (d3)
				{
					if (locationColorMode == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(SlitteActivity.getInstance()))
					{
						chaynsSiteColorMode = ColorManager.MODE.DARK;
					} else
					{
						chaynsSiteColorMode = ColorManager.MODE.LIGHT;
					}

				} else
				{
					chaynsSiteColorMode = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).getColorMode();
				}
				chaynsSiteMainColor = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).getMainColor();
				isSticky = ((ChaynsLocationFragment) m_navigationManager.getCurrentFragment()).isStickyLocation();
			}
			if (customBottomNavigationView != null && !isSticky)
			{
				// The bar first moves back to the first tapp. Tapp -602 is then selected only when
				// siteId matches the create-site id and moreBottomTabs holds no tab -602;
				// otherwise the selection is cleared.
				if (customBottomNavigationView.getCurrentTabIndex() != 0)
				{
					customBottomNavigationView.selectTapp(firstTappId);
				}
				String create_new_site_siteid = getResources().getString(R.string.create_site_siteid);
				if (siteId != null && siteId.equalsIgnoreCase(create_new_site_siteid) && moreBottomTabs.findTab(-602) == null)
				{
					customBottomNavigationView.selectTapp(-602);
				} else
				{
					customBottomNavigationView.clearSelection();
				}
			}
			// The background is applied only on API 23 (M) or higher and only when both the mode
			// and the main color are known. Outside the isChaynsApp variant, the value from
			// getTappBackground is replaced by ColorManager's global background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && chaynsSiteColorMode != null && chaynsSiteMainColor != null)
			{
				int backgroundColor = getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor);

				if(!SlitteApp.isChaynsApp())
				{
					backgroundColor = ColorManager.getINSTANCE().getTappBackground();
				}
				ColorUtils.setAlphaComponent(backgroundColor, 100);
				if (d3)
				{
					setStatusBarColor();
				} else
				{
					SlitteApp.setStatusBarColor(SlitteActivity.getInstance(), backgroundColor);
				}
			}
			// Outside the isChaynsApp variant, the global ColorManager mode overrides the
			// fragment's mode. White status text is used only for DARK, so a null mode gives dark
			// text.
			if(!SlitteApp.isChaynsApp())
			{
				chaynsSiteColorMode = ColorManager.getINSTANCE().getMode();
			}
			boolean useWhiteStatusTextColor = chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK;
			SlitteApp.setStatusBarTextColor(SlitteActivity.getInstance(), useWhiteStatusTextColor);
			// The Handler is created on the UI thread, so the slider check runs there 500 ms
			// later. It passes false to resizeDragView, while onLocationAnimationOutEnd passes
			// true.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (SlitteActivity.this.slidingQRScannerLayout != null)
					{
						SlitteActivity.this.slidingQRScannerLayout.checkSliderOffset();
						if (SlitteActivity.this.slidingQRScannerLayout.getQrScannerDialog() != null)
						{
							SlitteActivity.this.slidingQRScannerLayout.getQrScannerDialog().resizeDragView(false);
						}
					}
				}
			}, 500);
			// onLocationAnimationOutEnd reads this flag through isShowLocation to decide whether
			// to clear the site state and call startBleServer.
			m_navigationManager.setShowLocation(true);
			// The info center is hidden only if the location fragment has a view that is currently
			// VISIBLE.
			if(m_navigationManager != null && m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getView() != null && m_navigationManager.getChaynsLocationFragment().getView().getVisibility() == View.VISIBLE)
			{
				m_navigationManager.hideInfoCenterFragment();
			}
		});
	}

	@Override
	public void onLocationAnimationOutEnd(boolean clearTerminals)
	{
		// The tab is selected at once, but the remaining view updates are posted to
		// rlChaynsContent and run after the messages already queued. All of those updates are
		// skipped when rlChaynsContent is null.
		setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());
		if(rlChaynsContent != null){
			rlChaynsContent.post(() -> runOnUiThread(() -> {
				siteId = null;
				// Only while a location was shown: the center icon and externalUrl are cleared,
				// and startBleServer is called with false and null before the selection is
				// refreshed.
				if (m_navigationManager.isShowLocation())
				{
					if (centerIcon != null)
					{
						centerIcon.setImageDrawable(null);
					}
					externalUrl = null;
					if (centerIcon != null)
					{
						centerIcon.setImageDrawable(null);
					}
					startBleServer(false, null, scanBleCallback);

					if (customBottomNavigationView != null)
					{
						customBottomNavigationView.refreshSelection();
					}
				}
				if (customBottomNavigationView != null)
				{
					// The first tapp is mapped to index 0; any other current tapp is selected by
					// its id.
					if (TabManager.getINSTANCE().getCurrentTappId() != firstTappId)
					{
						customBottomNavigationView.selectTapp(TabManager.getINSTANCE().getCurrentTappId());
					} else
					{
						customBottomNavigationView.setSelectionIndex(0);
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// The app's default status bar color is restored only when no location
					// fragment remains.
					if (m_navigationManager.getChaynsLocationFragment() == null)
					{
						SlitteApp.setStatusBarColor(this, SlitteApp.getChaynsAppStatusbarColor());
					}
				}
				if(SlitteApp.isChaynsApp()) {
					if ((slidingQRScannerLayout != null && slidingQRScannerLayout.getQrScannerDialog() != null)) {
						slidingQRScannerLayout.getQrScannerDialog().resizeDragView(true);
					}
				}
			}));
		}
		if(m_navigationManager != null){
			// Resumes the NewURLFragment web view that the site in-animation paused in
			// onAnimationStart.
			Fragment currentFragment = m_navigationManager.getCurrentFragment();
			if(currentFragment instanceof NewURLFragment){
				if (((NewURLFragment) currentFragment).getWebView() != null){
					((NewURLFragment) currentFragment).getWebView().onResume();
				}
			}
		}

	}

	/**
	 * Must run before the site in-animation is passed to startSiteAnimation; until then the field
	 * is null and startSiteAnimation returns without doing anything.
	 */
	private void setupChaynsSiteAnimations()
	{
		chaynsSiteViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up);
		chaynsSiteViewInAnimation.setInterpolator(new DecelerateInterpolator());
		chaynsSiteViewInAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Pauses the current NewURLFragment web view while the site view covers it.
				if(m_navigationManager != null){
					Fragment currentFragment = m_navigationManager.getCurrentFragment();
					if(currentFragment != null && currentFragment instanceof NewURLFragment){
						if (((NewURLFragment) currentFragment).getWebView() != null){
							((NewURLFragment) currentFragment).getWebView().onPause();
						}
					}
				}
				chaynsSiteViewCreated = true;
				// Hides centerIcon 10 seconds after the animation starts, whether or not the
				// animation has ended by then.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUiThread(() -> centerIcon.setVisibility(View.GONE));
					}
				}, 10000);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Repeats the color steps of onLocationAnimationInEnd without the d3 branch or the
				// drag-view resize. It reads the mode and color stored by the last location
				// in-animation, so if none has ended yet the status bar background is skipped.
				rlChaynsContent.post(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								if (customBottomNavigationView != null)
								{
									customBottomNavigationView.clearSelection();
								}
								if (SlitteApp.isChaynsApp())
								{
									((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.bnv_inactive_bgcolor));
									clearBottomViewSelection();
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && chaynsSiteColorMode != null && chaynsSiteMainColor != null)
								{
									int backgroundColor = getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor);

									if(!SlitteApp.isChaynsApp())
									{
										backgroundColor = ColorManager.getINSTANCE().getTappBackground();
									}
									ColorUtils.setAlphaComponent(backgroundColor, 100);
									SlitteApp.setStatusBarColor(SlitteActivity.getInstance(), backgroundColor);
								}
								if(!SlitteApp.isChaynsApp())
								{
									chaynsSiteColorMode = ColorManager.getINSTANCE().getMode();
								}
								boolean useWhiteStatusTextColor = chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK;
								SlitteApp.setStatusBarTextColor(SlitteActivity.getInstance(), useWhiteStatusTextColor);
								new Handler().postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if (SlitteActivity.this.slidingQRScannerLayout != null)
										{
											SlitteActivity.this.slidingQRScannerLayout.checkSliderOffset();
										}
									}
								}, 500);
							}
						});
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
	}

	/**
	 * A null view or animation is ignored. The same animation instance is not restarted while it
	 * is still running, but a different animation, or one that has ended, replaces
	 * lastSiteAnimation and starts. The activity's intent is passed to handleScreenShotIntent
	 * after every start.
	 */
	private void startSiteAnimation(View view, Animation animation)
	{
		if (view == null || animation == null)
		{
			return;
		}
		if(lastSiteAnimation != null && !lastSiteAnimation.hasEnded() && lastSiteAnimation == animation)
		{
			return;
		}else{
			lastSiteAnimation = animation;
		}
		view.startAnimation(animation);
		handleScreenShotIntent(getIntent());
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen by name. getIdentifier returns 0 when the name is not found,
		// so the method then returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * While the keyboard is open, the bottom bar is hidden and the fragment container's bottom
	 * margin is set to 0. setLayoutParams re-applies the mutated params so the new margin takes
	 * effect. The QR scanner views are changed only in the isChaynsApp variant; otherwise the
	 * method returns after handling the bottom bar.
	 */
	private void handleKeyboardOpened() {
		if (isKeyboardOpen) {
			if (rlBottomNavigationView != null){
				rlBottomNavigationView.setVisibility(View.GONE);
				if (rlFragmentContainer != null) {
					((RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams()).bottomMargin = 0;
					rlFragmentContainer.setLayoutParams(rlFragmentContainer.getLayoutParams());
				}
			}
			if (rlBottomNavigationViewContainer != null){
				rlBottomNavigationViewContainer.setVisibility(View.GONE);
			}
			if(!SlitteApp.isChaynsApp()){
				return;
			}
			if (slidingQRScannerLayout != null) {
				((RelativeLayout.LayoutParams) slidingQRScannerLayout.getLayoutParams()).bottomMargin = 0;
				slidingQRScannerLayout.setLayoutParams(slidingQRScannerLayout.getLayoutParams());
			}
			View qrscannerContent = findViewById(R.id.qrscanner_content);
			if (qrscannerContent != null){
				qrscannerContent.setVisibility(View.GONE);
			}
			if (fakeHandleContainer != null){
				fakeHandleContainer.setVisibility(View.GONE);
			}
		} else {
			if(rlBottomNavigationView != null) {
				rlBottomNavigationView.setVisibility(View.VISIBLE);
				if (rlFragmentContainer != null) {
					// The fragment margin is restored only when the sliding QR scanner is enabled;
					// otherwise it stays at the value it already had.
					if (SlitteApp.isEnableSlidingQrScanner()) {
						((RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
						rlFragmentContainer.setLayoutParams(rlFragmentContainer.getLayoutParams());
					}
				}
			}
			if (rlBottomNavigationViewContainer != null){
				rlBottomNavigationViewContainer.setVisibility(View.VISIBLE);
			}
			if(!SlitteApp.isChaynsApp()){
				return;
			}
			if(slidingQRScannerLayout != null){
				((RelativeLayout.LayoutParams) slidingQRScannerLayout.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
				slidingQRScannerLayout.setLayoutParams(slidingQRScannerLayout.getLayoutParams());
			}
			View qrscannerContent = findViewById(R.id.qrscanner_content);
			if (qrscannerContent != null){
				qrscannerContent.setVisibility(View.VISIBLE);
			}
			if (fakeHandleContainer != null){
				fakeHandleContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideChaynsLogo() {
		// The logo stays visible while getShowNoSitesView is true.
		if (!getShowNoSitesView() && ivChaynsLogo != null){
			ivChaynsLogo.setVisibility(View.GONE);
		}
		if(isFirstLogoShown) {
			isFirstLogoShown = false;
			ImageView tempIcon = (ImageView)findViewById(R.id.tempIcon);
			if (tempIcon != null){
				tempIcon.setVisibility(View.GONE);
			}
		}
		hideFirstImage();
		processIntentAsync = false;
	}

	private static void setViewTopMargin(Activity activity) {
		activity.findViewById(android.R.id.content).getRootView();
	}

	/**
	 * Worked example: a 4000x3000 image with a 500x500 request gives halves of 2000 and 1500. The
	 * loop doubles to 2 (1000 and 750 are both above 500), then to 4 (500 and 375 are not), and
	 * returns 4, so the image decodes at 1000x750. If the bounds decode fails, outWidth and
	 * outHeight are -1 and the result stays 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Reads the file twice. The first pass fills only outWidth and outHeight without allocating
	 * pixels, and the second pass decodes at the computed scale. BitmapFactory returns null if the
	 * file cannot be decoded.
	 */
	private Bitmap decodeSampledBitmap(String picturePathString, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePathString, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(picturePathString, options);
	}

	/**
	 * Otto delivers OnAppBackgroundUpdate events here; the container background is rebuilt only
	 * when the event reports a background change.
	 */
	@Subscribe
	public void onAppBackgroundUpdate(OnAppBackgroundUpdate onAppBackgroundUpdate){
		if(onAppBackgroundUpdate.isBgChange()){
			setContainerBackground();
		}
	}

}
