package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyChaynsPushManagerTest {

    @Before
    public void setUp() throws Exception {
        // Restarting and clearing leaves no push data from an earlier test.
        ManagerTestSupport.restart(MyChaynsPushManager.class);
        MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();
    }

    @Test
    public void sitePushChangesSurviveARestartUntilSent() throws Exception {
        MyChaynsPushDatas datas = new Gson().fromJson("{datas:["
                + "{siteId:'77890-11111',locationId:11,name:'Bakery',enabled:true},"
                + "{siteId:'77890-22222',locationId:22,name:'Club',enabled:true}]}", MyChaynsPushDatas.class);
        MyChaynsPushManager.getINSTANCE().saveMyChaynsPush(datas);

        // Disabling 11 and removing 22 must both be persisted, not only held in memory.
        MyChaynsPushManager.getINSTANCE().updateMyChaynsPushData(11, false);
        MyChaynsPushManager.getINSTANCE().removeMyChaynsPushData(22);

        // Everything after this line is read back from storage.
        ManagerTestSupport.restart(MyChaynsPushManager.class);

        MyChaynsPushManager manager = MyChaynsPushManager.getINSTANCE();
        assertFalse(manager.getMyChaynsPushData("77890-11111").getEnabled());
        assertFalse(manager.isMyChaynsPushExist("77890-22222"));
        assertEquals(1, manager.getMyChaynsPushDatas().getDatas().size());
        // Local changes stay marked until they are sent.
        assertTrue(manager.hasUnsentChanges());

        manager.clearChaynsPushDatas();
        // Clearing leaves no data at all, so null rather than an empty list.
        assertNull(manager.getMyChaynsPushDatas());
        assertFalse(manager.isMyChaynsPushExist("77890-11111"));
    }
}
