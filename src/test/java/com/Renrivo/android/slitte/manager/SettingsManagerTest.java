package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Before
    public void setUp() throws Exception {
        // Dropping the singleton makes each test start from what is stored.
        ManagerTestSupport.restart(SettingsManager.class);
    }

    @Test
    public void siteSettingsSurviveARestart() throws Exception {
        // the site's settings as the data service stored them
        Preferences.setPreference(RuntimeEnvironment.getApplication(), Globals.PREF_SETTINGS_LOCATION, "{colorMode:1,color:'#005EB8',forceLogin:true,layoutMode:2,"
                + "maxCheckInDistance:250.5,gaIds:['UA-1','UA-2'],imprint:{imprintTappId:17,privacyTappId:18},"
                + "pushTypes:[{id:3,name:'News',summary:'all news'}]}");

        // The values asserted below come from the stored string, not from memory.
        ManagerTestSupport.restart(SettingsManager.class);

        SettingsManager settings = SettingsManager.getINSTANCE();
        assertEquals(ColorManager.MODE.DARK, settings.getThemeMode());
        assertEquals("#005EB8", settings.getThemeColor());
        assertTrue(settings.isForceLogin());
        assertEquals(2, settings.getLayoutMode());
        // 250.5 is exact in binary, so a delta of zero is safe.
        assertEquals(250.5, settings.getMaxCheckInDistance(), 0);
        assertEquals(Arrays.asList("UA-1", "UA-2"), settings.getGaIds());
        assertEquals(17, settings.getImprint().getImprintTappId());
        assertEquals(3, settings.getPushTypes().get(0).getId());
        // what the site leaves out has its default
        assertNull(settings.getStreamURL());
        assertEquals(0, settings.getFacebookConnect());
    }

    @Test
    public void changedPushSettingsAreKeptAndMarkedForSending() throws Exception {
        // the user's push settings as the data service stored them (sent)
        Preferences.setPreference(RuntimeEnvironment.getApplication(), Globals.PREF_SETTINGS_PUSH, "{3:{display:true,sound:true,vibration:true}}");
        // The flag marks the stored push settings as already sent.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), Globals.PREF_SETTINGS_PUSH_SAVED, true);
        ManagerTestSupport.restart(SettingsManager.class);
        assertFalse(SettingsManager.getINSTANCE().hasUnsentPushSettings());

        PushSetting news = SettingsManager.getINSTANCE().getPushSetting(3);
        news.setSound(false);
        // Saving a changed setting marks the settings as unsent again.
        SettingsManager.getINSTANCE().savePushSetting(news);
        // a setting that came from elsewhere (the "all" row) belongs to no push type
        SettingsManager.getINSTANCE().savePushSetting(new PushSetting());

        // The change and the unsent flag must both survive a restart.
        ManagerTestSupport.restart(SettingsManager.class);

        assertFalse(SettingsManager.getINSTANCE().getPushSetting(3).isSound());
        assertTrue(SettingsManager.getINSTANCE().getPushSetting(3).isDisplay());
        // Only type 3 is stored; the setting without a type added no entry.
        assertNull(SettingsManager.getINSTANCE().getPushSetting(4));
        assertTrue(SettingsManager.getINSTANCE().hasUnsentPushSettings());
    }
}
