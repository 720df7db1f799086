/*
 * Hosts a stack of IntercomThreadFragment pages in one container, each keyed by a view id that
 * also serves as its fragment tag. addFragment either reuses an existing tagged fragment through
 * showFragment or creates, adds and registers a new one. showFragment hides every other fragment
 * and records the chosen one in threadFragment, which pullToRefresh and onBackPressed then read. A
 * static Instance exposes the live activity between onCreate and onDestroy. Pressing back first
 * gives the current web view's back-navigation callback a chance to take over, and otherwise
 * notifies listeners and closes the whole activity.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.WebDialog;

import java.util.HashMap;

public class IntercomThreadActivity extends AppCompatActivity
{
	public final static String VIEW_URL = "VIEW_URL";
	public final static String SHADOW_VISIBLE = "SHADOW_VISIBLE";
	public final static String INTERCOM_HEADER = "INTERCOM_HEADER";
	public static final String WV_TAG = "WV_TAG";
	public static final String TAPP_ICON = "TAPP_ICON";
	public static final String ON_BACK = "ON_BACK";
	public static final String ON_VIEW_CHANGE = "ON_VIEW_CHANGE";
	public static final String CALLBACK = "CALLBACK";

	public static String INTERCOM_BUNDLE = "INTERCOM_BUNDLE";
	public static String VIEW_ID = "VIEW_ID";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that window.
	 */
	private static IntercomThreadActivity Instance;

	private int mainColor;
	private int subTitleColor;

	private FragmentManager m_fragmentManager;

	private View actionBarView;

	/**
	 * The fragment currently shown. It stays null until addFragment, showFragment or state restore
	 * sets it, and pullToRefresh and onBackPressed skip their fragment work while it is null.
	 */
	private IntercomThreadFragment threadFragment = null;

	private CloseInternalURLCall.CloseInternalURLCallData m_chaynsCallResultData;

	/**
	 * Maps view ids to their fragments. It is filled on add and rebuilt from the fragment manager
	 * after recreation; keys are stored exactly as given, while showFragment matches tags ignoring
	 * case.
	 */
	private HashMap<String, IntercomThreadFragment> threadFragments;

	public static IntercomThreadActivity getInstance()
	{
		return Instance;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intercom_thread);

		Instance = this;

		this.threadFragments = new HashMap<>();

		// setup status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (SlitteApp.isChaynsApp())
			{
				SlitteApp.setStatusBarColor(this, Color.WHITE);
			} else
			{
				final int location = ColorManager.getINSTANCE().getTappBackground();
				SlitteApp.setStatusBarColor(this, location);
			}

			boolean isDarkColor;
			if (SlitteApp.isChaynsApp())
			{
				// Chayns app: dark if system dark mode is on or the main activity's location color
				// mode is DARK.
				isDarkColor = (SlitteApp.isDarkModeOn(this)
						|| (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK));
			} else
			{
				isDarkColor = ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK;
			}

			SlitteApp.setStatusBarTextColor(this, isDarkColor);
		}

		// On first launch the page comes from the INTERCOM_BUNDLE extra. After recreation the
		// fragment manager already holds the fragments, so only the map is rebuilt and the visible
		// one becomes current.
		if (savedInstanceState == null)
		{
			addFragment(this.getIntent().getBundleExtra(INTERCOM_BUNDLE));
		} else
		{
			for (final Fragment fragment : this.getSupportFragmentManager().getFragments())
			{
				if (fragment instanceof IntercomThreadFragment && fragment.getTag() != null)
				{
					this.threadFragments.put(fragment.getTag(), (IntercomThreadFragment) fragment);
					if (!fragment.isHidden())
						this.threadFragment = (IntercomThreadFragment) fragment;
				}
			}
		}
		// Assigned after the first addFragment call, which is why addFragment fetches the manager
		// itself when it is still null.
		this.m_fragmentManager = this.getSupportFragmentManager();
	}

	/**
	 * Sets the CloseInternalURLCall.CloseInternalURLCallData
	 *
	 * @param data
	 */
	public void setChaynsCallResultData(final CloseInternalURLCall.CloseInternalURLCallData data)
	{
		this.m_chaynsCallResultData = data;
	}


	/**
	 * Enables or disables Swipe to Refresh Layout
	 */
	public void pullToRefresh(final boolean on)
	{
		if (threadFragment == null)
			return;

		final NewURLFragment urlFragment = (NewURLFragment) threadFragment.getNewUrlFragment();

		final ChaynsSwipeToRefreshWebView swipeRefreshLayout = urlFragment.getRefreshableView();

		if (swipeRefreshLayout == null)
			return;

		// Posting runs the enable change on the layout's UI thread, so callers on other threads
		// can use this method.
		swipeRefreshLayout.post(() -> swipeRefreshLayout.setEnabled(on));
	}

	/**
	 * Adds a new Fragment with a given Bundle to this Activity
	 *
	 * @param arguments
	 */
	public void addFragment(final Bundle arguments)
	{
		final int containerId = R.id.fragment_container;

		if (this.m_fragmentManager == null)
			this.m_fragmentManager = this.getSupportFragmentManager();

		// Null arguments are ignored; the work runs on the UI thread because fragment transactions
		// are committed there.
		if (arguments != null)
		{
			// add fragment in UI thread
			this.runOnUiThread(() ->
			{

				// A bundle without VIEW_ID is accepted only when its WV_TAG is the same object (==
				// comparison) as the current web view's tag. It then reuses the current fragment's
				// tag, so it is shown again with an updated header; any other bundle is dropped.
				String viewID = arguments.getString(VIEW_ID);

				if (viewID == null)
				{
					if (threadFragment != null
							&& threadFragment.getNewUrlFragment() instanceof NewURLFragment
							&& ((NewURLFragment) threadFragment.getNewUrlFragment()).getWebView().getTag() == arguments.getParcelable(WV_TAG))
					{
						viewID = threadFragment.getTag();
					} else
					{
						return;
					}
				}

				final FragmentTransaction fragmentTransaction = this.m_fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);

				// For an existing tag, showFragment commits its own transaction, and this one then
				// commits with no operations added.
				if (this.m_fragmentManager.findFragmentByTag(viewID) != null)
				{
					showFragment(viewID, arguments);
				} else
				{
					// The new fragment receives the whole bundle as arguments, is added under
					// viewID and put on the back stack; fragments already present are not hidden
					// here.
					this.threadFragment = (IntercomThreadFragment) Fragment.instantiate(SlitteApp.getAppContext(),
							IntercomThreadFragment.class.getName(), arguments);

					fragmentTransaction.add(containerId, this.threadFragment, viewID);
					fragmentTransaction.addToBackStack(null);

					this.threadFragments.put(viewID, this.threadFragment);
				}

				fragmentTransaction.commit();
			});
		}
	}

	/**
	 * Displays a Fragment with a given viewID
	 *
	 * @param viewID
	 * @param arguments
	 */
	public void showFragment(final String viewID, final Bundle arguments)
	{
		final FragmentTransaction fragmentTransaction = this.m_fragmentManager.beginTransaction();
		// Enter uses a fade in, exit uses slide_in_from_left.
		fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.slide_in_from_left);
		for (final Fragment fragment : m_fragmentManager.getFragments())
		{
			// Tags match ignoring case. Every non-matching fragment, including ones that are not
			// IntercomThreadFragment, is hidden; the matching one is cast to
			// IntercomThreadFragment.
			if (fragment.getTag() != null && fragment.getTag().equalsIgnoreCase(viewID))
			{
				final IntercomThreadFragment frag = ((IntercomThreadFragment) fragment);
				this.threadFragment = frag;
				frag.updateHeader(arguments);
				fragmentTransaction.show(fragment);
				fragmentTransaction.addToBackStack(null);
				// onViewChange runs immediately, before the transaction is committed below.
				frag.onViewChange(true);
			} else
			{
				fragmentTransaction.hide(fragment);
				if (fragment instanceof IntercomThreadFragment)
					((IntercomThreadFragment) fragment).onViewChange(false);
			}

		}

		fragmentTransaction.commit();

	}

	@Override
	public void onBackPressed()
	{
		// If the current web view registered DISABLE_BACK_NAVIGATION, that callback gets the press
		// with null and the activity stays open.
		if (threadFragment != null && threadFragment.getNewUrlFragment() instanceof NewURLFragment)
		{
			final ChaynsWebView wv = ((NewURLFragment) threadFragment.getNewUrlFragment()).getWebView();

			if (wv != null)
			{
				if (wv.getChaynsCalls().hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION))
				{
					wv.getChaynsCalls().getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null);
					return;
				}
			}
		}

		final int backstackCounter = this.m_fragmentManager.getBackStackEntryCount();

		// send onBackPressedEvent
		try
		{
			// Exceptions from posting are swallowed so closing always proceeds.
			EventBus.getInstance().post(new OnBackPressedEvent());
		} catch (Exception e)
		{
		}

		if (SlitteActivity.getInstance() != null)
			SlitteActivity.getInstance()
					.setToolbarBackgroundColor(false,
							true,
							SlitteActivity.getInstance());

		// Back finishes the activity instead of popping the fragment back stack, so all threads
		// close together.
		this.finish();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are also forwarded to PermissionManager so its pending requests started here get
		// answered.
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (SlitteActivity.getInstance() != null)
			SlitteActivity.getInstance().handleSelectFileActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish()
	{
		super.finish();

		// Called after super.finish so the exit uses these animations.
		this.overridePendingTransition(R.anim.fragment_fade_in, R.anim.slide_out_to_right);

		if (WebDialog.getInstance() != null)
			WebDialog.getInstance().resetWebDialogs();
	}

	@Override
	public void onAttachFragment(final Fragment fragment)
	{
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared before super.onDestroy so getInstance no longer returns the destroyed activity.
		Instance = null;

		super.onDestroy();
	}
}
