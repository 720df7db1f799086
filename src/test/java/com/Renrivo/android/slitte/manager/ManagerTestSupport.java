package com.Renrivo.android.slitte.manager;

import android.app.QueuedWork;

import java.lang.reflect.Field;

/** A restart of the process as far as the managers are concerned. */
final class ManagerTestSupport {

    private ManagerTestSupport() {
    }

    /** Drops the managers' instances and the SharedPreferences held in memory, as a new process would. */
    static void restart(Class<?>... singletons) throws Exception {
        // Pending apply() writes are flushed first; otherwise dropping the cache could lose them.
        QueuedWork.waitToFinish();
        // ContextImpl keeps SharedPreferences in this static cache. Clearing it makes the next
        // read go to the files.
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        cache.set(null, null);
        for (Class<?> singleton : singletons) {
            // Each class passed in needs a static field named INSTANCE; otherwise getDeclaredField
            // throws.
            Field instance = singleton.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
