/*
 * Connects the web page's BLE device calls to native handling. V2 lock actions go to a helper that
 * is built with this instance. iWeech bookings are stored, and the auto-unlock service is then
 * started or stopped. The DeviceControlApp is created lazily under a lock from the web view's
 * activity. Most other device methods do nothing, and the Zimo permission request is answered at
 * once.
 */
package com.Renrivo.android.slitte.web.call;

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
import com.Renrivo.android.chayns.calls.factories.BleDevicesFactory;
import com.Renrivo.android.slitte.data.model.IWeechUnlockException;
import com.Renrivo.android.slitte.manager.IWeechBookingManager;
import com.Renrivo.android.slitte.service.IWeechAutoUnlockServiceHandler;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;
import com.renrivo.labs.omnilibrary.OmniModule;
import com.renrivo.labs.pslocklibrary.PsLockModule;
import com.renrivo.utilities.logger.Log;
import com.renrivo.labs.iweechlibrary.IWeechAppSettings;

// BLE lock actions (V2) run through ChaynsBleLockFactoryV2 on the DeviceControlApp held here; e-bike bookings are
// stored for the auto-unlock service; the other device actions are no-ops and the Zimo permission request is
// always denied.
public class ChaynsBleDevicesFactory implements BleDevicesFactory {

    public static final int MELEX_PERMISSION_CODE = 0xff;

    private final String TAG = ChaynsOtaFactory.class.getName();
    /**
     * Gives the context that the DeviceControlApp is created with.
     */
    private final IChaynsWebView webView;
    /**
     * Field initializers run before the constructor body, so webView is still unassigned while the
     * V2 factory is built here. Anything that reaches webView from that factory's constructor
     * would see null.
     */
    private final ChaynsBleLockFactoryV2 bleLockFactoryV2 = new ChaynsBleLockFactoryV2(this);
    /**
     * Stays null until the first call to getDeviceControlAppInstance, and is then reused. It is
     * read and written only inside that synchronized method.
     */
    private DeviceControlApp deviceControlApp;

    /**
     * The web view is needed later, both for its activity in storeIWeechBooking and for the
     * application context used to create the DeviceControlApp.
     */
    public ChaynsBleDevicesFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * The BLE action methods here other than sendBleLockActionV2 and storeIWeechBooking have empty
     * bodies and never invoke their callback, so a caller awaiting a result gets no reply rather
     * than an error.
     */
    @Override
    public void getIWeechData(IWeechDataCall.IWeechBooking booking, String[] actions, boolean force, Callback<IWeechDataCall.IWeechDataResult> callback) {
    }

    @Override
    public void sendIWeechAction(IWeechSendActionCall.IWeechBooking navigoBooking, IWeechSendActionCall.IWeechActions navigoActions
            , Callback<IWeechSendActionCall.IWeechActionResult> callback) {
    }

    @Override
    public void sendRideDeviceAction(String url, RideDeviceActionCall.RideDeviceActions action, Callback<Integer> callback) {
    }

    @Override
    public void sendBleLockAction(BleLockActionCall.BleLockSettings settings, BleLockActionCall.BleLockBooking booking, BleLockActionCall.BleLockActions action, Callback<BleLockActionCall.BleLockActionResult> callback) {

    }
    @Override
    public void sendBleLockActionV2(Callback<BleLockActionCall.BleLockActionResult> callback, int lockType, int multiSearchType, String lockId, String lockName, boolean setUnlockKey,
                                    boolean unlock, boolean disconnect, String requestBody) {
        // Forwards every argument unchanged and in the same order. Any result reaches the page
        // only through the callback handed to the V2 factory.
        bleLockFactoryV2.sendBleLockAction(callback, lockType, multiSearchType, lockId, lockName, setUnlockKey, unlock, disconnect, requestBody);
    }

    @Override
    public void sendPsLockAction(PsLockActionCall.PsLockBooking booking, PsLockActionCall.PsLockActions action, Callback<PsLockActionCall.PsLockActionResult> callback) {

    }

    @Override
    public void requestZimoPermission(Callback<ZimoScooterRequestPermissionCall.RequestPermissionsResult> callback) {
        // Replies synchronously on the calling thread with false, so the page gets a refusal
        // immediately.
        callback.callback(new ZimoScooterRequestPermissionCall.RequestPermissionsResult(false));
    }

    @Override
    public void getZimoData(ZimoScooterBooking booking, String[] actions, boolean force, Callback<ZimoGetDataCall.ZimoDataResult> callback) {

    }

    @Override
    public void sendZimoAction(ZimoScooterBooking booking, ZimoSendActionCall.ZimoScooterActions actions, Callback<ZimoSendActionCall.ZimoActionResult> callback) {

    }

    @Override
    public void storeIWeechBooking(StoreIWeechBookingCall.IWeechStoredBooking[] bookings, StoreIWeechBookingCall.Settings settings, Callback<StoreIWeechBookingCall.StoreIWeechBookingResponse> callback) {
        // Bookings are stored before the service step below. That step receives only the activity,
        // not the bookings.
        IWeechBookingManager.getInstance(webView.getActivity()).storeBookings(bookings, settings);
        try {
            // with the page's activity, which the Nearby permission step needs
            IWeechAutoUnlockServiceHandler.getInstance().startOrStopServiceBasedOnBookings(webView.getActivity());
        } catch (IWeechUnlockException e) {
            // The failure is only logged. The bookings stay stored and the callback below still
            // runs, so the page is not told that auto-unlock failed.
            Log.w(TAG, e, "storeIWeechBooking, auto unlock: " + e.getType());
        }
        // Reports the length of the array that was passed in, not a count read back from storage.
        // For example, three bookings reply 3, and a null array replies 0 instead of throwing.
        callback.callback(new StoreIWeechBookingCall.StoreIWeechBookingResponse(bookings != null ? bookings.length : 0));
    }

    public static IWeechAppSettings getDefaultIWeechAppSettings() {
        return null;
    }

    /**
     * Returns null, and getDeviceControlAppInstance passes this value to both lock modules it
     * adds.
     */
    public static DeviceCommandSettings getDefaultDeviceCommandSettings(){
        return null;
    }

    public static String getDefaultIWeechAuthUrl() {
        return null;
    }

    /**
     * The DeviceControlApp with the PsLock and Omni lock modules, created on first use.
     */
    public synchronized DeviceControlApp getDeviceControlAppInstance() {
        // The check and the creation happen under the method's lock, so concurrent first calls
        // create and configure one instance only.
        if (deviceControlApp == null) {
            // The application context is used rather than the activity itself, so the long-lived
            // instance does not hold the page's activity.
            deviceControlApp = DeviceControlApp.getInstance(webView.getActivity().getApplicationContext(), new DeviceConnectionReceiver() {
                @Override
                public void onConnectionStateChanged(DeviceProgress progress) {
                    // Both receiver callbacks only log the progress type, and neither changes any
                    // state here.
                    Log.d(TAG, "connection state: " + progress.getProgressType());
                }

                @Override
                public void onDataChanged(DeviceProgress progress) {
                    Log.d(TAG, "data changed: " + progress.getProgressType());
                }
            });
            // Modules are added only in the creating call, so later calls return the same instance
            // without adding PsLock or Omni modules a second time.
            deviceControlApp.addModule(new PsLockModule(deviceControlApp, null, getDefaultDeviceCommandSettings()));
            deviceControlApp.addModule(new OmniModule(deviceControlApp, null, getDefaultDeviceCommandSettings()));
        }
        return deviceControlApp;
    }
}
