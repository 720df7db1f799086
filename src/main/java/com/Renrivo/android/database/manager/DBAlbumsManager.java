package com.Renrivo.android.database.manager;

import android.database.Cursor;

import com.Renrivo.android.slitte.data.model.Album;
import com.google.gson.Gson;

/**
 * Access to the stored photo albums; each row keeps the album as JSON.
 */
public class DBAlbumsManager {

    private static DBAlbumsManager INSTANCE;

    private DBAlbumsManager() {
    }

    public static synchronized DBAlbumsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBAlbumsManager();
        }
        return INSTANCE;
    }

    /** @return the album with this id, or {@code null} */
    public Album getAlbum(long albumId) {
        return query("id = ?", String.valueOf(albumId));
    }

    /** @return the first album with this name (any letter case), or {@code null} */
    public Album getAlbum(String albumName) {
        return query("name = ? COLLATE NOCASE", albumName);
    }

    private Album query(String selection, String arg) {
        SdkDatabase db = SdkDatabase.get();
        if (db == null || arg == null) {
            return null;
        }
        try (Cursor cursor = db.getReadableDatabase().query(SdkDatabase.TABLE_ALBUMS, new String[]{"data"},
                selection, new String[]{arg}, null, null, "id", "1")) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return new Gson().fromJson(cursor.getString(0), Album.class);
            }
        }
        return null;
    }
}
