package com.Renrivo.android.database.manager;

import android.database.DatabaseUtils;

/**
 * Access to the stored beacons.
 */
public class DBBeaconManager {

    private static DBBeaconManager INSTANCE;

    private DBBeaconManager() {
    }

    public static synchronized DBBeaconManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBBeaconManager();
        }
        return INSTANCE;
    }

    /** @return whether any beacon is stored (false while the database is not open) */
    public boolean hasBeacons() {
        SdkDatabase db = SdkDatabase.get();
        // Counts all rows of the beacons table; any count above zero means true.
        return db != null && DatabaseUtils.queryNumEntries(db.getReadableDatabase(), SdkDatabase.TABLE_BEACONS) > 0;
    }
}
