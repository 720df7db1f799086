package com.Renrivo.android.beacon;

import android.content.Context;

import com.Renrivo.android.database.manager.SdkDatabase;

/**
 * The app's beacon manager: created once at app start, it opens the database that holds the
 * known beacons.
 */
public class NewBeaconManager {

    private final Context m_context;

    public NewBeaconManager(Context context) {
        // Keeps the application context rather than the caller's, so a passed-in activity is not
        // held.
        m_context = context.getApplicationContext();
        SdkDatabase.initialize(m_context);
    }
}
