/*
 * Declares BLE operations for several lock and scooter device families. Each method takes booking,
 * settings or action data and reports its outcome asynchronously through a Callback instead of a
 * return value.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.IWeechDataCall;
import com.Renrivo.android.chayns.calls.action.general.IWeechSendActionCall;
import com.Renrivo.android.chayns.calls.action.general.PsLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.RideDeviceActionCall;
import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoGetDataCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoScooterRequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoSendActionCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;

public interface BleDevicesFactory {
    /**
     * getIWeechData and getZimoData share the same parameter order: booking, action names, force
     * flag, then callback.
     */
    void getIWeechData(final IWeechDataCall.IWeechBooking booking, final String[] actions, final boolean force, final Callback<IWeechDataCall.IWeechDataResult> callback);

    void storeIWeechBooking(
            final StoreIWeechBookingCall.IWeechStoredBooking[] bookings,
            final StoreIWeechBookingCall.Settings settings,
            final Callback<StoreIWeechBookingCall.StoreIWeechBookingResponse> callback);

    void sendIWeechAction(final IWeechSendActionCall.IWeechBooking booking, final IWeechSendActionCall.IWeechActions actions, final Callback<IWeechSendActionCall.IWeechActionResult> callback);

    /**
     * Unlike the other methods, this one takes a plain URL and its callback gets a bare Integer.
     */
    void sendRideDeviceAction(String url, RideDeviceActionCall.RideDeviceActions action, Callback<Integer> callback);

    void sendPsLockAction(final PsLockActionCall.PsLockBooking booking, final PsLockActionCall.PsLockActions action, final Callback<PsLockActionCall.PsLockActionResult> callback);

    /**
     * The booking here is the shared ZimoScooterBooking type, not a type nested in the call class.
     */
    void sendZimoAction(final ZimoScooterBooking booking, final ZimoSendActionCall.ZimoScooterActions actions, final Callback<ZimoSendActionCall.ZimoActionResult> callback);

    void getZimoData(final ZimoScooterBooking booking, final String[] actions, final boolean force, final Callback<ZimoGetDataCall.ZimoDataResult> callback);

    void requestZimoPermission(final Callback<ZimoScooterRequestPermissionCall.RequestPermissionsResult> callback);

    /**
     * The parameter order is settings, booking, action, then callback. The V2 form below puts the
     * callback first.
     */
    void sendBleLockAction(final BleLockActionCall.BleLockSettings settings, final BleLockActionCall.BleLockBooking booking, final BleLockActionCall.BleLockActions action, final Callback<BleLockActionCall.BleLockActionResult> callback);

    /**
     * Takes flat values instead of the nested settings and booking types. Two adjacent ints
     * (lockType, multiSearchType) and three adjacent booleans (setUnlockKey, unlock, disconnect)
     * compile in any order, so callers must match positions exactly.
     */
    void sendBleLockActionV2(final Callback<BleLockActionCall.BleLockActionResult> callback, final int lockType, final int multiSearchType, final String lockId,
                             final String lockName, final boolean setUnlockKey, final boolean unlock, final boolean disconnect, final String requestBody);
}
