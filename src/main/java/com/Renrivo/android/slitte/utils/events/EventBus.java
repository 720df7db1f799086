package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event buses (Otto). {@link #getInstance()} carries the screen events
 * (tapp selection, login state, tabs changed, …); {@link #getNotificationInstance()} carries
 * the events of notifications and background services to whatever screen is resumed.
 * <p>
 * Events may be posted from any thread; they are always delivered on the main thread,
 * because the subscribers update views. A post from the main thread is delivered at once.
 */
public class EventBus extends Bus {

    private static EventBus INSTANCE;
    private static EventBus NOTIFICATION_INSTANCE;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private EventBus(String identifier) {
        // Otto's own thread check is off, because post moves delivery to the main thread itself.
        super(ThreadEnforcer.ANY, identifier);
    }

    /**
     * Created once. Synchronized so that two threads never get two buses.
     */
    public static synchronized EventBus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventBus("default");
        }
        return INSTANCE;
    }

    public static synchronized EventBus getNotificationInstance() {
        if (NOTIFICATION_INSTANCE == null) {
            NOTIFICATION_INSTANCE = new EventBus("notification");
        }
        return NOTIFICATION_INSTANCE;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Calls super to avoid re-entering this override. Queued posts arrive in post order,
            // and a subscriber unregistered in the meantime misses them.
            mMainHandler.post(() -> EventBus.super.post(event));
        }
    }
}
