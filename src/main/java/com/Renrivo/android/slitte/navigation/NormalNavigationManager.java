/*
 * Keeps one shared manager that maps tapp ids to Fragments in a single activity container and
 * switches which one is visible through FragmentManager transactions. init must run first to bind
 * the activity, the container id and its FragmentManager; until then getFragmentById returns null.
 * setFragmentNew creates or reattaches a tapp's fragment and then shows it. The location methods
 * add, show, hide or remove ChaynsLocationFragment instances, stored under key -200 or under their
 * own tapp id, and update drops fragments whose tapps are gone or changed. Many transactions are
 * committed only while the activity is at least RESUMED.
 */
package com.Renrivo.android.slitte.navigation;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NormalNavigationManager extends BaseNavigationManager {

    /**
     * Created on the first getINSTANCE call and then shared by every caller.
     */
    private static NormalNavigationManager  INSTANCE;

    /* ====================
     *  private Attributes
     * ==================== */
    private static final String          TAG = NormalNavigationManager.class.getName();

    private AppCompatActivity            m_activity;

    private int                          m_fragmentContainerID;

    private FragmentManager             m_fragmentManager;

    /**
     * Fragments this manager has added, keyed by tapp id; the non-sticky location fragment goes
     * under key -200. All lookups read this map rather than FragmentManager, so a fragment added
     * by other code is not found here.
     */
    private SparseArray<Fragment>        m_fragments = new SparseArray<>();

    /**
     * Only the keys are used; every put here stores null. update walks these keys to decide which
     * fragments to drop, and removeFragment(int) deletes them.
     */
    private SparseArray<Integer>        tappIds     = new SparseArray<>();

    /**
     * When true, showFragment also hides the location fragment after switching tapps.
     */
    private boolean                      showLocation = false;
    /**
     * Set at the end of setChaynsLocationFragment and cleared by closeChaynsLocationFragment;
     * getOpenChaynsLocationFragment returns null while it is false.
     */
    private boolean                      chaynsLocationFragmentCreated;


    public static NormalNavigationManager getINSTANCE() {

        if (INSTANCE == null) {
            INSTANCE = new NormalNavigationManager();
        }

        return INSTANCE;
    }

    /* ========================
     *  Constructors / Inits
     * ======================== */
    // ======= Init =======
    @Override
    public void init(AppCompatActivity activity,
                     int fragmentContainerID,
                     OnPageChanged onPageChanged) {

        m_activity = activity;
        m_fragmentContainerID = fragmentContainerID;
        m_onpageChanged = onPageChanged;

        // getFragmentById checks this field, so lookups before init return null instead of reading
        // the map.
        m_fragmentManager = m_activity.getSupportFragmentManager();
    }

    @Override
    public int getInfoCenterTappId() {
        return SlitteActivity.firstTappId;
    }

    @Override
    protected Fragment setFragmentNew(int tappId) {
        /************** Extern Start Url **************/
        int toShowAppId;
        // Outside the chayns app the argument is ignored; for example setFragmentNew(42) shows the
        // first tapp instead of tapp 42.
        if(!SlitteApp.isChaynsApp()){
            toShowAppId = SlitteActivity.getInstance().getFirstTappId();
        } else{
            toShowAppId = tappId;
        }

        Fragment fragment = getFragmentNew(toShowAppId);

        Tab tabObject = TabManager.getINSTANCE().getTapp(toShowAppId);

        if(tabObject != null) {
            tabObject.setInjectHeader(true);
            // Registers the id so a later update call checks whether this tapp still exists.
            tappIds.put(tabObject.getTappID(), null);
            tabObject.setLoadOnFirstShow(true);
            // Reuses the stored fragment and creates one from the Tab only when none is stored.
            if (fragment == null) {
                fragment = TabManager.createViewFragment(tabObject);
            }
        }

        FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        // The fade animation applies only outside the chayns app.
        if(!SlitteApp.isChaynsApp()) {
            transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
        }

        // For an unknown tapp the transaction is never committed and null is returned.
        if (fragment != null && tabObject != null) {
            try {
                // A fragment the manager already holds is only shown; adding it a second time
                // would make FragmentManager throw.
                if(!m_fragmentManager.getFragments().contains(fragment)) {
                    Fragment alreadySaved = m_fragments.get(tabObject.getTappID());
                    // A detached fragment is reattached so the same instance and its state come
                    // back instead of a new one being added.
                    if(alreadySaved != null && alreadySaved.isDetached()){
                        transaction.attach(alreadySaved);
                    } else{
                        // The tag is the tapp id as text; append also replaces an existing value
                        // for the same key.
                        transaction.add(m_fragmentContainerID, fragment, "" + tabObject.getTappID());
                        m_fragments.append(tabObject.getTappID(), fragment);
                    }

                    // commitNow throws once the activity state is saved, so below RESUMED the
                    // transaction is simply not committed.
                    if (isActivityAtLeastResumed()) {
                        transaction.commitNow();
                    }
                }
                // showFragment runs its own transactions, so the fragment becomes visible even if
                // the add above was not committed.
                showFragment(fragment);
            } catch (Exception e) {
                e.printStackTrace();

                Log.e(TAG, e, "setFragmentNew exception",
                        new LogData().add("tappId", toShowAppId));
            }

            return fragment;
        }

        return null;
    }

    private boolean isActivityAtLeastResumed() {
        // With no activity instance the check fails, and every caller then skips its commit.
        if (SlitteActivity.getInstance() == null) {
            return false;
        }

        SlitteActivity.getInstance().getLifecycle().getCurrentState();
        return SlitteActivity.getInstance().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override public boolean isShowLocation() {
        return showLocation;
    }

    // Sticky Location are not closed, they are just hided
    @Override
    public Fragment closeChaynsLocationFragment(int tappId) {
        Fragment loadFragment = getFragmentNew(tappId);
        Fragment chaynsLocationFragment = getFragmentNew(-200);

        Tab tabObject = TabManager.getINSTANCE().getTapp(tappId);

        if(tabObject != null) {
            tabObject.setInjectHeader(true);
            tappIds.put(tabObject.getTappID(), null);
            tabObject.setLoadOnFirstShow(true);
            if (loadFragment == null) {
                loadFragment = TabManager.createViewFragment(tabObject);
            }
        }

        FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        // With the out-animation flag the location fragment scales down; otherwise the activity is
        // told right away that the out-animation ended.
        if(SlitteActivity.getInstance().showLocationOutAnimation) {
            transaction.setCustomAnimations(R.anim.no_anim, R.anim.chaynssite_scale_down);
        }
        else {
            SlitteActivity.getInstance().onLocationAnimationOutEnd(true);
        }

        // If nothing is stored under -200 no removal happens, but the flags below are still reset.
        if(chaynsLocationFragment != null) {
            try {
                transaction.remove(chaynsLocationFragment);
                if(loadFragment.isDetached()){
                    transaction.attach(loadFragment);
                }

                if (isActivityAtLeastResumed()) {
                    transaction.commitNow();
                }
            } catch (Exception e) {
                e.printStackTrace();

                Log.e(TAG, e, "closeChaynsLocationFragment exception",
                        new LogData().add("tappId", tappId));
            }
            // The map entry is deleted even when the commit was skipped.
            m_fragments.delete(-200);
        }

        // Cleared before showFragment below, so showFragment does not call
        // showHideChaynsLocationFragment again.
        this.showLocation = false;
        chaynsLocationFragmentCreated = false;

        // Show the fragment of the first tapp
        if(getFragmentById(SlitteActivity.firstTappId) != null){
            showFragment(getFragmentById(SlitteActivity.firstTappId));
        }

        return loadFragment;
    }

    @Override
    public void showHideChaynsLocationFragment(int tappId, boolean show) {
        // The flag changes even when no location fragment is found and nothing else happens.
        showLocation = show;

        Fragment fragment = null;
        Fragment currentFragment = null;

        // A sticky location is stored under its own tapp id. It becomes the target, and the
        // fragment under -200 counts as current only while it is visible.
        if(getFragmentById(tappId) instanceof ChaynsLocationFragment && ((ChaynsLocationFragment)getFragmentById(tappId)).isStickyLocation()){
            fragment = getFragmentById(tappId);
            currentFragment = getFragmentNew(-200);
            if(currentFragment == null || !currentFragment.isVisible()){
                currentFragment = getCurrentFragment();
            }
        } else{
            fragment = getFragmentNew(-200);
            currentFragment = getCurrentFragment();
        }

        // Falls back to the current fragment, so the method acts only when that one is a location
        // fragment.
        if(fragment == null){
            fragment = currentFragment;
        }

        try {
            if (fragment instanceof ChaynsLocationFragment) {
                FragmentTransaction transaction = m_fragmentManager.beginTransaction();

                if (show) {
                    // The web content being covered is told that it is left, before the location
                    // fragment appears.
                    if(currentFragment instanceof NewURLFragment && ((NewURLFragment)currentFragment).getWebView() != null &&
                            ((NewURLFragment)currentFragment).getWebView().getChaynsCalls() != null){
                        ((NewURLFragment)currentFragment).getWebView().getChaynsCalls().tappVisibilityChanged("onLeave");
                    }

                    transaction.show(fragment);
                    // Hiding the rest in the same transaction makes the location fragment the only
                    // visible one after a single commit.
                    hideAllFragmentsExcept(transaction, fragment);

                    if (isActivityAtLeastResumed()) {
                        transaction.commitNow();
                    }

                    // A paused location web view is resumed by calling onResume directly, since
                    // showing a fragment does not resume it.
                    if (((ChaynsLocationFragment) fragment).isWebviewPaused()) {
                        fragment.onResume();
                    }

                    // Sticky locations are remembered by their own tapp id, non-sticky ones by
                    // -200, so later lookups find the right entry.
                    if (((ChaynsLocationFragment) fragment).isStickyLocation()) {
                        setLastSelectedTappId(tappId);
                    } else {
                        setLastSelectedTappId(-200);
                    }

                    SlitteActivity.getInstance().onLocationAnimationInEnd();
                } else {

                    if(fragment.isVisible()) {
                        SlitteActivity.getInstance().onLocationAnimationOutEnd(false);
                    }

                    // When hiding for the first tapp while it is a NewURLFragment and the last
                    // selection was the id from the david3_tappid resource, the first tapp is
                    // reattached and shown rather than just hiding the location.
                    if (tappId == SlitteActivity.firstTappId &&
                            getFragmentById(SlitteActivity.firstTappId) instanceof NewURLFragment && getLastSelectedTappId() == m_activity.getResources().getInteger(R.integer.david3_tappid)) {
                        Fragment firstFragment = getFragmentById(SlitteActivity.firstTappId);

                        transaction.attach(firstFragment);
                        transaction.show(firstFragment);
                        hideAllFragmentsExcept(transaction, firstFragment);

                        if (isActivityAtLeastResumed()) {
                            transaction.commitNow();
                        }
                    } else {
                        // Otherwise the location fragment is only hidden, and only when the commit
                        // is allowed.
                        if (isActivityAtLeastResumed()) {
                            transaction.hide(fragment).commitNow();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, e, "showHideChaynsLocationFragment exception",
                    new LogData().add("tappId", tappId)
                                 .add("show", show));
        }
    }

    /**
     * Adds a hide for each visible fragment other than the given one to the caller's transaction;
     * nothing is committed here.
     */
    private void hideAllFragmentsExcept(FragmentTransaction transaction, Fragment exceptFragment) {
        for (Fragment f : m_fragmentManager.getFragments()) {
            if (f != exceptFragment && !f.isHidden()) {
                transaction.hide(f);
            }
        }
    }

    @Override
    public ChaynsLocationFragment getChaynsLocationFragment() {
        // Returns the location fragment only when it is the current fragment; detachFragment uses
        // this as its gate.
        Fragment fragment = getCurrentFragment();
        if(fragment instanceof ChaynsLocationFragment){
            return (ChaynsLocationFragment)fragment;
        }
        return null;
    }

    @Override
    public ChaynsLocationFragment getOpenChaynsLocationFragment() {
        Fragment fragment = null;
        // The fragment under -200 is returned only while the created flag is set.
        if(chaynsLocationFragmentCreated){
            fragment = getFragmentById(-200);
        }
        if(fragment instanceof ChaynsLocationFragment){
            return (ChaynsLocationFragment)fragment;
        }
        return null;
    }

    @Override
    public void setShowLocation(boolean show) {
        showLocation = show;
    }

    @Override
    public boolean isChaynsLocationFragmentCreated() {
        return chaynsLocationFragmentCreated;
    }

    @Override
    public Fragment setChaynsLocationFragment(Bundle locationData) {
        // Sticky locations take a separate path that keeps them stored by tapp id.
        if(locationData.getBoolean("BUNDLE_STICKY_LOCATION", false)){
            return setChaynsStickyLocationFragment(locationData);
        }

        // The first tapp is reattached and shown before the location fragment is added on top of
        // it; reattachFragment posts its work to the UI thread.
        reattachFragment(getFragmentById(SlitteActivity.firstTappId));
        showFragment(getFragmentById(SlitteActivity.firstTappId));

        Fragment fragment = createChaynsLocation(locationData);
        try {
            FragmentTransaction transaction = m_fragmentManager.beginTransaction();

            if(fragment != null) {
                /********* Add Animation for Location Fragment **********/
                boolean showAnimationIn = locationData.getBoolean("BUNDLE_SHOW_ANIMATION_IN", true);
                if(showAnimationIn) {
                    transaction.setCustomAnimations(R.anim.chaynssite_scale_up, R.anim.chaynssite_scale_down);
                }
                else {
                    hideInfoCenterFragment();
                }
                // A fragment that is already added is attached again, since adding it twice would
                // throw.
                if (!fragment.isAdded()) {
                    transaction.add(m_fragmentContainerID, fragment);
                } else {
                    transaction.attach(fragment);
                }

                // Unlike most transactions here, this one is committed asynchronously with no
                // lifecycle check.
                transaction.commit();

                // Stored under -200, which closeChaynsLocationFragment and
                // getOpenChaynsLocationFragment read.
                m_fragments.append(-200, fragment);
                setLastSelectedTappId(-200);
            }
        } catch (Exception  e) {
            e.printStackTrace();

            Log.e(TAG, e, "setChaynsLocationFragment exception");
        }

        // The flag is set even when the transaction threw.
        chaynsLocationFragmentCreated = true;
        return fragment;
    }

    @Override
    public void hideInfoCenterFragment() {
        FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        // Only a NewURLFragment first tapp is detached; any other fragment type is left alone.
        if(getFragmentById(SlitteActivity.firstTappId) instanceof NewURLFragment){
            transaction.detach(getFragmentById(SlitteActivity.firstTappId));
            if (isActivityAtLeastResumed()) {
                transaction.commit();
            }
        }
    }

    @Override
    public Fragment setChaynsStickyLocationFragment(Bundle locationData) {
        // if location already exists show exiting fragment
        int tappId = locationData.getInt("INTENT_FRAGMENT_TAPPID", -1);

        Fragment fragment = null;

        try {
            FragmentTransaction transaction = m_fragmentManager.beginTransaction();

            // A web tapp on screen is hidden in the same transaction that shows the location.
            if(getCurrentFragment() instanceof NewURLFragment){
                transaction.hide(getCurrentFragment());
            }

            fragment = getFragmentById(tappId);

            // A new sticky location is stored under its tapp id, not under -200.
            if(fragment == null) {
                fragment = createChaynsLocation(locationData);
                if (fragment != null) {
                    if (!fragment.isAdded()) {
                        transaction.add(m_fragmentContainerID, fragment);
                        m_fragments.append(tappId, fragment);
                    } else {
                        transaction.show(fragment);
                        // When no transition runs, the animation start and end callbacks are
                        // called back to back so the activity still sees both.
                        SlitteActivity.getInstance().onLocationAnimationInStart();
                        SlitteActivity.getInstance().onLocationAnimationInEnd();
                    }
                    setLastSelectedTappId(tappId);
                }
            } else {
                transaction.show(fragment);
                setLastSelectedTappId(tappId);
                SlitteActivity.getInstance().onLocationAnimationInStart();
                SlitteActivity.getInstance().onLocationAnimationInEnd();
            }

            // The first tapp is detached in the same way as in hideInfoCenterFragment.
            if(getFragmentById(SlitteActivity.firstTappId) instanceof NewURLFragment){
                transaction.detach(getFragmentById(SlitteActivity.firstTappId));
            }

            transaction.commit();
        } catch (Exception  e) {
            e.printStackTrace();

            Log.e(TAG, e, "setChaynsStickyLocationFragment exception");
        }

        return fragment;
    }

    /* ============================
     *  Implement Abstract Methods
     * ============================ */
    @Override
    protected void reattachFragment(Fragment fragment) {
        // Does nothing for null; otherwise the work is posted to the UI thread, so it happens
        // after this method returns.
        if(fragment == null){
            return;
        }
        try {
            m_activity.runOnUiThread(() -> {

                FragmentTransaction transaction = m_fragmentManager.beginTransaction();

                Fragment locationFragment = getFragmentById(-700);

                if (fragment != null) {
                    // Attach only when detached, then show, and hide a location fragment stored
                    // under -700 if there is one.
                    if (fragment.isDetached()) {
                        transaction.attach(fragment);
                    }

                    transaction.show(fragment);
                }

                if (locationFragment instanceof ChaynsLocationFragment) {
                    transaction.hide(locationFragment);
                }

                if (isActivityAtLeastResumed()) {
                    transaction.commitNow();
                }
            });
        } catch (Exception e){
            e.printStackTrace();

            Log.e(TAG, e, "reattachFragment exception");
        }
    }

    @Override
    public void detachFragment(Fragment fragment) {
        // Runs only while the current fragment is a location fragment; otherwise the given
        // fragment stays attached.
        if(getChaynsLocationFragment() != null){
            try {
                m_activity.runOnUiThread(() -> {
                    FragmentTransaction transaction = m_fragmentManager.beginTransaction();

                    Fragment locationFragment = getFragmentById(-700);

                    // Detaches the fragment and shows the location fragment under -700 in the same
                    // transaction.
                    if (!fragment.isDetached()) {
                        transaction.detach(fragment);
                    }

                    if (locationFragment instanceof ChaynsLocationFragment) {
                        transaction.show(locationFragment);
                    }

                    if (isActivityAtLeastResumed()) {
                        transaction.commitNow();
                    }
                });
            } catch(Exception e){
                e.printStackTrace();

                Log.e(TAG, e, "detachFragment exception");
            }
        }
    }

    @Override
    public void setFragmentsColorMode() {
        if(m_fragments == null){
            return;
        }

        try {
            // Every stored fragment reloads its color mode according to its type; other types are
            // skipped.
            for (int i = 0; i < m_fragments.size(); i++) {
                Fragment f = m_fragments.valueAt(i);

                if (f instanceof NewURLFragment) {
                    ((NewURLFragment) f).reloadColormode();
                } else if (f instanceof IntercomThreadFragment) {
                    ((IntercomThreadFragment) f).reloadColorMode();
                } else if (f instanceof ChaynsLocationFragment) {
                    ((ChaynsLocationFragment) f).reloadColormode();
                }
            }
        } catch(Exception e){
            e.printStackTrace();

            Log.e(TAG, e, "setFragmentsColorMode exception");
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        try {
            // Runs one commit per fragment. Hidden NewURLFragments also get their web views
            // paused; the shown one is not resumed here.
            for (Fragment f : m_fragmentManager.getFragments()) {
                if (f == fragment) {
                    m_fragmentManager.beginTransaction().show(f).commit();
                } else {
                    if (f instanceof NewURLFragment) {
                        ((NewURLFragment) f).getWebView().onPause();
                    }

                    m_fragmentManager.beginTransaction().hide(f).commit();
                }
            }
        } catch(Exception e){
            e.printStackTrace();

            Log.e(TAG, e, "showFragment exception");
        }

        // While the location is marked shown, it is hidden after switching, so the new tapp is not
        // left covered.
        if (showLocation && fragment != null) {
            showHideChaynsLocationFragment(fragment.getId(), false);
        }
    }

    @Override
    public Fragment createChaynsLocation(Bundle bundle){

        // The bundle becomes the fragment's arguments; nothing is added to the container here.
        return Fragment.instantiate(SlitteApp.getAppContext(), ChaynsLocationFragment.class.getName(), bundle);
    }

    @Override
    public Fragment getFragmentNew(int tappId) {
        return getFragmentById(tappId);
    }

    @Override
    public Fragment getFragmentById(int tappId) {
        // Returns null before init has set the FragmentManager.
        if (m_fragmentManager == null) {
            return null;
        }

        return m_fragments.get(tappId);
    }

    @Override
    public void update(ArrayList<TabGroup> tabGroups) {
        // remove all fragments which are not used anymore
        ArrayList<Tab> allTapps = null;

        // Collects the tapps that should keep fragments. Null entries, EXCLUSIVE view mode and
        // SubTapp children are left out, so fragments for them get removed.
        if (tabGroups != null && tabGroups.size() > 0) {
            allTapps = new ArrayList<>();
            for (int i = 0; i < tabGroups.size(); i++) {
                if (tabGroups.get(i).getChildren() != null) {
                    for (int j = 0, lenghtChildren = tabGroups.get(i).getChildren().size(); j < lenghtChildren; j++) {
                        // dont save removed, ViewMode Exclusive or sub tapps
                        if (tabGroups.get(i).getChildren().get(j) != null && tabGroups.get(i).getChildren().get(j).getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && !(tabGroups.get(i).getChildren().get(j) instanceof SubTapp)) {
                            allTapps.add(tabGroups.get(i).getChildren().get(j));
                        }
                    }
                }
            }
        }

        // With null or empty tab groups nothing is removed.
        if (tappIds != null && allTapps != null) {
            ArrayList<Integer> removeList = new ArrayList<>();
            // go through tappIds. check if all tapps in allTapps still exist
            for (int i = 0, length = tappIds.size(); i < length; i++) {
                int idOfTapp = tappIds.keyAt(i);
                boolean remove = true;
                for (Tab tab : allTapps) {
                    if (tab.getTappID() == idOfTapp) {
                        Fragment oldFragment = getFragmentNew(tab.getTappID());
                        // A tab that changed against the Tab stored in the fragment's arguments
                        // breaks out with remove still true, so it gets rebuilt later. Example:
                        // tappIds {5, 9} with only tapp 5 present and unchanged removes 9.
                        if (oldFragment != null && tab.hasChanged(((Tab) oldFragment.getArguments().getParcelable("TAB_ARGS_PARCEL")))) {
                            break;
                        }
                        remove = false;
                        break;
                    }
                }

                if (remove) {
                    removeList.add(idOfTapp);
                }
            }

            // Removal happens after the loop because removeFragment(int) deletes keys from
            // tappIds, which would shift the indices being walked.
            for (Integer sa : removeList) {
                removeFragment(sa);
            }
        }
    }

    @Override
    public View getRootView() {
        // The root of the activity's content view.
        return m_activity.findViewById(android.R.id.content).getRootView();
    }

    @Override
    public void clearAllFragments() {
        // Removes every fragment FragmentManager holds, then replaces the map; tappIds keeps its
        // keys.
        if (m_fragmentManager != null) {

            List<Fragment> s = m_fragmentManager.getFragments();
            for (Fragment fragment : m_fragmentManager.getFragments()) {
                if (fragment != null) {
                    removeFragment(fragment);
                }
            }

            s = m_fragmentManager.getFragments();
        }
        m_fragments = new SparseArray<>();
    }

    @Override
    public void removeFragment(int tappId) {

        // Removes the stored fragment from the container, then deletes the id from both maps; for
        // an unknown id only the maps are touched.
        Fragment frag = m_fragments.get(tappId);
        if (frag != null) {
            removeFragment(frag);
        }

        m_fragments.remove(tappId);
        tappIds.remove(tappId);
    }

    @Override
    public List<Fragment> getAllFragments() {
        return m_fragmentManager.getFragments();
    }
    @Override
    public SparseArray<Fragment> getFragmentsList() {
        // Returns the live map, so callers' changes affect this manager.
        return m_fragments;
    }

    private void removeFragment(Fragment fragment) {
        // A destroyed FragmentManager cannot run transactions, so that step is skipped, but web
        // view callbacks are still released below.
        if (!m_fragmentManager.isDestroyed()) {
            try {
                FragmentTransaction transaction = m_fragmentManager.beginTransaction();
                transaction.remove(fragment);

                // As elsewhere, the removal is committed only at RESUMED or later.
                if (isActivityAtLeastResumed()) {
                    transaction.commitNow();
                }

                m_fragmentManager.getFragments().remove(fragment);
            } catch(Exception e){
                e.printStackTrace();

                Log.e(TAG, e, "removeFragment exception");
            }
        }

        // Callbacks registered on the fragment's web view are removed so the removed fragment no
        // longer receives them.
        if (fragment instanceof NewURLFragment) {
            if (((NewURLFragment) fragment).getWebView() != null) {
                ((NewURLFragment) fragment).getWebView().getChaynsCalls().removeCallbacks();
            }
        } else if (fragment instanceof ChaynsLocationFragment) {
            if (((ChaynsLocationFragment) fragment).getWebView() != null) {
                ((ChaynsLocationFragment) fragment).getWebView().getChaynsCalls().removeCallbacks();
            }
        }
    }

    private void removeAllFragments() {
    }
}
