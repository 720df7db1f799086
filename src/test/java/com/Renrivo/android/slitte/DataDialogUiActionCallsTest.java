package com.Renrivo.android.slitte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Vibrator;
import android.provider.Settings;

import com.Renrivo.android.database.manager.SdkDatabase;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The calls of the data, dialog and UI-action factories, sent by the page of the running main
 * screen through its JS object, as a page sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DataDialogUiActionCallsTest {
    private SlitteActivity activity;
    private ChaynsWebView page;

    @Before
    public void launch() throws Exception {
        activity = (SlitteActivity) StartApp.launch();
        // The page of the tapp the main screen shows first; every call in this class comes from
        // it, and its answers are read from its last loaded URL.
        page = StartApp.tappPage(activity, activity.getNavigationManager().getCurrentTappId());
    }

    @After
    public void finish() {
        StartApp.finishAll();
    }

    /** Runs the call as the page does; gives the last script that the page got. */
    private String call(String action, String value) {
        // The value is spliced in as raw JSON, so callers pass an object literal, never a quoted
        // string.
        StartApp.bridge(page).jsonCall("{\"action\":\"" + action + "\",\"value\":" + value + "}");
        // Runs the work the call posted to the main thread; without it the answer script may not
        // be loaded yet when the URL is read.
        ShadowLooper.idleMainLooper();
        // Only the last script is kept, so each answer must be read before the next call replaces
        // it.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void dataCallsReachTheAppAndAnswerThePage() {
        call("SetBadgeCall", "{\"badge\":3}");
        assertEquals(3, lastBroadcast().getIntExtra("badge_count", -1));
        call("ClearBadgeCall", "{}");
        // The -1 default tells a missing extra apart from the 0 that ClearBadgeCall sends.
        assertEquals(0, lastBroadcast().getIntExtra("badge_count", -1));

        call("SetAppCacheCall", "{\"key\":\"basket\",\"data\":{\"items\":2},\"duration\":60}");
        // The stored data object comes back whole as the retVal under the same key.
        assertEquals("javascript:cached({\"retVal\":{\"items\":2}});", call("GetAppCacheCall", "{\"callback\":\"cached\",\"key\":\"basket\"}"));

        String info = call("GetGlobalInformationCall", "{\"callback\":\"info\"}");
        // Only the prefix is fixed; everything from appVersion on is left unchecked.
        assertTrue(info, info.startsWith("javascript:info({\"retVal\":{\"siteId\":\"" + SlitteApp.getSiteID() + "\",\"locationId\":378,\"tappId\":"
                + activity.getNavigationManager().getCurrentTappId() + ",\"appVersion\":"));

        // A missing required field is answered through chaynsCallError with code 3 and the field's
        // name, not through a callback.
        assertEquals("javascript:chaynsCallError({\"action\":\"SetBadgeCall\",\"code\":3,\"message\":\"required field missing: badge\"});",
                call("SetBadgeCall", "{}"));
    }

    @Test
    public void dialogCallsAnswerThePageWithTheResult() {
        call("ShowDateDialogCall", "{\"callback\":\"date\"}");
        // The cast holds only while ShowDateDialogCall's dialog is the latest one shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Calendar picked = Calendar.getInstance();
        // clear() zeroes the time fields, so the expected answer is the epoch milliseconds of
        // midnight, local time, on the picked day.
        picked.clear();
        picked.set(2030, Calendar.JANUARY, 15);
        assertEquals("javascript:date({\"retVal\":" + picked.getTimeInMillis() + "});", shadowOf(page).getLastLoadedUrl());

        // the web dialog shows its content once its page is loaded; what that page posts is the
        // result for the page that opened it
        call("OpenDialogWebviewCall", "{\"callback\":\"chosen\",\"content\":{\"callType\":174,\"list\":[{\"name\":\"A\",\"value\":1}]}}");
        ChaynsWebView dialogPage = WebDialog.getInstance().getWebViewDialog();
        // Robolectric loads no pages, so the page-finished event is fired by hand; the dialog
        // shows its content only after it.
        shadowOf(dialogPage).getWebViewClient().onPageFinished(dialogPage, shadowOf(dialogPage).getLastLoadedUrl());
        assertTrue(WebDialog.getInstance().isWebDialogIsShown());
        assertEquals("javascript:window.dialog.receiveAppCall({\"callType\":174,\"list\":[{\"name\":\"A\",\"value\":1}]});",
                shadowOf(dialogPage).getLastLoadedUrl());

        ((WebDialog) shadowOf(dialogPage).getJavascriptInterface("chaynsMessage")).postMessage("{\"buttonType\":1,\"selection\":[{\"value\":1}]}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:chosen({\"retVal\":{\"buttonType\":1,\"selection\":[{\"value\":1}]}});", shadowOf(page).getLastLoadedUrl());

        // closed by the page with success, the dialog goes; a dismissible one leaves the screen's orientation as it was
        // the user turns the device's auto-rotation on: the screen follows the sensor
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ShadowLooper.idleMainLooper();
        // Read after the rotation setting has changed, so the comparison below checks only what
        // the dismissible dialog does.
        int orientation = activity.getRequestedOrientation();
        call("OpenDialogWebviewCall", "{\"callback\":\"chosen\",\"dismissible\":true,\"content\":{\"callType\":174}}");
        assertEquals(orientation, activity.getRequestedOrientation());
        assertTrue(WebDialog.getInstance().isWebDialogIsShown());
        call("CloseDialogWebviewCall", "{\"result\":{},\"success\":true}");
        // A successful close from the page removes the dialog without any user action.
        assertFalse(WebDialog.getInstance().isWebDialogIsShown());
    }

    @Test
    public void uiActionCallsActOnTheApp() throws Exception {
        // an album of the site, stored as the data service stores it
        Method store = SdkDatabase.class.getDeclaredMethod("get");
        store.setAccessible(true);
        ContentValues album = new ContentValues();
        album.put("id", 7);
        album.put("name", "Summer");
        album.put("data", "{\"id\":7,\"name\":\"Summer\",\"images\":[\"https://example.com/1.jpg\"]}");
        ((SQLiteOpenHelper) store.invoke(null)).getWritableDatabase().insertWithOnConflict("albums", null, album, SQLiteDatabase.CONFLICT_REPLACE);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start opened
        }
        call("SelectAlbumCall", "{\"id\":7}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoAlbumImagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(List.of("https://example.com/1.jpg"), ((Album) started.getSerializableExtra("INTENT_EXTRA_ALBUM_DATA")).getImageUrls());

        call("VibrateCall", "{\"pattern\":[0,100,50,200]}");
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void subTappsThatThePageCreatesCanBeSelectedUntilRemoved() throws Exception {
        String url = StartApp.server().address() + "/12345-67890/tapp/";
        call("CreateOrUpdateSubTappCall", "{\"tapp\":{\"id\":901,\"showName\":\"A\",\"url\":\"" + url + "901\"}}");
        call("CreateOrUpdateSubTappCall", "{\"tapp\":{\"id\":902,\"showName\":\"B\",\"url\":\"" + url + "902\"}}");

        call("SelectTappCall", "{\"id\":901}");
        StartApp.await(() -> activity.getNavigationManager().getFragmentById(901) != null);
        assertEquals(url + "901", shadowOf(StartApp.tappPage(activity, 901)).getLastLoadedUrl());

        call("RemoveSubTappCall", "{\"tappId\":901}");
        assertEquals(null, SubTappManager.getINSTANCE().getSubTapp(901));
        assertEquals(null, TabManager.getINSTANCE().getTapp(901));
        assertEquals("B", SubTappManager.getINSTANCE().getSubTapp(902).getText());
    }

    private static Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }
}
