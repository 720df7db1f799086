package com.Renrivo.android.slitte.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's image files: each kind of image has its own folder in the app's private storage
 * (pictures that are only passed on, such as camera pictures to upload, in the cache).
 */
public final class FileManager {

    /** The kinds of images the app keeps, one folder each. */
    public enum eImageTypes {
        BackgroundImage,
        CameraPicture,
        TappCover,
        chaynsUserImage,
        facebookProfileImage
    }

    private FileManager() {
    }

    /** The path of an image file of this kind; its folder is created when missing. */
    public static String getImagePath(Context context, eImageTypes type, String fileName) {
        return getImagePath(context, type, fileName, null);
    }

    /**
     * The path of an image file of this kind in a sub-folder (e.g. a tapp's id); the folders are
     * created when missing.
     */
    public static String getImagePath(Context context, eImageTypes type, String fileName, String subFolder) {
        File root = type == eImageTypes.CameraPicture ? context.getCacheDir() : context.getFilesDir();
        File folder = new File(root, type.name());
        if (subFolder != null && subFolder.length() > 0) {
            folder = new File(folder, subFolder);
        }
        folder.mkdirs();
        return new File(folder, fileName).getAbsolutePath();
    }

    public static boolean existsFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** Deletes the file; true when it is gone afterwards (also when there was none). */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Writes the stream into the file (replacing it) and closes the stream; false on a failure. */
    public static boolean saveFile(String path, BufferedInputStream in) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            return false;
        }
    }

    /** Renames a file, replacing a file of the new name; false when the old one is missing. */
    public static boolean renameFile(String oldPath, String newPath) {
        File from = new File(oldPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(newPath);
        if (to.exists() && !to.delete()) {
            return false;
        }
        return from.renameTo(to);
    }

    /**
     * A file path for the content of this URI, for uploading it: the path of a {@code file:} URI,
     * the file the media store names for a {@code content:} URI, and otherwise a copy of the
     * content in the cache. Null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex != -1) {
                    String data = cursor.getString(dataIndex);
                    if (data != null && new File(data).canRead()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = cursor.getString(nameIndex);
                    if (name != null) {
                        name = new File(name).getName();
                        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                            name = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (name == null) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "upload";
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null || !saveFile(copy.getAbsolutePath(), new BufferedInputStream(in))) {
                return null;
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
