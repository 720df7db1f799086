package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.slitte.data.model.Album;
import com.google.gson.Gson;

import java.util.List;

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
        // NOCASE folds only ASCII letters; with several matches the lowest id wins.
        return query("name = ? COLLATE NOCASE", albumName);
    }

    /** Replaces the stored albums with these (the site's albums as the data service loaded them). */
    public void setAlbums(List<Album> albums) {
        SdkDatabase db = SdkDatabase.get();
        // Without an initialized database nothing is stored and no error is raised.
        if (db == null) {
            return;
        }
        SQLiteDatabase database = db.getWritableDatabase();
        // The delete and the inserts commit together; if anything throws, including a null list,
        // the old albums stay.
        database.beginTransaction();
        try {
            database.delete(SdkDatabase.TABLE_ALBUMS, null, null);
            for (Album album : albums) {
                ContentValues row = new ContentValues();
                row.put("id", album.getId());
                row.put("name", album.getName());
                row.put("data", new Gson().toJson(album));
                // insert returns -1 instead of throwing on a duplicate id, so the first album with
                // that id is kept.
                database.insert(SdkDatabase.TABLE_ALBUMS, null, row);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private Album query(String selection, String arg) {
        SdkDatabase db = SdkDatabase.get();
        // A null name returns null here, since the query rejects null bind arguments.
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
