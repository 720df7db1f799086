package com.Renrivo.android.slitte.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /** A screen's subscriber: it records what reaches it, and on which thread. */
    public static class Subscriber {
        final List<Object> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onNFCEvent(OnNFCEvent event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Subscribe
        public void onNetworkChangeEvent(OnNetworkChangeEvent event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void subscriberGetsEventsOnTheMainThreadFromAnyThreadUntilUnregistered() throws Exception {
        Subscriber subscriber = new Subscriber();
        // The bus is shared by every test. The subscriber is unregistered at the end so later
        // posts do not reach it.
        EventBus.getInstance().register(subscriber);

        OnNFCEvent fromMain = new OnNFCEvent(true);
        // Posted on the main thread, the event is delivered at once; the count is checked without
        // idling.
        EventBus.getInstance().post(fromMain);
        assertEquals(1, subscriber.events.size());
        assertSame(fromMain, subscriber.events.get(0));

        OnNFCEvent fromBackground = new OnNFCEvent(false);
        Thread worker = new Thread(() -> EventBus.getInstance().post(fromBackground));
        worker.start();
        // join() guarantees post() has returned. The event is still missing because it waits in
        // the main looper's queue.
        worker.join();
        assertEquals("delivered through the main looper, not on the posting thread", 1, subscriber.events.size());
        // Idling runs the queued delivery.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, subscriber.events.size());
        assertSame(fromBackground, subscriber.events.get(1));
        // Robolectric's main looper thread is the test thread, so the handler ran there and not on
        // the worker.
        assertSame(Looper.getMainLooper().getThread(), subscriber.threads.get(1));

        EventBus.getInstance().unregister(subscriber);
        // After unregistering, a post from the main thread reaches nothing; the count stays at 2.
        EventBus.getInstance().post(new OnNFCEvent(true));
        assertEquals(2, subscriber.events.size());
    }

    @Test
    public void networkBroadcastTellsSubscribersWhetherTheDeviceIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Subscriber subscriber = new Subscriber();
        EventBus.getInstance().register(subscriber);
        NetworkStateChangedBroadcastReceiver receiver = new NetworkStateChangedBroadcastReceiver();
        try {
            // With no active network the receiver must report "not connected", not skip the event.
            shadowOf(connectivityManager).setActiveNetworkInfo(null);
            receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            // The arguments are the detailed state, type, subtype, availability and state: an
            // available Wi-Fi network that is connected.
            shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            // A broadcast with another action must produce no event.
            receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        } finally {
            // Unregistering in finally keeps a failed step from leaving the subscriber on the
            // shared bus. The events were already recorded synchronously, so the asserts can
            // follow.
            EventBus.getInstance().unregister(subscriber);
        }

        assertEquals("one event per connectivity broadcast, none for others", 2, subscriber.events.size());
        assertFalse(((OnNetworkChangeEvent) subscriber.events.get(0)).getResponse().isConnected());
        assertTrue(((OnNetworkChangeEvent) subscriber.events.get(1)).getResponse().isConnected());
    }
}
