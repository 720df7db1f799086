package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall.IWeechStoredBooking;
import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall.Settings;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IWeechBookingManagerTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void expiredBookingsGoAndTheAutoUnlockSeesWhatIsLeft() throws Exception {
        long now = System.currentTimeMillis();
        Gson gson = new Gson();
        // One booking ended two hours ago, one is running now, and one starts in two hours.
        IWeechStoredBooking[] bookings = gson.fromJson("["
                + "{id:'past',deviceId:'bike-1',beginTimestampMs:" + (now - 3 * HOUR) + ",endTimestampMs:" + (now - 2 * HOUR) + ",activated:true},"
                + "{id:'now',deviceId:'bike-2',beginTimestampMs:" + (now - HOUR) + ",endTimestampMs:" + (now + HOUR) + ",activated:true},"
                + "{id:'later',deviceId:'bike-3',beginTimestampMs:" + (now + 2 * HOUR) + ",endTimestampMs:" + (now + 3 * HOUR) + "}]",
                IWeechStoredBooking[].class);
        // the bookings and settings as the app keeps them, read by a new process
        ManagerTestSupport.restart(IWeechBookingManager.class);
        // commit writes synchronously, so the stored values are on disk before the new instance
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("iweech_bookings", Context.MODE_PRIVATE).edit()
                .putString("bookings", gson.toJson(bookings))
                .putString("settings", gson.toJson(gson.fromJson("{autoUnlock:true}", Settings.class)))
                .commit();
        IWeechBookingManager manager = IWeechBookingManager.getInstance(RuntimeEnvironment.getApplication());

        // the handler tears the service down when nothing is left, so the count is of the bookings kept
        assertEquals(2, manager.removeExpiredBookings());
        // Of the two kept, only the running booking is current; the later one is not.
        IWeechStoredBooking[] current = manager.getCurrentBookings();
        assertEquals(1, current.length);
        assertTrue(IWeechBookingManager.hasActivatedBooking(current));
        assertEquals("bike-2", IWeechBookingManager.getServicePushTitlePostfix(current));
        // The later booking starts two hours after "now" was taken. Some time has passed since
        // then, so the distance is just under two hours, but still over one.
        long next = manager.getNextBookingInFutureDistance();
        assertTrue(next > HOUR && next <= 2 * HOUR);
        assertTrue(manager.isActivateServiceAllowed());

        manager.deleteBookings();
        // After deleting, nothing is kept and the service is no longer allowed.
        assertEquals(0, manager.removeExpiredBookings());
        assertFalse(manager.isActivateServiceAllowed());
    }
}
