package com.Renrivo.android.slitte.task;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.drawerlayout.widget.DrawerLayout;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;

import java.lang.ref.WeakReference;

/**
 * Shows the tapp that a select event names on the main screen: the tapp (or sub-tapp) is looked
 * up off the UI thread, then an exclusive tapp gets its own screen, any other one is recorded in
 * the back history (unless it is the current one already) and handed to the navigation with the
 * event's parameters. As the tasks run in parallel, one that ends after a later selection has
 * been shown is dropped, so the last selection stays shown.
 */
public class SelectTappTask extends AsyncTask<Void, Void, Tab> {

    private final WeakReference<Activity> m_activity;
    private final OnSelectTapEvent m_event;
    private static int s_created = 0;
    private static int s_shown = 0;
    private final int m_number;

    public SelectTappTask(Activity activity, OnSelectTapEvent event) {
        m_activity = new WeakReference<>(activity);
        m_event = event;
        m_number = ++s_created;
    }

    @Override
    protected Tab doInBackground(Void... voids) {
        int tappId = m_event.getTappID();
        Tab tab = TabManager.getINSTANCE().getTapp(tappId);
        if (tab == null) {
            tab = SubTappManager.getINSTANCE().getSubTapp(tappId);
        }
        return tab;
    }

    @Override
    protected void onPostExecute(Tab tab) {
        Activity activity = m_activity.get();
        if (tab == null || !(activity instanceof SlitteActivity) || activity.isFinishing() || m_number < s_shown) {
            return;
        }
        s_shown = m_number;
        SlitteActivity slitteActivity = (SlitteActivity) activity;
        BaseNavigationManager navigationManager = slitteActivity.getNavigationManager();
        if (navigationManager == null || navigationManager.startExclusiveView(slitteActivity, tab)) {
            return;
        }

        // a re-selection of the current tapp (as at start) is not a new step back
        if (TabManager.getINSTANCE().getCurrentTappId() != tab.getTappID()) {
            slitteActivity.addToHistory(m_event);
        }
        TabManager.getINSTANCE().setCurrentTappId(tab.getTappID());
        if (m_event.getParams() != null && navigationManager.getFragmentById(tab.getTappID()) == null) {
            // the tapp's page comes to be first, so that the parameters can reach it
            navigationManager.selectTapp(tab, null, false);
        }
        navigationManager.selectTapp(tab, m_event.getParams(), m_event.isForceRefresh());

        if (m_event.isCloseDrawer()) {
            DrawerLayout drawerLayout = slitteActivity.findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        }
    }
}
