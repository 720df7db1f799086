package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

    /** Three groups as the site's data delivers them: one with a tapp that has a sub-tapp, one empty. */
    private static final String GROUPS = "["
            + "{id:1,showName:'General',tapps:[{id:251441,internalName:'ChaynsId',showName:'chayns ID'},"
            + "{id:250359,internalName:'News',showName:'News',subTapp:{id:999,showName:'Archive'}}]},"
            + "{id:2,showName:'Empty',tapps:[]},"
            + "{id:3,showName:'More',tapps:[{id:-2,internalName:'sites',showName:'Sites'}]}]";

    /**
     * The manager is a singleton shared by all tests, so the groups are delivered again before
     * each one.
     */
    private final TabManager tabManager = TabManager.getINSTANCE();

    @Before
    public void deliverTabs() {
        ArrayList<TabGroup> groups = new Gson().fromJson(GROUPS, new TypeToken<ArrayList<TabGroup>>() { }.getType());
        tabManager.setTabGroups(groups, 5);
    }

    @Test
    public void findsTappsByIdNameShowNameAndPosition() {
        assertEquals("News", tabManager.getTapp(250359).getText());
        assertNull(tabManager.getTapp(4711));
        // Lookup by internal name ignores case, and so does lookup by show name below.
        assertEquals(250359, tabManager.getTappByName("news").getTappID());
        assertEquals(-2, tabManager.getTappByShowName("SITES").getTappID());
        // positions run over all groups; the empty group adds none
        assertEquals(251441, tabManager.getTappByPosition(0).getTappID());
        assertEquals(-2, tabManager.getTappByPosition(2).getTappID());
        assertNull(tabManager.getTappByPosition(3));
        assertNull(tabManager.getTappByPosition(-1));
        // a deep link's InternalName reaches the same tapp
        assertEquals(250359, new OnSelectTapEvent("News", null, OnSelectTapEvent.TapEventType.NAME).getTappID());
        // a sub-tapp is no tapp of the list, so it is not accessible
        assertTrue(tabManager.isTabAccessable(-2));
        assertFalse(tabManager.isTabAccessable(999));
    }

    @Test
    public void findsTheFirstTappOfAGroup() {
        // The first tapp of a group is looked up by the group id; an empty group and an unknown id
        // both give null.
        assertEquals(251441, tabManager.findFirstTappInGroup(1).getTappID());
        assertEquals(-2, tabManager.findFirstTappInGroup(3).getTappID());
        assertNull(tabManager.findFirstTappInGroup(2));
        assertNull(tabManager.findFirstTappInGroup(7));
    }

    @Test
    public void subTappsAreFoundAndTheirChangeIsAnnounced() {
        final int[] events = {0};
        Object subscriber = new Object() {
            @Subscribe
            public void onSubTappChanged(OnSubTappChanged event) {
                events[0]++;
            }
        };
        EventBus.getInstance().register(subscriber);
        try {
            // Empty groups are checked first, so that delivering the real groups counts as a
            // change.
            tabManager.setTabGroups(new ArrayList<>(), 0);
            SubTappManager.getINSTANCE().checkSubTapps();
            // Any event from checking the empty groups is counted in before, so only the change
            // that follows is measured.
            int before = events[0];

            deliverTabs();
            SubTappManager.getINSTANCE().checkSubTapps();
            assertEquals("Archive", SubTappManager.getINSTANCE().getSubTapp(999).getText());
            // Finding the sub-tapp is announced exactly once.
            assertEquals(before + 1, events[0]);

            SubTappManager.getINSTANCE().checkSubTapps();
            assertEquals("unchanged sub-tapps announce nothing", before + 1, events[0]);
        } finally {
            EventBus.getInstance().unregister(subscriber);
        }
    }
}
