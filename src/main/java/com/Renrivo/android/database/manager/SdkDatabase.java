package com.Renrivo.android.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local database: the beacons the beacon manager knows and the photo albums. Opened
 * once with the application context ({@link #initialize}), which the beacon manager does at app
 * start.
 */
public final class SdkDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "renrivo_sdk.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and loses all stored beacons and
     * albums.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE_BEACONS = "beacons";
    static final String TABLE_ALBUMS = "albums";

    private static SdkDatabase INSTANCE;

    private SdkDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void initialize(Context context) {
        if (INSTANCE == null) {
            // The application context holds no activity; later calls with other contexts are
            // ignored.
            INSTANCE = new SdkDatabase(context.getApplicationContext());
        }
    }

    /** @return the database, or {@code null} before {@link #initialize} */
    static synchronized SdkDatabase get() {
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per combination of uuid, major and minor.
        db.execSQL("CREATE TABLE " + TABLE_BEACONS + " (uuid TEXT NOT NULL, major INTEGER NOT NULL, minor INTEGER NOT NULL, "
                + "location_id INTEGER, PRIMARY KEY (uuid, major, minor))");
        // id is the key, so two albums can't share an id.
        db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (id INTEGER PRIMARY KEY, name TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS);
        onCreate(db);
    }
}
