package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileViewHelperTest {

    @Test
    public void aBase64DownloadKeepsItsWholeContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new FileViewHelper(activity, (ViewGroup) activity.findViewById(android.R.id.content))
                .downloadFile("data:text/plain;base64,SGVsbG8h", "hello.txt", "text/plain");

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.txt");
        assertEquals("Hello!", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
