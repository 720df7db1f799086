package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

/**
 * Plays the IP radio stream. Commands arrive as intents: {@link #ACTION_START_STREAM} plays the
 * URL in {@link #INTENT_EXTRA_STREAM_URL}, {@link #ACTION_STOP_STREAM} stops it (and the
 * service), {@link #ACTION_RADIO_INFO} reports the current state again. Every change of state is
 * posted as an {@link OnAudioStreamStatusChangedEvent}.
 */
public class AudioStreamService extends Service {

    private static final String TAG = AudioStreamService.class.getName();

    public static final String ACTION_START_STREAM = "com.Renrivo.android.slitte.START_STREAM";
    public static final String ACTION_STOP_STREAM = "com.Renrivo.android.slitte.STOP_STREAM";
    public static final String ACTION_RADIO_INFO = "com.Renrivo.android.slitte.RADIO_INFO";
    public static final String INTENT_EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL";

    /** Stream states and error types as the event reports them. */
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_BUFFERING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int ERROR_NO_STREAM_URL = 1;
    public static final int ERROR_PLAYBACK = 2;

    private MediaPlayer m_mediaPlayer;
    private String m_streamUrl;
    private int m_status = STATUS_STOPPED;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.v(TAG, "onStartCommand", new LogData().add("action", action));

        if (ACTION_START_STREAM.equals(action)) {
            startStream(intent.getStringExtra(INTENT_EXTRA_STREAM_URL));
        } else if (ACTION_STOP_STREAM.equals(action)) {
            stopStream();
            stopSelf();
        } else if (ACTION_RADIO_INFO.equals(action)) {
            postStatus(null, null);
            // Asked for information only: a service that plays nothing need not stay.
            if (m_mediaPlayer == null) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void startStream(String url) {
        if (TextUtils.isEmpty(url)) {
            postStatus(ERROR_NO_STREAM_URL, "no stream url");
            stopSelf();
            return;
        }
        // A new URL replaces a stream that plays already.
        releasePlayer();
        m_streamUrl = url;

        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        m_mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            m_status = STATUS_PLAYING;
            postStatus(null, null);
        });
        m_mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "stream error", new LogData().add("what", what).add("extra", extra));
            releasePlayer();
            m_status = STATUS_STOPPED;
            postStatus(ERROR_PLAYBACK, "playback error " + what + "/" + extra);
            stopSelf();
            return true;
        });
        m_mediaPlayer.setOnCompletionListener(mp -> {
            releasePlayer();
            m_status = STATUS_STOPPED;
            postStatus(null, null);
            stopSelf();
        });

        try {
            m_mediaPlayer.setDataSource(url);
            m_status = STATUS_BUFFERING;
            postStatus(null, null);
            m_mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, e, "could not open stream");
            releasePlayer();
            m_status = STATUS_STOPPED;
            postStatus(ERROR_PLAYBACK, e.getMessage());
            stopSelf();
        }
    }

    private void stopStream() {
        boolean wasActive = m_mediaPlayer != null;
        releasePlayer();
        m_status = STATUS_STOPPED;
        if (wasActive) {
            postStatus(null, null);
        }
    }

    private void releasePlayer() {
        if (m_mediaPlayer == null) {
            return;
        }
        try {
            if (m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            // not prepared yet: release below is enough
        }
        m_mediaPlayer.release();
        m_mediaPlayer = null;
    }

    private void postStatus(Integer errorType, String description) {
        EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(m_status,
                m_status == STATUS_PLAYING, errorType, m_streamUrl, description));
    }

    @Override
    public void onDestroy() {
        stopStream();
        super.onDestroy();
    }
}
