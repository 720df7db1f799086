package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;

import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What reaches a tapp's page on the main screen and what it hands on: app events, the file chooser, a download, an NFC card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TappPageTest {
    @After
    public void finish() {
        StartApp.finishAll();
    }

    @Test
    public void theTappPageGetsTheUploadResultAndTheLogout() throws Exception {
        ChaynsWebView page = StartApp.tappPage((SlitteActivity) StartApp.launch(), 100);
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
    public void theHeaderFadesWhenThePageLeavesTheTopAndBackWhenItReturns() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        ChaynsWebView page = StartApp.tappPage(activity, 100);
        View border = activity.findViewById(R.id.bottomHeaderBorder);

        // back at the top while the fade-in runs: the fade turns and ends on the page's background
        page.scrollTo(0, 40);
        page.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.GONE, border.getVisibility());
        assertEquals(activity.getColor(R.color.fragment_background_light_mode), ((ColorDrawable) border.getBackground()).getColor());
    }

    @Test
    public void aFileInputOfTheTappPageOpensTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        ChaynsWebView page = StartApp.tappPage(activity, 100);

        boolean taken = shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> { }, accepting("image/*"));

        assertTrue(taken);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // a file input without an accept attribute (the page gives one blank type) offers every file
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> { }, accepting(""));
        Intent files = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(files.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    /** A page's file input that accepts these types. */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void aBase64DownloadOfTheTappPageKeepsItsWholeContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChaynsWebView page = StartApp.tappPage((SlitteActivity) StartApp.launch(), 100);

        StartApp.bridge(page).jsonCall("{\"action\":\"DownloadFileCall\",\"value\":{\"name\":\"hello.txt\",\"url\":\"data:text/plain;base64,SGVsbG8h\",\"type\":\"text/plain\"}}");
        StartApp.settle();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.txt");
        assertEquals("Hello!", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anNfcCardReachesTheRecognitionOfTheTappPage() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        ChaynsWebView page = StartApp.tappPage(activity, 100);
        StartApp.bridge(page).jsonCall("{\"action\":\"NFCRecognitionCall\",\"value\":{\"callback\":\"card\",\"interval\":300}}");

        // an NfcA card, as the system's foreground dispatch hands it to the main screen
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0});
        Tag tag = Tag.createMockTag(new byte[]{4, 1, 2, 3}, new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA}, 0);
        StartApp.controllerOf(activity).pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        StartApp.settle();

        StartApp.runStartedService(NFCRecognitionCheckService.class);
        assertEquals("javascript:card({\"retVal\":{\"isConnected\":true}});", shadowOf(page).getLastLoadedUrl());
    }
}
