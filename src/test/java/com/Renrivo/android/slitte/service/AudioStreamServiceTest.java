package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioStreamServiceTest {

    private static final String STREAM = "https://radio.example/live.mp3";

    /**
     * Events are kept in arrival order; lastEvent() reads the newest.
     */
    private final List<OnAudioStreamStatusChangedEvent> m_events = new ArrayList<>();
    private final Object m_listener = new Object() {
        @Subscribe
        public void onStatus(OnAudioStreamStatusChangedEvent event) {
            m_events.add(event);
        }
    };

    @Before
    public void setUp() {
        // The bus is a shared instance. tearDown unregisters the listener so later tests do not
        // add to this list.
        EventBus.getInstance().register(m_listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(m_listener);
    }

    private static Intent command(String action, String url) {
        // The extra key is written out literally here and must match the key the service reads.
        return new Intent(action).putExtra("INTENT_EXTRA_STREAM_URL", url);
    }

    private OnAudioStreamStatusChangedEvent lastEvent() {
        // Idles first so that events delivered through the main looper have arrived. This throws
        // if no event arrived at all.
        shadowOf(Looper.getMainLooper()).idle();
        return m_events.get(m_events.size() - 1);
    }

    @Test
    public void startPlaysTheGivenStreamAndStopEndsIt() {
        // Robolectric's media player only plays data sources registered here: 600000 ms of
        // duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // One controller serves all three commands, with start IDs 1, 2 and 3, so they reach the
        // same service instance.
        ServiceController<AudioStreamService> controller = Robolectric.buildService(AudioStreamService.class,
                command("com.Renrivo.android.slitte.START_STREAM", STREAM)).create().startCommand(0, 1);

        OnAudioStreamStatusChangedEvent playing = lastEvent();
        assertTrue(playing.isIsPlaying());
        assertEquals(AudioStreamService.STATUS_PLAYING, playing.getStatus());
        assertEquals(STREAM, playing.getStreamUrl());
        assertNull(playing.getErrorType());

        // asked for its state, the service tells it again
        controller.withIntent(command("com.Renrivo.android.slitte.RADIO_INFO", "info")).startCommand(0, 2);
        assertTrue(lastEvent().isIsPlaying());

        controller.withIntent(command("com.Renrivo.android.slitte.STOP_STREAM", "stop")).startCommand(0, 3);
        OnAudioStreamStatusChangedEvent stopped = lastEvent();
        assertFalse(stopped.isIsPlaying());
        assertEquals(AudioStreamService.STATUS_STOPPED, stopped.getStatus());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void startWithoutStreamReportsAnErrorAndStops() {
        // No media info is registered and the URL is null, so the service must fail before it
        // tries to play.
        ServiceController<AudioStreamService> controller = Robolectric.buildService(AudioStreamService.class,
                command("com.Renrivo.android.slitte.START_STREAM", null)).create().startCommand(0, 1);

        OnAudioStreamStatusChangedEvent event = lastEvent();
        assertFalse(event.isIsPlaying());
        // getErrorType() returns an Integer, so the constant is boxed for the comparison.
        assertEquals(Integer.valueOf(AudioStreamService.ERROR_NO_STREAM_URL), event.getErrorType());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
