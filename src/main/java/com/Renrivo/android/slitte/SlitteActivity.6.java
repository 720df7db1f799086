/*
 * Hosts the app's main screen: a navigation manager for the page fragments, a bottom navigation
 * bar built from tapp lists, transitions to the preference, push and intercom screens, and sensor
 * handling. setBottomNavigationItems turns Tapp objects into Tab objects, rebuilds the menu only
 * when the set of tabs has changed, and then selects either a pending push target or the
 * preselected tapp. onSensorChanged feeds two consumers from the same events: a one-shot or live
 * orientation callback, and a gravity-driven open and close of the sliding QR scanner. Menu items
 * are matched back to tabs through the tapp ID stored as each item's condensed title.
 */
package com.Renrivo.android.slitte;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Gyroscope;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.ScreenBlinkManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.renrivo.utilities.logger.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens for page changes, tapp scrolling, activity results, ad container events and sensor
 * events; sensor events reach onSensorChanged only while a sensor listener is registered, and
 * unregisterGravitySensor is one way that registration ends.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {

    static final String TAG = SlitteActivity.class.getName();
    /**
     * Public so that other components can reach the current fragment; several methods here
     * dereference it without a null check.
     */
    public BaseNavigationManager m_navigationManager = null;
    public Callback<Object> intercomActivityCallback;
    /**
     * When true, onSensorChanged returns at once as long as an orientation callback is set, which
     * also skips the QR-scanner handling below.
     */
    private boolean isLandscape = false;
    private BottomNavigationView bottomNavigationView;
    private RelativeLayout rlBottomNavigationView;
    private RelativeLayout rlFragmentContainer;
    /**
     * The tabs from the latest setBottomNavigationItems call; it stays null until the first call
     * that gets past the forced-login check.
     */
    private ArrayList<Tab> bottomTabs;
    /**
     * The tab set the menu was last built from, compared against bottomTabs to decide whether a
     * rebuild is needed.
     */
    private ArrayList<Tab> currentBottomTabs;
    private SetBottomTappsCall.IconStyle defaultIconStyle;
    /**
     * Read as a history of opened tapp IDs: its last element is the tapp re-checked in the bottom
     * bar after a refresh.
     */
    private ArrayList<Integer> lastTapps;
    private ScreenBlinkManager screenBlinkManager;
    /**
     * A non-empty value means a push navigation is pending; setBottomNavigationItems then selects
     * pushTabId with pushUrlParam instead of the preselected tapp, and clears this field.
     */
    private String pushUrl;
    private int pushTabId;
    private String pushUrlParam;
    /**
     * Guards hideWebviewScreenshot so that a second call during the 600 ms animation does nothing.
     */
    public boolean isAnimating;
    /**
     * False until the first gravity reading of the QR-scanner path has been stored as the
     * baseline.
     */
    private boolean isFirstYValue;
    private boolean isKeyboardOpen;
    private Callback<PageChangeListenerCall.PageChangeListenerResponse> pageChangeListenerCallback;
    private ArrayList<Integer> pageListenerTypes;

    /**
     * Stores the callback and the listener types for later page-change reports; the access-token
     * response built here is not kept or sent.
     */
    public void setPageChangeListener(boolean addTappSelectionChangedListener, ArrayList<Integer> pageListenerTypes, ArrayList<Integer> selectChangeList, ArrayList<Integer> activeTappsChangeList, Callback<PageChangeListenerCall.PageChangeListenerResponse> pageChangeListenerCallback) {
        this.pageChangeListenerCallback = pageChangeListenerCallback;
        this.pageListenerTypes = pageListenerTypes;
        new PageChangeListenerCall.PageChangeListenerResponse(3,
                "accessTokenChange",
                new PageChangeListenerCall.PageChangeCallbackObject(null, null, null, null, null, null, LoginManager.getInstance().getWebToken()));
    }


    public ScreenBlinkManager getScreenBlinkManager() {
        return screenBlinkManager;
    }

    /**
     * Chooses the target screen by enum constant and not by its numeric value, with Push going to
     * the push preference screen and Preferences to the general one.
     */
    public void startInternalActivity(ACTIVITIES activity) {
        Class aClass = null;
        switch (activity) {
            case Push:
                aClass = NewPushPreferenceActivity.class;
                break;
            case Preferences:
                aClass = SlittePreferenceActivity.class;
                break;
        }

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        startActivity(new Intent(this, aClass));
    }

    /**
     * Opens the intercom thread activity or adds the bundle to the already open one.
     * Hides an open keyboard first and delays the start accordingly.
     */
    public void startIntercomActivity(final Bundle intercomBundle, Callback<Object> callback) {
        // Both the view ID and the "VIEW_URL" entry must be non-empty, otherwise the request is
        // dropped silently and the callback is never called.
        if (intercomBundle == null || TextUtils.isEmpty(intercomBundle.getString(IntercomThreadActivity.VIEW_ID)) || TextUtils.isEmpty(intercomBundle.getString("VIEW_URL"))) {
            return;
        }
        // A null instance means no thread screen is running, so a new one is started; otherwise
        // the bundle is added as a further fragment to the running one.
        if (IntercomThreadActivity.getInstance() == null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View activeView = null;
            // Only a NewURLFragment provides a web view whose window token can be used to close
            // the keyboard.
            if ((m_navigationManager != null) && (m_navigationManager.getCurrentFragment() != null) && m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                activeView = ((NewURLFragment) m_navigationManager.getCurrentFragment()).getWebView();
            }
            int delay = 0;
            if (imm != null && activeView != null) {
                if (isKeyboardOpen) {
                    imm.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
                    // The 200 ms delay is applied only when the keyboard was actually closed;
                    // otherwise the activity starts on the next handler pass with a delay of 0.
                    delay = 200;
                }
            }
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(SlitteActivity.this, IntercomThreadActivity.class);
                intent.putExtra(IntercomThreadActivity.INTERCOM_BUNDLE, intercomBundle);
                // The callback is stored for the thread screen and answered with true before
                // startActivity runs, so the caller hears of success before the new screen
                // appears.
                intercomActivityCallback = callback;
                callback.callback(true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }, delay);
        } else {
            IntercomThreadActivity.getInstance().addFragment(intercomBundle);
        }
    }

    private ImageView shadowBackground;
    private ImageView screenshot;
    public RelativeLayout rlMainContent;

    /**
     * Uses the current rendering of rlMainContent only to get its height: the screenshot slides up
     * by that many pixels while the shadow fades to alpha 0, both over 600 ms.
     */
    public void hideWebviewScreenshot() {
        if (screenshot != null && !isAnimating) {
            rlMainContent.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rlMainContent.getDrawingCache());
            rlMainContent.setDrawingCacheEnabled(false);
            isAnimating = true;
            ArrayList<ObjectAnimator> animators = new ArrayList<>();
            // A single target value animates from the view's current y, so the screenshot ends a
            // full content height above its start.
            animators.add(ObjectAnimator.ofFloat(screenshot, "y", new float[]{bitmap.getHeight() * -1}));
            animators.add(ObjectAnimator.ofFloat(shadowBackground, "alpha", new float[]{0f}));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether((Animator[]) animators.toArray(new ObjectAnimator[animators.size()]));
            animatorSet.setDuration((long) 600);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                // After the animation both overlay views are hidden, the guard is released, and
                // the ImageView children of rlMainContent are removed.
                public void onAnimationEnd(Animator animation) {
                    shadowBackground.setVisibility(View.GONE);
                    screenshot.setVisibility(View.GONE);
                    isAnimating = false;
                    for (int i = 0; i < rlMainContent.getChildCount(); i++) {
                        View v = rlMainContent.getChildAt(i);
                        if (v instanceof ImageView) {
                            rlMainContent.removeView(v);
                        }
                    }
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Treats two lists as equal when they have the same size and every old tab has an identical
     * Gson JSON form somewhere in the new list; order does not matter.
     */
    private boolean checkArrayLists(ArrayList<Tab> oldlist, ArrayList<Tab> newList) {
        if (oldlist == null && newList == null) {
            return true;
        } else if ((oldlist == null && newList != null) || (oldlist != null && newList == null)) {
            // Exactly one list being null counts as a change.
            return false;
        } else if (oldlist.size() != newList.size()) {
            return false;
        } else {
            // Duplicates are not counted: an old list [A, A] and a new list [A, B] have equal
            // sizes and every old entry is found, so the method returns true.
            for (Tab tabOld : oldlist) {
                boolean isContained = false;
                for (Tab tabNew : newList) {
                    if (new Gson().toJson(tabNew).equals(new Gson().toJson(tabOld))) {
                        isContained = true;
                    }
                }
                if (!isContained) {
                    return false;
                }
            }
            return true;
        }
    }

    public ArrayList<Tab> getBottomTabs() {
        return bottomTabs;
    }

    /**
     * Linear search over the last received tabs; returns the first tab with a matching tapp ID, or
     * null when there are no tabs or no match.
     */
    public Tab getBottomTabById(int id) {
        if (bottomTabs != null && bottomTabs.size() > 0) {
            for (Tab tab : bottomTabs) {
                if (tab != null && tab.getTappID() == id) {
                    return tab;
                }
            }
        }
        return null;
    }

    /**
     * All work runs on the UI thread, because it changes layout parameters and menu views and may
     * be called from other threads.
     */
    public void setBottomNavigationItems(final ArrayList<Tapp> tabs, final int preSelectedTappID, SetBottomTappsCall.IconStyle iconStyle) {
        runOnUiThread(() -> {
            if (rlBottomNavigationView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                // The fragment container leaves room at the bottom only when the sliding QR
                // scanner is enabled; otherwise its bottom margin is 0.
                layoutParams.bottomMargin = SlitteApp.isEnableSlidingQrScanner() ? (int) getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter) : 0;
                rlFragmentContainer.setLayoutParams(layoutParams);
                rlBottomNavigationView.setVisibility(View.VISIBLE);
            }
            // With forced login and no logged-in user the bar is emptied and the method ends, so
            // bottomTabs, the saved preferences and the selection stay as they were.
            if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
                bottomNavigationView.getMenu().clear();
                return;
            }
            bottomTabs = new ArrayList<>();
            for (Tapp tapp : tabs) {
                bottomTabs.add(new Tab(tapp));
            }
            // The icon style is stored before the change check, so it is updated even when the
            // menu is not rebuilt.
            defaultIconStyle = iconStyle;
            // A rebuild happens on the first call, after an empty tab set, or when checkArrayLists
            // sees a different set of tabs; an identical set leaves the menu, badges and icons
            // untouched.
            if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs)) {
                currentBottomTabs = bottomTabs;
                // Outside the chayns app the menu is cleared here, so its size is 0 and the fill
                // branch always runs; the refresh-only else branch can only be reached in the
                // chayns app.
                if (!SlitteApp.isChaynsApp()) {
                    bottomNavigationView.getMenu().clear();
                }
                int maxSize = bottomNavigationView.getMaxItemCount();
                if (bottomNavigationView.getMenu().size() < maxSize) {
                    //fill the items.
                    if (bottomTabs != null && bottomTabs.size() > 0) {
                        // i counts only the items actually added, and is used both as the menu
                        // order and as the child index of the matching item view.
                        int i = 0;
                        for (Tab tab : bottomTabs) {
                            if (tab != null) {
                                // Tabs in EXCLUSIVE view mode never get a bottom bar entry, and
                                // neither do tabs whose ID is already in the menu or that arrive
                                // once the bar holds its maximum item count.
                                if (tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                    if (bottomNavigationView.getMenu().size() < maxSize && bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {
                                        String iconName;
                                        if (tab.getIcon() != null) {
                                            iconName = tab.getIcon();
                                        } else {
                                            // Tabs without an icon name fall back to the plus
                                            // icon.
                                            iconName = "fa-plus";
                                        }

                                        FAIconManager iconManager = FAIconManager.getInstance(SlitteActivity.this);
                                        iconManager.getFAIcon(iconName);

                                        // A null style is passed on when no icon style was given,
                                        // so iconAsBitmap chooses the style itself.
                                        Bitmap iconBitmap = iconAsBitmap(iconName, false, false, iconStyle != null ? Iconify.FAIconStyle.fromInt(iconStyle.getValue()) : null);
                                        BitmapDrawable menu_icon = new BitmapDrawable(getResources(), iconBitmap);

                                        bottomNavigationView.getMenu().add(0, tab.getTappID(), i, tab.getText()).setIcon(menu_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        final MenuItem tempMenuItem = bottomNavigationView.getMenu().findItem(tab.getTappID());

                                        // In the chayns app the item at index 4 is added with its
                                        // icon and text, but the badge, condensed title and custom
                                        // icon steps are skipped; the continue also skips the i++
                                        // below, so i stays at 4.
                                        if (SlitteApp.isChaynsApp() && i == 4) {
                                            continue;
                                        }

                                        // The first child of the BottomNavigationView is its menu
                                        // view, and child i of that is the item view of the item
                                        // just added.
                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                                        if (itemView != null) {
                                            // A badge is shown only for suffix type 1 with
                                            // non-empty text; the badge layout is inflated once
                                            // per item view and reused on later updates.
                                            if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                if (badge == null) {
                                                    LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                                    badge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badge);
                                                }
                                                TextView text = (TextView) badge.findViewById(R.id.badge);
                                                text.setText(tab.getSuffix().getText().getValue());
                                                text.setVisibility(View.VISIBLE);
                                            } else {
                                                // remove badge
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                itemView.removeView(badge);
                                            }
                                        }
                                        // The tapp ID is stored as the condensed title so the
                                        // refresh path can map menu items back to tabs.
                                        tempMenuItem.setTitleCondensed(String.valueOf(tab.getTappID()));

                                        String iconUrl = tab.getIconUrl();
                                        final String base64 = tab.getIconBase64();

                                        // A valid Base64 icon takes precedence over an icon URL;
                                        // either kind is applied 100 ms later, with the index
                                        // copied into a final local because the lambda needs an
                                        // effectively final value.
                                        if (StaticMethods.isBase64(base64)) {
                                            final int position = i;
                                            new Handler().postDelayed(() -> setBottomMenuItemBase64(base64, position), 100);
                                        } else if (URLUtil.isValidUrl(iconUrl)) {
                                            final int position = i;
                                            new Handler().postDelayed(() -> setBottomMenuItemUrl(iconUrl, position), 100);
                                        } else {
                                            // reset icon to default icon
                                            resetBottomMenuItemIcon(i);
                                        }
                                        i++;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The menu was not cleared and is already full, so only the badges are
                    // refreshed; each tab is matched to its item through the condensed title that
                    // holds its tapp ID.
                    if (bottomTabs != null && bottomTabs.size() > 0) {
                        for (Tab tab : bottomTabs) {
                            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                                final MenuItem item = bottomNavigationView.getMenu().getItem(i);

                                if (itemView != null && item != null && item.getTitleCondensed() != null && String.valueOf(tab.getTappID()).equals(item.getTitleCondensed().toString())) {
                                    if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                        View badge = itemView.findViewById(R.id.rlBadge);
                                        if (badge == null) {
                                            LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                                            badge = inflater.inflate(R.layout.badge_layout, itemView, false);
                                            itemView.addView(badge);
                                        }
                                        TextView text = (TextView) badge.findViewById(R.id.badge);
                                        text.setText(tab.getSuffix().getText().getValue());
                                        text.setVisibility(View.VISIBLE);
                                    } else {
                                        // remove badge
                                        View badge = itemView.findViewById(R.id.rlBadge);
                                        itemView.removeView(badge);
                                    }
                                }
                            }
                        }
                        // The most recently opened tapp is checked again, with checkable behaviour
                        // turned on for group 0 so that only one item is marked as checked.
                        if (lastTapps.size() > 0) {
                            final int lastTappID = lastTapps.get(lastTapps.size() - 1);
                            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                final MenuItem item = bottomNavigationView.getMenu().getItem(i);
                                if (item.getTitleCondensed() != null && String.valueOf(lastTappID).equals(item.getTitleCondensed().toString())) {
                                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                    item.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The raw tapp list, the preselected ID and the style are saved on every call that
            // gets past the forced-login check, whether or not the menu was rebuilt.
            saveBottomTappsPref(tabs, preSelectedTappID, iconStyle);

            // A pending push target is opened by running chayns.selectTapp in the location web
            // view, for example with ID 12 and parameter "a=1" as selectTapp({"id":12}, "a=1");
            // pushUrl is cleared even when that web view is missing, so the push target is not
            // used again.
            if (!TextUtils.isEmpty(pushUrl)) {
                Map<String, String> headerParams = new HashMap<>();
                String token = LoginManager.getInstance().getWebToken();
                if (token != null) {
                    headerParams.put("Authorization", "Bearer " + token);
                }
                if (m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getWebView() != null) {
                    m_navigationManager.getChaynsLocationFragment().getWebView().loadUrl("javascript:window.chayns.selectTapp({\"id\":" + pushTabId + "}, \"" + pushUrlParam + "\")");
                }
                pushUrl = null;
            } else {
                // Without a pending push the preselected tapp is marked in the bar and recorded as
                // the current tapp.
                setSelectedTabItem(preSelectedTappID);
                TabManager.getINSTANCE().setCurrentTappId(preSelectedTappID);
            }
            adjustBottomTabsPadding();

        });
    }

    private Callback<OrientationListenerCall.OrientationInfo> orientationListenerCallback;
    private boolean liveOrientationInfo;
    private int orientationListenerSamplingRate;
    /**
     * Time of the last orientation report, in units of 100 ms; it is unboxed in the sampling
     * check, so it must hold a value before the first gravity event that arrives while an
     * orientation callback is set.
     */
    private Long currentTimestamp;
    private OrientationListenerCall.Orientation orientation;
    private OrientationListenerCall.Orientation screenOrientation;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The orientation callback is served first; the QR-scanner logic below runs afterwards on
        // the same event.
        if (orientationListenerCallback != null) {

            if (isLandscape) {
                return;
            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The axis with the larger absolute acceleration decides between the portrait and
                // landscape families, and its sign decides between normal and reversed.
                if (Math.abs(sensorEvent.values[1]) > Math.abs(sensorEvent.values[0])) {
                    // Readings within ±1 on the dominant axis, for example a phone lying flat,
                    // leave the previous orientation in place.
                    if (sensorEvent.values[1] > 1) {
                        // Device is in portrait position.
                        orientation = OrientationListenerCall.Orientation.PORTRAIT;
                        Log.d(TAG, "Portrait");
                    } else if (sensorEvent.values[1] < -1) {
                        // Device is upside down position.
                        orientation = OrientationListenerCall.Orientation.REVERSE_PORTRAIT;
                        Log.d(TAG, "Inverse portrait");
                    }
                } else {
                    if (sensorEvent.values[0] > 1) {
                        // Device is in landscape right position (facing left).
                        orientation = OrientationListenerCall.Orientation.LANDSCAPE;
                        Log.d(TAG, "Landscape - right side up");
                    } else if (sensorEvent.values[0] < -1) {
                        // Device is in landscape left position (facing right).
                        orientation = OrientationListenerCall.Orientation.REVERSE_LANDSCAPE;
                        Log.d(TAG, "Landscape - left side up");
                    }
                }
                // Unlike orientation, which follows the physical position of the device,
                // screenOrientation reports how the activity is currently laid out, and it falls
                // back to PORTRAIT for any other value.
                switch (getScreenOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        screenOrientation = OrientationListenerCall.Orientation.LANDSCAPE;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        screenOrientation = OrientationListenerCall.Orientation.REVERSE_PORTRAIT;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        screenOrientation = OrientationListenerCall.Orientation.REVERSE_LANDSCAPE;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    default:
                        screenOrientation = OrientationListenerCall.Orientation.PORTRAIT;
                        break;
                }

            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                // Dividing the nanosecond timestamp by 100,000,000 gives units of 100 ms; with a
                // sampling rate of 500 the threshold is 500 / 100 = 5 units, so reports are sent
                // at most every 0.5 s.
                Long nanoSecond = (sensorEvent.timestamp / 100000000L);
                if (((int) (nanoSecond - currentTimestamp)) >= (orientationListenerSamplingRate / 100f)) {
                    currentTimestamp = nanoSecond;
                    // The gravity components are truncated to whole numbers, so a y of 9.81 is
                    // reported as 9.
                    Gyroscope currentGyroscope = new Gyroscope((int) x, (int) y, (int) z);
                    // The orientation values come from the most recent accelerometer event and are
                    // null if none has arrived yet.
                    OrientationListenerCall.OrientationInfo info = new OrientationListenerCall.OrientationInfo(currentGyroscope, orientation, screenOrientation);
                    if (orientationListenerCallback != null) {

                        orientationListenerCallback.callback(info);

                        // Without live updates the callback receives exactly one report and is
                        // then dropped; the gravity sensor stays registered only while auto scan
                        // is enabled, because the QR-scanner path below still needs it.
                        if (!liveOrientationInfo) {
                            //remove from callbackList
                            orientationListenerCallback = null;
                            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true)) {
                                unregisterGravitySensor();
                            }
                        }
                    }
                }
            }
        }

        // Auto scan defaults to on; with it off, the QR-scanner gesture is ignored entirely.
        if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true)) {
            return;
        }

        // In the background the gesture works only when the bubble preference is enabled, which
        // defaults to off; in the foreground it is suppressed while the chayns site view is
        // visible.
        if (!SlitteApp.isActivityInForeground()) {
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BUBBLE_GYRO_SCANN", false)) {
                return;
            }
        } else if (isChaynsSiteViewVisible()) {
            return;
        }
        if (sensorEvent.sensor.getType() != Sensor.TYPE_GRAVITY)
            return;

        float currentGyroY = sensorEvent.values[1];
        float currentGyroX = sensorEvent.values[0];

        // The first accepted reading is stored as the baseline before the thresholds are checked.
        if (!isFirstYValue) {
            setCurrentGyroY(currentGyroX, currentGyroY);
            isFirstYValue = true;
        }

        // Y is the gravity component along the long axis of the device, so a value of 8 or more
        // means it is held nearly upright; for example, y = 9.2 opens the scanner and the baseline
        // is left unchanged.
        if (currentGyroY >= 8) {
            openSlidingQRScannerGyro(currentGyroX, currentGyroY);
            return;
        } else if (currentGyroY <= 4) {
            setCurrentGyroY(currentGyroX, currentGyroY);
        } else {
            return;
        }

        // A y of 2 or less, for example 1.5, also closes the scanner, while y = 3 only updates the
        // baseline.
        if (currentGyroY <= 2) {
            closeSlidingQRScannerGyro();
        }

    }

    /**
     * Names the internal screens that startInternalActivity can open; each constant carries a
     * fixed number (0 for Preferences, 1 for Push) that can be read through getValue.
     */
    public enum ACTIVITIES {
        Preferences(0),
        Push(1);

        private int value;

        private ACTIVITIES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
