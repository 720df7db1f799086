/*
 * Decides from the stored bookings whether the foreground auto-unlock service should run, then
 * starts it, refreshes its notification or stops it. A single shared instance sends every decision
 * through startOrStopServiceBasedOnBookings. That method checks app mode, login and permission,
 * then prunes bookings and schedules a main-looper re-check for the next future booking. It then
 * either starts the service through start and innerStartService or stops it. A Bluetooth state
 * receiver, registered once the login check passes, stops the service when Bluetooth goes off and
 * re-runs the decision when it comes back on.
 */
package com.Renrivo.android.slitte.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall.IWeechStoredBooking;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.IWeechUnlockException;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.IWeechBookingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.renrivo.utilities.logger.Log;

public class IWeechAutoUnlockServiceHandler {

    /**
     * innerStartService passes this id to notify(), so a refreshed notification replaces any
     * earlier one posted under the same id instead of adding another.
     */
    public static final int notificationId_unlockService = 50;
    /**
     * The channel with this id is created with high importance on API 26 and later in
     * getNotificationToShow.
     */
    public static final String notificationChannelId_unlockService = "eBike_channel";

    private static final String TAG = IWeechAutoUnlockServiceHandler.class.getSimpleName();

    /**
     * Static lock used only for the lazy creation of the shared instance.
     */
    private static final Object syncInstance = new Object();

    private static IWeechAutoUnlockServiceHandler instance = null;

    /**
     * Creates the instance under syncInstance, so concurrent first calls all get the same object.
     */
    public static IWeechAutoUnlockServiceHandler getInstance() {
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new IWeechAutoUnlockServiceHandler();
            }
        }

        return instance;
    }

    /**
     * Posted on the main looper when the next booking begins. It hands the re-check to a new
     * background thread so the booking work and service start stay off the main thread. The
     * activity is null, so no permission dialog can appear, and start() throws if Nearby was never
     * granted. That exception is only logged.
     */
    private final Runnable autostartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Serialises overlapping autostart threads; direct callers of
                        // startOrStopServiceBasedOnBookings do not take this lock.
                        synchronized (syncAutostart) {
                            try {
                                startOrStopServiceBasedOnBookings(null);
                            } catch (Exception e) {
                                Log.w(TAG, e, "error in autostart startOrStopServiceBasedOnBookings");
                            }
                        }
                    }
                })
                        .start();
            } catch (Exception e) {
                Log.w(TAG, e, "error in new Thread(), autostart startOrStopServiceBasedOnBookings");
            }
        }
    };
    /**
     * Reacts only to adapter state changes; it is registered on the application context by
     * registerBluetoothStateReceiver.
     */
    private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing extra yields -1, which matches neither branch, and the
                    // intermediate turning-on and turning-off states are ignored too.
                    final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (btState == BluetoothAdapter.STATE_OFF) {
                        Log.d(TAG, "btStateReceiver, bt is ON, stop service...");
                        stop(SlitteApp.getAppContext());
                    } else if (btState == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "btStateReceiver, bt is ON, start service...");
                        // CONNECTING is passed so the notification shows the connecting text again
                        // once the adapter is back; exceptions such as BLUETOOTH_OFF are caught
                        // below.
                        startOrStopServiceBasedOnBookings(null, IWeechAutoUnlockService.ServiceDescriptionType.CONNECTING);
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, e, "btStateReceiver - error in onReceive");
            }
        }
    };

    private final Object syncAutostart = new Object();
    private final Object syncBtReceiverRegistered = new Object();
    private final Object syncNearbyPermissionSubscribed = new Object();

    /**
     * Only autostartRunnable is ever posted here, so removeCallbacksAndMessages(null) cancels
     * exactly the pending re-check.
     */
    private final Handler autostartHandler = new Handler(Looper.getMainLooper());

    /**
     * Listener with no overrides, used only for a short subscribe that brings up the Nearby
     * consent; it handles no messages.
     */
    private final MessageListener defaultMessageListener = new MessageListener() {};

    /**
     * Last explicit description type, starting as CONNECTING. USE_LAST_TYPE leaves it unchanged,
     * so after an UNLOCKED call a later USE_LAST_TYPE call still shows the unlocked text.
     */
    private IWeechAutoUnlockService.ServiceDescriptionType currentDescriptionType = IWeechAutoUnlockService.ServiceDescriptionType.CONNECTING;

    private boolean btReceiverRegistered = false;

    private IWeechAutoUnlockServiceHandler() {

    }

    /**
     * Keeps the notification's current description by passing USE_LAST_TYPE.
     */
    public void startOrStopServiceBasedOnBookings(Activity activity) throws IWeechUnlockException {
        startOrStopServiceBasedOnBookings(activity, IWeechAutoUnlockService.ServiceDescriptionType.USE_LAST_TYPE);
    }

    /**
     * Throws BLUETOOTH_OFF or PLAY_SERVICES_NOT_AVAILABLE when the service is needed but cannot
     * run. Outside the app mode checked first, it returns without doing anything.
     */
    public void startOrStopServiceBasedOnBookings(Activity activity, IWeechAutoUnlockService.ServiceDescriptionType descriptionType) throws IWeechUnlockException {
        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        final IWeechBookingManager iWeechBookingManager = IWeechBookingManager.getInstance(SlitteApp.getAppContext());
        // When activation is not allowed or the user is logged out, both the pending re-check and
        // the running service are torn down. This happens before the Bluetooth receiver is
        // registered.
        if (!iWeechBookingManager.isActivateServiceAllowed() || !LoginManager.getInstance().isLoggedIn()) {
            destroy();
            return;
        }

        registerBluetoothStateReceiver(SlitteApp.getAppContext());

        try {
            // A result of zero or less destroys and returns. An exception here is only logged and
            // the flow continues as if bookings remained.
            final int removedBookings = iWeechBookingManager.removeExpiredBookings();
            if (removedBookings <= 0) {
                destroy();
                return;
            }
        } catch (IWeechUnlockException e) {
            Log.w(TAG, e, "removeExpiredBookings exception");
        }

        try {
            // Any earlier schedule is cancelled first. For example, a next booking 60000 ms away
            // posts the re-check at 70000 ms; a distance of zero or less schedules nothing.
            final long distance = iWeechBookingManager.getNextBookingInFutureDistance();
            autostartHandler.removeCallbacksAndMessages(null);
            if (distance > 0) {
                // re-check shortly after the next booking begins
                autostartHandler.postDelayed(autostartRunnable, distance + 10000);
            }
        } catch (Exception e) {
            Log.w(TAG, e, "getNextBookingInFuture exception");
        }


        final IWeechStoredBooking[] bookings = iWeechBookingManager.getCurrentBookings();
        if (mustStartUnlockService(iWeechBookingManager, bookings)) {
            if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                throw new IWeechUnlockException(IWeechUnlockException.Type.BLUETOOTH_OFF);
            }

            if (!SlitteApp.isGooglePlayServicesAvailable()) {
                throw new IWeechUnlockException(IWeechUnlockException.Type.PLAY_SERVICES_NOT_AVAILABLE);
            }

            // With permissions held the service starts at once. Without them and with no activity,
            // nothing happens: the service is neither started nor stopped.
            if (NearbyForegroundScanManager.getNeccessaryPermissions().hasPermission()) {
                start(SlitteApp.getAppContext(), activity, bookings, descriptionType);
            }else if(activity!=null){
                // The bookings are read again when the answer arrives instead of reusing the
                // earlier array. A refusal, or bookings that no longer qualify, stops the service.
                // Exceptions are logged, since the caller has already returned.
                PermissionManager.checkPermission(activity, NearbyForegroundScanManager.getNeccessaryPermissions(), value -> {
                    try{
                        IWeechStoredBooking[] bookings_ = iWeechBookingManager.getCurrentBookings();
                        if (value && mustStartUnlockService(iWeechBookingManager, bookings_)) {
                            start(SlitteApp.getAppContext(), activity, bookings_, descriptionType);
                        } else {
                            stop(SlitteApp.getAppContext());
                        }
                    }catch(Exception e){
                        Log.w(TAG, e, "exception in start service");
                    }
                });
            }
        } else {
            stop(SlitteApp.getAppContext());
        }
    }

    /**
     * True only for a non-empty array while activation is allowed and either some booking is
     * activated or door beacon ids are stored; a null or empty array yields false, which stops the
     * service.
     */
    private boolean mustStartUnlockService(final IWeechBookingManager iWeechBookingManager, final IWeechStoredBooking[] bookings) {
        return bookings != null &&
                bookings.length > 0 &&
                iWeechBookingManager.isActivateServiceAllowed() &&
                (IWeechBookingManager.hasActivatedBooking(bookings) || iWeechBookingManager.hasDoorBeaconIds());
    }

    /**
     * Repeats the Bluetooth and Play Services checks because the permission callback reaches this
     * point later, when either may have changed. After that, the stored flag for a past Nearby
     * grant picks the path.
     */
    private void start(final Context context, final Activity activity, final IWeechStoredBooking[] bookings, final IWeechAutoUnlockService.ServiceDescriptionType descriptionType) throws IWeechUnlockException {
        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            throw new IWeechUnlockException(IWeechUnlockException.Type.BLUETOOTH_OFF);
        }

        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            throw new IWeechUnlockException(IWeechUnlockException.Type.PLAY_SERVICES_NOT_AVAILABLE);
        }

        boolean nearbyWasGranted = IWeechBookingManager.getInstance(SlitteApp.getAppContext()).wasNearbyPermissionGrantedOnce();
        // Without an activity the Nearby consent cannot be shown, so a missing earlier grant
        // surfaces as NEARBY_PERMISSIONS_NOT_GRANTED.
        if (activity == null) {
            if (!nearbyWasGranted) {
                throw new IWeechUnlockException(IWeechUnlockException.Type.NEARBY_PERMISSIONS_NOT_GRANTED);
            } else {
                innerStartService(context, bookings, descriptionType);
            }
        } else {
            if (nearbyWasGranted) {
                innerStartService(context, bookings, descriptionType);
            } else {
                // A subscribe through an activity-bound client brings up the consent. Success
                // saves the grant, unsubscribes, then starts the service; failure saves false and
                // stops it. The lock covers only issuing the subscribe; the callbacks run later
                // outside it.
                synchronized (syncNearbyPermissionSubscribed) {
                    final MessagesClient client = Nearby.getMessagesClient(activity, NearbyForegroundScanManager.getBleOptions());

                    client.subscribe(defaultMessageListener, NearbyForegroundScanManager.getBleSubscribeOptions()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            try {
                                IWeechBookingManager.getInstance(SlitteApp.getAppContext()).saveNearbyPermissionGrantedOnceSecure(true);
                                client.unsubscribe(defaultMessageListener).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // onComplete fires whether unsubscribe succeeded or
                                        // failed, so the service starts either way.
                                        innerStartService(context, bookings, descriptionType);
                                    }
                                });
                            } catch (Exception e) {
                                Log.w(TAG, e, "error in onSuccess()");
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            try {
                                IWeechBookingManager.getInstance(SlitteApp.getAppContext()).saveNearbyPermissionGrantedOnceSecure(false);
                                stop(SlitteApp.getAppContext());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.w(TAG, e1, "error in onFailure()");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * When the service already runs, a refreshed notification is posted first; the start intent is
     * sent in both cases. Any exception is logged rather than thrown.
     */
    private void innerStartService(final Context context, final IWeechStoredBooking[] bookings, final IWeechAutoUnlockService.ServiceDescriptionType descriptionType) {
        try {
            Intent intent = new Intent(context, IWeechAutoUnlockService.class);

            if (serviceIsRunning(context)) {
                final Notification notification = getNotificationToShow(bookings, descriptionType);
                // Null when there is no activated booking and no beacon ids, and then the shown
                // notification is left as it is.
                if (notification != null) {
                    NotificationManager manager = (NotificationManager) SlitteApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(IWeechAutoUnlockServiceHandler.notificationId_unlockService, notification);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.w(TAG, e, "error in innerStartService()");
        }
    }

    /**
     * True as soon as any running-service entry has the service's class name.
     */
    public boolean serviceIsRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (IWeechAutoUnlockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each step has its own catch, so a failure cancelling the re-check does not prevent stopping
     * the service.
     */
    public void destroy() {
        try {
            autostartHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.w(TAG, e, "error in onDestroy(), removeCallbacksAndMessages");
        }

        try {
            stop(SlitteApp.getAppContext());
        } catch (Exception e) {
            Log.w(TAG, e, "error in onDestroy() (stop service)");
        }
    }

    /**
     * stopService is sent only when the service is found running.
     */
    private void stop(Context context) {
        if (serviceIsRunning(context)) {
            Intent intent = new Intent(context, IWeechAutoUnlockService.class);
            context.stopService(intent);
        }
    }

    private void registerBluetoothStateReceiver(Context context) {
        synchronized (syncBtReceiverRegistered) {
            try {
                // The flag is checked and set under the lock, so concurrent callers register once.
                // If registerReceiver throws, the flag stays false and the next call tries again.
                if (!btReceiverRegistered) {
                    context.registerReceiver(btStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                    btReceiverRegistered = true;
                }
            } catch (Exception e) {
                Log.w(TAG, e, "registerReceiver() btStateReceiver error");
            }
        }
    }

    /**
     * USE_LAST_TYPE and any other value fall through to the connecting text.
     */
    public static String getNotifiactionDescription(IWeechAutoUnlockService.ServiceDescriptionType type) {
        switch (type) {
            case LOCKED:
                return SlitteApp.getAppContext()
                        .getString(R.string.iweech_autounlock_notification_description_locked);
            case UNLOCKED:
                return SlitteApp.getAppContext()
                        .getString(R.string.iweech_autounlock_notification_description_unlocked);
            case CONNECTING:
            default:
                return SlitteApp.getAppContext()
                        .getString(R.string.iweech_autounlock_notification_description_connecting);
        }
    }

    /**
     * Builds one of two notifications: the bike text for activated bookings or the garage-door
     * text for stored beacon ids. It returns null for neither. As a side effect it updates
     * currentDescriptionType.
     */
    public Notification getNotificationToShow(IWeechStoredBooking[] bookings, IWeechAutoUnlockService.ServiceDescriptionType descriptionType) {
        String notificationTitle;
        String notificationDescription;

        NotificationManager notificationManager = (NotificationManager) SlitteApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (IWeechBookingManager.hasActivatedBooking(bookings)) {
            notificationTitle = SlitteApp.getAppContext().getString(R.string.iweech_autounlock_notification_title_prefix);
            // A non-empty postfix is joined to the prefix with one space; an empty postfix leaves
            // the prefix alone.
            if (IWeechBookingManager.getServicePushTitlePostfix(bookings).length() > 0) {
                notificationTitle += " " + IWeechBookingManager.getServicePushTitlePostfix(bookings);
            }

            // Only this branch updates the remembered type; the garage-door branch leaves it
            // unchanged.
            if (descriptionType != IWeechAutoUnlockService.ServiceDescriptionType.USE_LAST_TYPE) {
                currentDescriptionType = descriptionType;
            }

            notificationDescription = getNotifiactionDescription(currentDescriptionType);
        } else {
            final IWeechBookingManager iWeechBookingManager = IWeechBookingManager.getInstance(SlitteApp.getAppContext());
            if (iWeechBookingManager.hasDoorBeaconIds()) {
                notificationTitle = SlitteApp.getAppContext().getString(R.string.iweech_garage_door_autounlock_notification_title);
                notificationDescription = SlitteApp.getAppContext().getString(R.string.iweech_garage_door_autounlock_notification_description);
            } else {
                return null;
            }
        }

        Notification.Builder notificationBuilder = new Notification.Builder(SlitteApp.getAppContext())
                .setContentTitle(notificationTitle)
                .setContentText(notificationDescription)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.push_chayns);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = SlitteApp.getAppContext().getString(R.string.iweech_autounlock_notification_channel_name);
            // This runs on every build; creating a channel whose id already exists does not reset
            // the importance the user has set.
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId_unlockService, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder.setChannelId(notificationChannelId_unlockService);
        }

        return notificationBuilder.build();
    }
}
