package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.utilities.logger.Log;

/**
 * Plays the app's start sound (raw resource "appstart", if the app has one) once, unless the
 * setting PREF_APP_START_SOUND_ENABLED is off, and stops itself when the sound ends.
 */
public class AppStartAudioService extends Service {

    private static final String TAG = AppStartAudioService.class.getName();

    private MediaPlayer m_mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int soundId = getResources().getIdentifier("appstart", "raw", getPackageName());
        if (soundId == 0 || m_mediaPlayer != null
                || !Preferences.getPreference(this, "PREF_APP_START_SOUND_ENABLED", true)) {
            if (m_mediaPlayer == null) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        m_mediaPlayer = MediaPlayer.create(this, soundId);
        if (m_mediaPlayer == null) {
            Log.w(TAG, "start sound cannot be played");
            stopSelf();
            return START_NOT_STICKY;
        }
        m_mediaPlayer.setOnCompletionListener(mp -> stopSelf());
        m_mediaPlayer.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        super.onDestroy();
    }
}
