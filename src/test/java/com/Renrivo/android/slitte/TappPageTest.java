package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebChromeClient;

import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What reaches a tapp's page on the main screen: app events, the file chooser, an NFC card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TappPageTest {
    @After
    public void finish() {
        StartApp.finishAll();
    }

    private static ChaynsWebView page(SlitteActivity activity, int tappId) {
        return ((NewURLFragment) activity.getNavigationManager().getFragmentById(tappId)).getWebView();
    }

    @Test
    public void theTappPageGetsTheUploadResultAndTheLogout() throws Exception {
        ChaynsWebView page = page((SlitteActivity) StartApp.launch(), 100);
        List<Object> got = new ArrayList<>();
        page.getChaynsCalls().setCallback(ChaynsWebViewCallback.FILE_CHOOSER, got::add);
        page.getChaynsCalls().setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, token -> got.add("token changed"));

        // the upload server's answer, as the upload posts it
        EventBus.getInstance().post(new OnFileUploadResultEvent("{\"url\":\"https://files.example/1.jpg\"}"));
        LoginManager.getInstance().logout(false);
        StartApp.settle();

        assertEquals(List.of("{\"url\":\"https://files.example/1.jpg\"}", "token changed"), got);
    }

    @Test
    public void aFileInputOfTheTappPageOpensTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        ChaynsWebView page = page(activity, 100);

        boolean taken = shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> { }, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });

        assertTrue(taken);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void anNfcCardReachesTheRecognitionOfTheTappPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChaynsWebView page = page((SlitteActivity) StartApp.launch(), 100);
        List<Boolean> cards = new ArrayList<>();
        page.getChaynsCalls().setCallback(ChaynsWebViewCallback.NFC_RECOGNITION, (OnNFCCardRecognitionEvent card) -> cards.add(card.isConnected()));
        // the interval and vibration that the page's NFC call asks for
        Bundle interval = new Bundle();
        interval.putInt("interval", 300);
        ReflectionHelpers.setField(page.getChaynsCalls(), "m_nfcRecognitionInterval", interval);
        ReflectionHelpers.setField(page.getChaynsCalls(), "m_nfcRecognitionVibrate", new Bundle());

        // an NfcA card, as the system's foreground dispatch hands it to the main screen
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0});
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, new byte[]{4, 1, 2, 3}),
                ClassParameter.from(int[].class, new int[]{1}), ClassParameter.from(Bundle[].class, new Bundle[]{nfcA}), ClassParameter.from(long.class, 0L));
        StartApp.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setClass(app, SlitteActivity.class).putExtra(NfcAdapter.EXTRA_TAG, tag));

        Intent check = shadowOf(app).getNextStartedService();
        while (!NFCRecognitionCheckService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(NFCRecognitionCheckService.class, check).create().startCommand(0, 1);
        assertEquals(List.of(true), cards);
    }
}
