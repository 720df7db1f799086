package com.Renrivo.android.slitte.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * saveFile takes a BufferedInputStream, so the text is wrapped in one.
     */
    private static BufferedInputStream stream(String text) {
        return new BufferedInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** The profile picture is saved under a temporary name and then renamed over the old one. */
    @Test
    public void profilePictureIsSavedThenRenamedOverTheOldOne() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String tmp = FileManager.getImagePath(context, FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg");
        String target = FileManager.getImagePath(context, FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg");
        // Asking for a path is enough to create the folder of that image kind.
        assertTrue("the folder of the kind exists", new File(tmp).getParentFile().isDirectory());

        assertTrue(FileManager.saveFile(target, stream("old")));
        assertTrue(FileManager.saveFile(tmp, stream("new")));
        assertTrue(FileManager.renameFile(tmp, target));
        assertEquals("new", read(target));
        assertFalse(FileManager.existsFile(tmp));

        // After the rename the temporary file is gone, so a second rename has nothing to move and
        // returns false.
        assertFalse("nothing to rename", FileManager.renameFile(tmp, target));
        // The first read throws; saveFile must report false and leave no partial file behind.
        assertFalse("a stream that fails leaves no file", FileManager.saveFile(tmp, new BufferedInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        })));
        assertFalse(FileManager.existsFile(tmp));

        assertTrue(FileManager.deleteFile(target));
        assertFalse(FileManager.existsFile(target));
        // Deleting is idempotent: a missing file counts as deleted.
        assertTrue("deleting what is gone succeeds", FileManager.deleteFile(target));
    }
}
