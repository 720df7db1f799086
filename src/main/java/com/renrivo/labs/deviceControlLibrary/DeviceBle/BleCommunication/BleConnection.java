/*
 * Manages one Bluetooth LE GATT client connection for a BleClient. It connects with retries and a
 * timeout, finds the service matching a scan filter, enables notifications on the characteristics
 * named in the settings, and runs read, write and set-notification actions on a characteristic.
 * Entry points only start asynchronous GATT operations. Their results return through the single
 * BluetoothGattCallback in mGattCallback, which hands each event to whichever one-shot callback
 * slot is set (descriptor write, characteristic action or MTU request) and reports progress and
 * errors to the client's BLE callback. connectingTryCount decides whether an event belongs to a
 * running connect, and closeGatt resets the per-connection state.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleActionResultType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.DescriptorWriteCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.RequestMtuCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleConnection {

    /**
     * Log tag built from the class by BaseUtil and passed to every LogUtil call here.
     */
    private String TAG = BaseUtil.createTag(BleConnection.class);

    /**
     * Default ATT MTU of a BLE link. It is restored on each connect attempt, on service setup and
     * in closeGatt, because a link starts at this size until an MTU exchange succeeds.
     */
    private final static int DEFAULT_MAX_MTU_SIZE = 23;
    /**
     * ATT header bytes in a write, so a payload fits when length <= MTU - 3. With the default MTU
     * that is 23 - 3 = 20 bytes.
     */
    private final static int MTU_OVERHEAD_SIZE = 3;
    /**
     * Writes longer than this either become chunked reliable writes (Android 6.0 and lower) or go
     * through the MTU check in executeAction. Each chunk carries at most this many bytes.
     */
    private final static int MAX_WRITE_CHUNK_SIZE = 18; // DEFAULT_MAX_MTU_SIZE - 5
    /**
     * MTU requested before a long write. It also bounds the data executeAction accepts: 512 - 3 =
     * 509 bytes.
     */
    private final static int MAX_MTU_SIZE = 512;

    /**
     * Counts discoverServices calls for the current connection. The first discovery after connect
     * and the retries after a missing service share it, and only closeGatt resets it to 0.
     */
    private int discoveringCount = 0;
    /**
     * Connect attempt counter: 1 on the first attempt, raised by each retry, 0 once the connect
     * ended, -1 after destroyCurrentGattConnection. isInConnectingProcess tests for > 0, so GATT
     * events seen at 0 or -1 are handled as outside a connect.
     */
    private int connectingTryCount = 0;

    private final BleClient bleClient;
    /**
     * Lock for btServerGatt and for the destroy and close sequences that close or replace it.
     */
    private final Object syncGattObject;
    /**
     * Lock for characteristicActionCallback and reliableWriteCharacteristic. It is also held while
     * notification data is forwarded, so data and action results are delivered one at a time.
     */
    private final Object syncCharacteristicActionCallback;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread constructing
     * this object. This one holds the connect timeout and is cleared by endConnectingProcess.
     */
    private final Handler gattConnectingHandler = new Handler();
    /**
     * Holds the 3000 ms forced-close runnable from destroyCurrentGattConnection. closeGatt clears
     * it, so the fallback does not run after a normal disconnect.
     */
    private final Handler gattDisconnectingHandler = new Handler();
    private final Handler sendDataHandler = new Handler();

    /**
     * True from the start of connectToGattServer(BleDevice) until endConnectingProcess or
     * closeGatt. While it is true, further calls to that method return false.
     */
    private boolean connectingToGattServer;

    /**
     * The single GATT client this object owns. A connect to another device replaces it, and
     * closeGatt sets it to null.
     */
    private BluetoothGatt btServerGatt;
    /**
     * Single slot for the caller of the current read, write or set-notification. Each
     * executeAction overwrites it, and a chunked write swaps in its own callback until the last
     * chunk.
     */
    private CharacteristicActionCallback characteristicActionCallback;
    private final Object syncWriteDescriptorCallbackHandler;
    /**
     * Set by writeDescriptor while notifications are enabled during connect. While non-null it
     * takes every onDescriptorWrite event; endConnectingProcess clears it.
     */
    private DescriptorWriteCallback descriptorWriteCallback;

    /**
     * MTU assumed to be in effect. Only a pending requestMtuCallback raises it, and executeAction
     * compares it with the data length before long writes.
     */
    private int currentMtuSize = DEFAULT_MAX_MTU_SIZE;
    private final Object syncRequestMtuCallback;
    /**
     * One-shot callback for the MTU exchange started by executeAction. onMtuChanged runs it once
     * and then clears it.
     */
    private RequestMtuCallback requestMtuCallback;


    private final Object syncIsDisconnecting;
    /**
     * Set when destroyCurrentGattConnection starts a disconnect and cleared by closeGatt. A second
     * destroy in between returns without issuing another disconnect.
     */
    private boolean isDisconnecting;

    private final Object syncReliableWrite = new Object();
    /**
     * True between beginReliableWrite and the execute or abort that ends the transaction. Begin is
     * therefore issued once per chunked write, and abort acts only when a transaction is open.
     */
    private boolean isPendingReliableWrite = false;
    /**
     * Characteristic of a chunked write that is waiting for onReliableWriteCompleted. That handler
     * takes and clears it, so the final result reaches the caller once.
     */
    private BluetoothGattCharacteristic reliableWriteCharacteristic;


    /**
     * Notification descriptors collected by setGattReadCharacteristics. writeDescriptor writes
     * them in list order, addressed by position.
     */
    private final List<BluetoothGattDescriptor> descriptorsToWrite = new ArrayList<>();



    /**
     * Reads the field without syncGattObject, so it can return null during or after closeGatt.
     */
    BluetoothGatt getCurrentGatt() {
        return this.btServerGatt;
    }


    // +++ --- CALL INTERFACES --- +++

    private void onDataChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] data) {
        // Passes notification data unchanged to the client's BLE callback.
        bleClient.getBleCallback().onDataChanged(bleDevice, characteristic, data);
    }



    /**
     * Only sets up the client reference and the locks; no GATT work happens until
     * connectToGattServer.
     */
    BleConnection(BleClient bleClient) {
        this.bleClient = bleClient;
        this.syncGattObject = new Object();
        this.syncCharacteristicActionCallback = new Object();
        this.connectingToGattServer = false;
        this.syncWriteDescriptorCallbackHandler = new Object();
        this.syncRequestMtuCallback = new Object();
        this.syncIsDisconnecting = new Object();
        setBtServerGatt(null);
    }


    /**
     * Runs once the matching service is found during connect. It makes a writable characteristic
     * the device default, then enables notifications for the characteristics the scanner settings
     * list for this service. The connect ends right away if none are listed, otherwise after the
     * last descriptor write is confirmed.
     */
    private void setGattReadCharacteristics(BluetoothGattService currentService, BluetoothGatt gatt, final BleDevice bleDevice) throws Exception {

        // reset mtu-size on device changed scenario
        this.currentMtuSize = DEFAULT_MAX_MTU_SIZE;

        final List<BluetoothGattCharacteristic> gattCharacteristics = currentService.getCharacteristics();

        // determine default writable characteristic
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            // Each writable characteristic replaces the previous one, so the last writable one in
            // service order becomes the default.
            if (characteristic != null && BleUtil.isCharacteristicWritable(characteristic)) {
                LogUtil.d(TAG, "setDefaultCharacteristicToWrite: " + characteristic.getUuid().toString());
                bleDevice.setDefaultCharacteristicToWrite(characteristic);
            }
        }

        // Listed per service UUID in the scanner settings; an empty list means no notification
        // setup.
        List<ParcelUuid> interestingEnableNotifyCharacteristics = getInterestedEnableNotifyCharacteristics(currentService);

        // With nothing to enable, both updates are sent at once. The connect process ends here,
        // which also cancels the connect timeout.
        if (interestingEnableNotifyCharacteristics.size() <= 0) {
            bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_ENABLE_NOTIFICATIONS);
            endConnectingProcess();
            bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_DESCRIPTOR_WRITE);
            return;
        }

        // enable notifications of all notifiable characteristics
        descriptorsToWrite.clear();
        // Only characteristics that are both notifiable and listed get notifications. A listed
        // characteristic that cannot notify is skipped without a warning.
        for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (characteristic == null) {
                LogUtil.w(TAG, "onServicesDiscovered, gatt characteristic could not be found");
                continue;
            }

            if(!BleUtil.isCharacteristicNotifiable(characteristic))
                continue;

            if(!isInterestedNotifyCharacteristic(currentService, characteristic))
                continue;

            // enable the callback for the notifiable characteristic (e.g. on data read)
            LogUtil.d(TAG, "gatt.setCharacteristicNotification: " + characteristic.getUuid().toString());
            // Enables local delivery of notifications for this characteristic; the descriptor
            // write below tells the device to send them.
            gatt.setCharacteristicNotification(characteristic, true);

            // enable the notification for the notifiable characteristic
            final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            if (descriptors == null || descriptors.size() < 1)
                continue;

            final BluetoothGattDescriptor descriptorToNotify = descriptors.get(0); // only the first descriptor is used
            if (descriptorToNotify == null)
                continue;

            LogUtil.v(TAG, "set ENABLE_NOTIFICATION_VALUE on descriptor: " + descriptorToNotify.getUuid().toString());
            // The value is only staged on the descriptor here. writeDescriptor sends the
            // descriptors later in sequence, each after the previous write is confirmed.
            descriptorToNotify.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            descriptorsToWrite.add(descriptorToNotify);
        }

        // Listed characteristics were present, but none had a usable first descriptor. The error
        // is reported while the connect process stays open, so the connect timeout still applies.
        if (descriptorsToWrite.size() <= 0) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "setGattReadCharacteristics() --> no descriptor to write", null);
            return;
        }

        bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_ENABLE_NOTIFICATIONS);
        // Starts the chain at index 0; the confirm callback writes each following descriptor.
        writeDescriptor(gatt, bleDevice, 0);
    }

    /**
     * Compares lowercase UUID strings, so case differences between configured and device UUIDs do
     * not matter. It fetches the settings list again on every call.
     */
    private boolean isInterestedNotifyCharacteristic(BluetoothGattService currentService, BluetoothGattCharacteristic characteristic) {
        List<ParcelUuid> interestingEnableNotifyCharacteristics = getInterestedEnableNotifyCharacteristics(currentService);

        for (ParcelUuid characteristicUUID : interestingEnableNotifyCharacteristics) {
            if (characteristicUUID.getUuid().toString().toLowerCase().equals(characteristic.getUuid().toString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private List<ParcelUuid> getInterestedEnableNotifyCharacteristics(BluetoothGattService currentService) {
        // Looks the list up in the scanner settings by the service UUID. The caller treats size <=
        // 0 as nothing to enable.
        return this.bleClient.getBleScanner().getSettings().getEnableNotifyCharacteristics(currentService.getUuid());
    }

    /*
    Writes the collected descriptors one after another; the next one is written once the previous write is confirmed.
     */
    private boolean writeDescriptor(final BluetoothGatt gatt, final BleDevice bleDevice, final int currentDescriptorPos) {

        // Returns false if the connect ended since the previous write (timeout, close or destroy),
        // so a late confirm cannot restart the chain.
        if(!isInConnectingProcess()) {
            LogUtil.w(TAG, "writeDescriptor(), but is not in connectingProcess");
            return false;
        }

        // Positions stay within 0..size-1. The first call passes 0 after a non-empty check, and
        // the callback advances only while the position is below size - 1.
        final BluetoothGattDescriptor descriptorToWrite = this.descriptorsToWrite.get(currentDescriptorPos);

        // set a callback, so we will be informed when the descriptor write is confirmed
        this.descriptorWriteCallback = new DescriptorWriteCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                // we have confirmed the notification for the current descriptor, so run it for the next descriptor
                if(!isInConnectingProcess()) {
                    LogUtil.w(TAG, "onSetNotification() but is not in connectingProcess");
                    return;
                }

                // check if we have a next descriptor, if not -> finish
                if (currentDescriptorPos >= descriptorsToWrite.size() - 1) {
                    try {
                        // Status is only logged, and only for the last descriptor; earlier
                        // confirmations advance whatever their status.
                        if(status != BluetoothGatt.GATT_SUCCESS)
                            LogUtil.w(TAG, "onSetNotification status not ok, status = " + status);

                        // Ending the connect before the update clears this callback and stops the
                        // timeout. Later descriptor writes then reach
                        // characteristicActionCallback.
                        endConnectingProcess();
                        bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_DESCRIPTOR_WRITE);
                    } catch(Exception ex) {
                        LogUtil.w(TAG, ex, "unknown error in onSetNotification, status: " + status);
                    }
                    return;
                }

                writeDescriptor(gatt, bleDevice, currentDescriptorPos + 1);
            }
        };

        LogUtil.d(TAG, "gatt.writeDescriptor, " + descriptorToWrite.getUuid().toString());
        // false means the request was not started, so no confirm arrives for this position and the
        // chain stops here.
        if (!gatt.writeDescriptor(descriptorToWrite)) {
            LogUtil.w(TAG, "write descriptor FAILED");
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "setGattReadCharacteristics() --> write descriptor failed", null);
            return false;
        }
        LogUtil.d(TAG, "write descriptor OK");
        return true;
    }

    /**
     * Counts attempts in discoveringCount and does nothing once maxTryCount is reached. With 3,
     * the discovery after connect plus two retries use up all attempts until closeGatt resets the
     * count.
     */
    private void discoverServices(BluetoothGatt gatt, int maxTryCount, int delayMs) {
        if (this.discoveringCount < maxTryCount) {
            this.discoveringCount++;

            //maybe some time is needed to get all services discovered by gatt.discoveryServices()! --> try it again after delay
            long delay1 = delayMs;
            try {
                // Sleeps on the thread delivering the GATT callback that called this method: 50 ms
                // after connect, 500 ms on retries. Other GATT events wait out the delay.
                Thread.sleep(delay1);
            } catch(Exception ex) {
                // Do Nothing --> delay is only needed if somehow a device need it
            }

            // Checked again after the sleep, because a timeout or destroy may have ended the
            // connect in the meantime.
            if(!isInConnectingProcess()) {
                LogUtil.w(TAG, "discoverServices() not executed, because not in connecting process");
                return;
            }

            // The result arrives asynchronously in onServicesDiscovered.
            gatt.discoverServices();
        }
    }

    /**
     * Action codes are 0 read, 1 write and 2 set notification, the same codes the GATT callback
     * passes to characteristicActionCallback. OK means the request was started; the result comes
     * later through the callback. Checks run in this order: type, data, Bluetooth on, service,
     * characteristic. Any exception, including the DeviceExceptions thrown here, returns
     * EXCEPTION.
     */
    public BleActionResultType executeAction(int bleActionType, final BleDevice bleDevice, ParcelUuid characteristicUUID, byte[] data, CharacteristicActionCallback callback) {
        final String bleActionTypeName = BleUtil.getBleActionTypeName(bleActionType);
        try {
            if (!BleUtil.isValidBleActionType(bleActionType))
                throw new DeviceException(ProgressErrorType.BLE_ERROR, "invalid bleActionType: " + bleActionType);

            // Null data is rejected here only for a write. A read ignores data, and set
            // notification throws further down when data is null.
            if (data == null && bleActionType == 1) // write
                return BleActionResultType.NO_DATA;

            // max data length should be 509
            final int maxDataLen = MAX_MTU_SIZE - MTU_OVERHEAD_SIZE;
            // Applies to every action type; for example, a 510-byte array returns DATA_TOO_BIG
            // before Bluetooth is checked.
            if (data != null && data.length > maxDataLen)
                return BleActionResultType.DATA_TOO_BIG;

            if (!bleClient.getBleCore().btIsOn())
                return BleActionResultType.BLUETOOTH_IS_OFF;

            // The service is searched on the device's gatt through the scan filter UUIDs on every
            // call; nothing is cached.
            BluetoothGattService currentService = findService(bleDevice.getBtGatt());
            if (currentService == null)
                return BleActionResultType.GATT_SERVICE_NOT_FOUND;

            BluetoothGattCharacteristic characteristic = currentService.getCharacteristic(characteristicUUID.getUuid());
            if (characteristic == null) {
                LogUtil.w(TAG, "write characteristic error: characteristic not found");
                return BleActionResultType.CHARACTERISTIC_NOT_FOUND;
            }

            // Set before the GATT request, so a fast completion already finds the caller's
            // callback.
            synchronized(syncCharacteristicActionCallback) {
                this.characteristicActionCallback = callback;
            }

            final boolean actionResult;

            if (bleActionType == 1) { // write
                // data cannot be null here because null writes returned earlier. An empty array
                // writes a zero-length value.
                if (data.length > 0)
                    characteristic.setValue(data);
                else
                    characteristic.setValue(new byte[0]);

                // Closes any reliable-write transaction an earlier chunked write left open, so
                // this write is sent outside it.
                abortReliableWrite(bleDevice.getBtGatt());

                // Data of 18 bytes or fewer always takes the normal write. With the default MTU 23
                // (payload limit 20) on Android above 6.0, 19 or 20 bytes also go straight to the
                // normal write, while 30 bytes first request a larger MTU.
                if (data.length > MAX_WRITE_CHUNK_SIZE) {
                    // on Android 6.0 or lower larger data is sent in chunks
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        LogUtil.i(TAG, "sendDataInChunks...", LogUtil.createLogData("data.length: " + data.length));
                        // Returns once the first chunk is queued. The remaining chunks and the
                        // final result flow through the chunk callback.
                        return sendDataInChunks(bleActionType, bleDevice, characteristic, data, 0, callback);
                    }
                    else if (data.length > this.currentMtuSize - MTU_OVERHEAD_SIZE) // need to get new mtu-size first
                    {
                        synchronized (this.syncRequestMtuCallback) {
                            // Replaces any earlier MTU callback. It runs from onMtuChanged with
                            // the negotiated MTU, stores it, and retries the write only if the
                            // data fits in mtu - 3; mtu 247, for example, allows 244 bytes. The
                            // completion of that write then reaches characteristicActionCallback.
                            this.requestMtuCallback = new RequestMtuCallback() {
                                @Override
                                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                                    try {
                                        // Stored even when the new MTU is too small, so the next
                                        // long write compares against the negotiated size.
                                        currentMtuSize = mtu;
                                        if (data.length > mtu - MTU_OVERHEAD_SIZE) {
                                            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onMtuChanged(), but new mtu-size " + mtu + ") is lower than data.length " + data.length, null);
                                        } else {
                                            // retry write after mtu-change
                                            final boolean writeCharResult;

                                            writeCharResult = bleDevice.getBtGatt().writeCharacteristic(characteristic);
                                            if (!writeCharResult) {
                                                LogUtil.w(TAG, "write characteristic after mtuChanged failed", LogUtil.createLogData("write characteristic: " + characteristicUUID.toString() + "), value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                                                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onMtuChanged(), writeCharacteristic failed()", null);
                                            } else {
                                                LogUtil.d(TAG, "mtuChanged to " + mtu + " (status: " + status + ")", LogUtil.createLogData("write characteristic: " + characteristicUUID.toString() + " OK, value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                                            }
                                        }
                                    }
                                    catch (Exception ex) {
                                        bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onMtuChanged(), writeCharacteristic failed error", ex);
                                    }
                                }
                            };
                        }

                        // OK here only means the MTU request was sent. The write happens later in
                        // the callback, or not at all if the negotiated MTU is too small.
                        if (!bleDevice.getBtGatt().requestMtu(MAX_MTU_SIZE)) {
                            LogUtil.w(TAG, "BLE " + bleActionTypeName + " requestMtu FAILED!");
                            return BleActionResultType.EXECUTE_ERROR;
                        }
                        else {
                            LogUtil.d(TAG, "BLE ACTION " + bleActionTypeName + ", requestMtu ok!");
                            return BleActionResultType.OK;
                        }
                    }
                }

                // normal write procedure
                actionResult = bleDevice.getBtGatt().writeCharacteristic(characteristic);
                if (!actionResult)
                    LogUtil.w(TAG, "write characteristic: " + characteristicUUID.toString() + " failed, value: " + BaseUtil.getPrettyString(characteristic.getValue()));
                else
                    LogUtil.d(TAG, "write characteristic: " + characteristicUUID.toString() + " OK", LogUtil.createLogData("value: " + BaseUtil.getPrettyString(characteristic.getValue())));
            }
            else if (bleActionType == 0) { // read
                // The result arrives in onCharacteristicRead with code 0.
                actionResult = bleDevice.getBtGatt().readCharacteristic(characteristic);
            }
            else if(bleActionType == 2) { // set notification
                // A first byte of 1 enables notifications; any other value disables them.
                if(data == null || data.length < 1)
                    throw new DeviceException(ProgressErrorType.BLE_ERROR, "no value for SET_NOTIFICATION provided");

                final boolean enable = (data[0] == 1);
                // Local delivery is switched first, then the device is informed through the first
                // descriptor. The confirm reaches characteristicActionCallback with code 2 once
                // descriptorWriteCallback has been cleared at the end of the connect.
                if (!bleDevice.getBtGatt().setCharacteristicNotification(characteristic, enable))
                    throw new DeviceException(ProgressErrorType.BLE_ERROR, "BLE " + bleActionTypeName + " ACTION FAILED, failed to enable notifications");

                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                if(descriptors == null || descriptors.size() < 1)
                    throw new DeviceException(ProgressErrorType.BLE_ERROR, "BLE " + bleActionTypeName + " ACTION FAILED, no descriptor found");

                BluetoothGattDescriptor descriptorToNotify = descriptors.get(0);
                if(descriptorToNotify == null)
                    throw new DeviceException(ProgressErrorType.BLE_ERROR, "BLE " + bleActionTypeName + " ACTION FAILED, descriptor is null");

                descriptorToNotify.setValue(enable
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                actionResult = bleDevice.getBtGatt().writeDescriptor(descriptorToNotify);
            }
            else {
                throw new DeviceException(ProgressErrorType.BLE_ERROR, "invalid ble-action type: " + bleActionType);
            }

            // false means the GATT request was not started, so no callback follows for it.
            if (!actionResult) {
                LogUtil.w(TAG, "BLE " + bleActionTypeName + " ACTION FAILED!", LogUtil.createLogData("char.: " + characteristicUUID.toString() + ", data: " + BaseUtil.getPrettyString(data)));
                return BleActionResultType.EXECUTE_ERROR;
            }
            else {
                LogUtil.d(TAG, "BLE ACTION " + bleActionTypeName + " OK", LogUtil.createLogData("char.: " + characteristicUUID.toString() + ", data: " + BaseUtil.getPrettyString(data)));
                return BleActionResultType.OK;
            }
        }
        catch (Exception ex) {
            LogUtil.e(TAG, ex, "BLE " + bleActionTypeName + " ACTION error");
            return BleActionResultType.EXCEPTION;
        }
    }

    /**
     * Splits the writing of larger data into MAX_WRITE_CHUNK_SIZE chunks and combines these into one packet.
     */
    private BleActionResultType sendDataInChunks(final int originBleActionType, final BleDevice bleDevice, final BluetoothGattCharacteristic characteristic, final byte[] data, final int startPos, final CharacteristicActionCallback allChunksWriteOkCb) {
        // Only the first chunk begins the reliable write; later calls come from the callback with
        // startPos > 0 and add to the same transaction.
        if(startPos == 0) {
            beginReliableWrite(bleDevice.getBtGatt());
        }

        // Chunk bounds for 40 bytes: [0,18), [18,36), then [36,40), where the last end is clamped
        // to data.length.
        int endPos = startPos + MAX_WRITE_CHUNK_SIZE;
        if(endPos > data.length)
            endPos = data.length;

        final int endPos2 = endPos; // needed for the inner callback
        final byte[] newChunk = Arrays.copyOfRange(data, startPos, endPos);
        characteristic.setValue(newChunk);

        synchronized (this.syncCharacteristicActionCallback) {
            // register callback for next chunk or end of this write chunks procedure
            characteristicActionCallback = new CharacteristicActionCallback() {
                @Override
                public void onCharacteristicAction(int bleActionType, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Results of other action types that arrive while chunks are pending are
                    // ignored.
                    if (originBleActionType != bleActionType)
                        return;

                    if (!characteristic.getUuid().toString().toLowerCase().equals(characteristic.getUuid().toString()))
                        return;

                    // A failed chunk aborts the transaction, which discards the queued chunks, and
                    // reports an error. The caller's callback is not put back on this path.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        abortReliableWrite(bleDevice.getBtGatt());
                        bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "sendDataInChunks() chunk write status: " + status, null);
                        return;
                    }

                    // Data remains after this chunk, so the next chunk is queued starting at
                    // endPos2.
                    if (endPos2 < data.length) {
                        final BleActionResultType resType = sendDataInChunks(originBleActionType, bleDevice, characteristic, data, endPos2, allChunksWriteOkCb);
                        if (resType != BleActionResultType.OK) {
                            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "sendDataInChunks() failed", null);
                            return;
                        }
                    } else {
                        LogUtil.d(TAG, "onWrite chunk callback FINISHED", LogUtil.createLogData("status: " + status + ", (startPos: " + startPos + ", endPos: " + endPos2 + ", data: " + (new String(newChunk)) + ")"));

                        // The restore has to happen before executeReliableWrite, because the
                        // execute's completion is delivered through onReliableWriteCompleted.
                        synchronized (syncCharacteristicActionCallback) {
                            characteristicActionCallback = allChunksWriteOkCb;
                            reliableWriteCharacteristic = characteristic;
                        }

                        // all chunks are sent, and will be combined to one packet
                        final boolean writeOK = bleDevice.getBtGatt().executeReliableWrite();
                        // Cleared right after the execute call whatever its result, since the
                        // transaction is no longer open for an abort.
                        resetPendingsReliableWrite();

                        if(!writeOK) {
                            reliableWriteCharacteristic = null;
                            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "executeReliableWrite() failed", null);
                            return;
                        }
                        LogUtil.v(TAG, "executeReliableWrite OK");
                    }
                }
            };
        }

        // If a chunk cannot be queued, the transaction is aborted and EXECUTE_ERROR is returned.
        // For the first chunk this goes to executeAction's caller; for later chunks the callback
        // reports it.
        if (!bleDevice.getBtGatt().writeCharacteristic(characteristic)) {
            LogUtil.w(TAG, "write characteristic chunk failed, abort reliable write (startPos: " + startPos + ") OK",  LogUtil.createLogData("(data: " + (new String(newChunk))));
            abortReliableWrite(bleDevice.getBtGatt());
            return BleActionResultType.EXECUTE_ERROR;
        }

        LogUtil.d(TAG, "write characteristic chunk (startPos: " + startPos + ") OK", LogUtil.createLogData("data: " + (new String(newChunk))));
        return BleActionResultType.OK;
    }

    /**
     * Calling it again while a transaction is pending has no effect.
     */
    private void beginReliableWrite(BluetoothGatt gatt) {
        synchronized (this.syncReliableWrite) {
            if(!this.isPendingReliableWrite) {
                gatt.beginReliableWrite();
                this.isPendingReliableWrite = true;
            }
        }
    }

    /**
     * Does nothing when no transaction is pending. Below KitKat it falls back to
     * executeReliableWrite, and exceptions are only logged.
     */
    private void abortReliableWrite(BluetoothGatt gatt) {
        synchronized (this.syncReliableWrite) {
            try {
                if(!this.isPendingReliableWrite)
                    return;

                if(gatt != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        gatt.abortReliableWrite();
                    else
                        gatt.executeReliableWrite();
                    LogUtil.d(TAG, "aborted reliable write");
                }

                resetPendingsReliableWrite();
            }
            catch(Exception ex) {
                LogUtil.w(TAG, ex, "failed to abort reliable write");
            }
        }
    }

    private void resetPendingsReliableWrite() {
        synchronized (this.syncReliableWrite) {
            LogUtil.v(TAG, "resetPendingsReliableWrite");
            this.isPendingReliableWrite = false;
        }
    }


    /**
     * Cleared under its lock; closeGatt calls this as part of its reset.
     */
    public void removeOnMtuChangedCallback() {
        synchronized (this.syncRequestMtuCallback) {
            this.requestMtuCallback = null;
        }
    }

    /**
     * Cleared under its lock; results that arrive afterwards are only logged by the GATT callback.
     */
    public void removeCharacteristicActionCallback() {
        synchronized(this.syncCharacteristicActionCallback) {
            this.characteristicActionCallback = null;
        }
    }

    /**
     * Returns the first service, in the gatt's order, whose UUID matches the service UUID of any
     * scan filter; filters without a service UUID are skipped. A null gatt or a null service list
     * gives null.
     */
    private BluetoothGattService findService(BluetoothGatt gatt) {
        if (gatt == null)
            return null;

        List<BluetoothGattService> services = gatt.getServices();
        // Collects the UUIDs checked; it is logged only when nothing matched.
        StringBuilder debugServices = new StringBuilder();
        debugServices.append("list: ");
        if (services == null)
            return null;

        for (BluetoothGattService service : services) {
            if (service == null)
                continue;

            debugServices.append(service.getUuid().toString());
            debugServices.append(", ");

            for (BleScanFilter scanFilter : this.bleClient.getBleScanner().getSettings().getBleScanFilterList()) {
                ParcelUuid scannedServiceUUID = scanFilter.getServiceUuid();

                if (scannedServiceUUID == null)
                    continue;

                // compare the uuids case-insensitively as strings
                if (service.getUuid().toString().toLowerCase().equals(scannedServiceUUID.toString().toLowerCase())) {
                    return service;
                }
            }
        }
        LogUtil.w(TAG, "findService(): service not found!", LogUtil.createLogData(debugServices.toString()));
        return null;
    }

    /**
     * Tears down the connection whether or not a connect is running. It stops all pending
     * timeouts, then disconnects and waits for the callback, or closes directly when the device is
     * not connected.
     */
    void destroyCurrentGattConnection() {
        synchronized(syncGattObject) {
            this.connectingTryCount = -1; // a negative value stops the connecting process
            // Cancels all pending runnables, including the connect timeout, so none runs after the
            // teardown has started.
            this.sendDataHandler.removeCallbacksAndMessages(null);
            this.gattConnectingHandler.removeCallbacksAndMessages(null);
            this.gattDisconnectingHandler.removeCallbacksAndMessages(null);
            connectingToGattServer = false;
            if (this.btServerGatt == null) {
                LogUtil.d(TAG, "destroyCurrentGattConnection not executed because no gatt");
                // Without a gatt, listeners still receive ON_DISCONNECTED, here with a null
                // device.
                bleClient.getBleCallback().onUpdate(null, BleIntentType.ON_DISCONNECTED);
            }
            else {
                synchronized (syncIsDisconnecting) {
                    // Only the first destroy goes further; closeGatt resets the flag.
                    if(isDisconnecting) {
                        LogUtil.d(TAG, "destroyCurrentGattConnection already disconnecting");
                        return;
                    }
                    isDisconnecting = true;
                }

                BluetoothDevice currentBtDevice = btServerGatt.getDevice();
                // Connection state is taken from BluetoothManager rather than from this object. If
                // the device is not listed, or the lookup fails, the gatt is closed right away.
                boolean isConnected = currentBtDevice != null && isConnected(currentBtDevice.getAddress());
                if (isConnected) {
                    LogUtil.d(TAG, "btServerGatt.disconnect()..., connected device = " + currentBtDevice.getAddress());

                    // If STATE_DISCONNECTED does not arrive within 3000 ms, closeGatt runs anyway;
                    // when it does arrive, closeGatt removes this runnable.
                    final int disconnectingTimeMs = 3000;
                    this.gattDisconnectingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.w(TAG, "disconnectingTimeout --> force closing gatt");
                            closeGatt();
                        }
                    }, disconnectingTimeMs);

                    try {
                        // With connectingTryCount at -1, the resulting DISCONNECTED event leads to
                        // closeGatt rather than to a reconnect.
                        if(this.btServerGatt != null)
                            this.btServerGatt.disconnect();
                    }
                    catch(Exception ex) {
                        LogUtil.w(TAG, ex, "gatt.disconnect() error");
                    }
                }
                else {
                    LogUtil.d(TAG, "closeGatt directly..., no connected devices");
                    closeGatt();
                }
            }
        }
    }

    /**
     * Checks whether the address appears among devices connected on the GATT_SERVER profile. A
     * null address, a missing manager or any exception gives false.
     */
    private boolean isConnected(String deviceAddress) {
        try {
            if (deviceAddress == null) {
                LogUtil.w(TAG, "check isConnected --> no address");
                return false;
            }

            BluetoothManager btManager = this.bleClient.getBleCore().getBtManager();
            if(btManager == null) {
                LogUtil.w(TAG, "check isConnected --> no ble manager");
                return false;
            }

            LogUtil.d(TAG, "check isConnected --> address: " + deviceAddress);

            // check if the BluetoothDevice is connected with the current GattServer
            List<BluetoothDevice> gattServers = btManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            // Addresses are compared with String.equals, so their case must match.
            for (BluetoothDevice serv : gattServers) {
                if (serv.getAddress().equals(deviceAddress))
                    return true;
            }
        }
        catch(Exception ex) {
            LogUtil.e(TAG, ex, "check isConnected error --> address: " + deviceAddress);
        }
        return false;
    }



    /**
     * Resets callbacks, MTU and the reliable-write flag before the null check, so these are
     * cleared even when there is no gatt. With no gatt it returns without sending ON_DISCONNECTED.
     */
    private void closeGatt() {
        synchronized(syncGattObject) {
            removeCharacteristicActionCallback();
            removeOnMtuChangedCallback();
            this.currentMtuSize = DEFAULT_MAX_MTU_SIZE;
            resetPendingsReliableWrite();

            if (btServerGatt == null) {
                LogUtil.w(TAG, "closeGatt() --> no gatt");
                return;
            }

            LogUtil.v(TAG, "closeGatt()");
            this.sendDataHandler.removeCallbacksAndMessages(null);
            this.gattDisconnectingHandler.removeCallbacksAndMessages(null);
            this.discoveringCount = 0;
            // Ending the connect here cancels the connect timeout, so later GATT events are
            // handled as outside a connect.
            endConnectingProcess();

            try {
                btServerGatt.close();
            }
            catch(Exception ex) {
                LogUtil.w(TAG, ex, "gatt.close() error");
            }
            // Wrapped before the field is cleared, so the ON_DISCONNECTED update still refers to
            // the closed gatt.
            BleDevice bleDevice = new BleDevice(btServerGatt);
            btServerGatt = null;

            synchronized (syncIsDisconnecting) {
                isDisconnecting = false;
            }
            connectingToGattServer =false;
            bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_DISCONNECTED);
        }
    }

    /**
     * Entry point for a new connect: it validates, marks connecting, arms the timeout and
     * delegates. Retries from the GATT callback call the BluetoothDevice overload directly, so one
     * timeout covers the first attempt and all retries.
     */
    boolean connectToGattServer(BleDevice device) {
        BluetoothDevice bluetoothDevice = device != null ? device.getDevice() : null;
        if (bluetoothDevice == null) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "no ble device", null);
            return false;
        }
        if (connectingToGattServer) {
            LogUtil.w(TAG, "connectToGattServer() already connecting...");
            return false;
        }
        if(!this.bleClient.getBleCore().btIsOn()) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLUETOOTH_OFF, "cannot connect to device, bt is off", null);
            return false;
        }
        connectingToGattServer = true;

        final int connectingTimeout = this.bleClient.getBleScanner().getSettings().getConnectingTimeoutMs();
        // Removes any earlier timeout, so only one is pending.
        this.gattConnectingHandler.removeCallbacksAndMessages(null);
        this.gattConnectingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.w(TAG, "connecting timeout after " + connectingTimeout + " ms");
                // Ends the connect before closing, so closeGatt and later events do not start
                // retries.
                endConnectingProcess();
                try {
                    closeGatt();
                }
                catch(Exception ex) {
                    LogUtil.w(TAG, ex, "failed to closeGatt");
                }
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_TIMEOUT, "connect timeout after " + connectingTimeout + " ms", null);
            }
        }, connectingTimeout);

        // The overload always returns true, so true only means the attempt started. The outcome
        // arrives through onConnectionStateChange or the timeout.
        return connectToGattServer(bluetoothDevice);
    }

    /**
     * Makes one connect attempt: stops scanning and discovery, advances the attempt counter,
     * resets the MTU, then reuses or replaces the gatt. It does not check connectingToGattServer,
     * which lets retries from the GATT callback through.
     */
    boolean connectToGattServer(BluetoothDevice device) {
        this.bleClient.getBleScanner().innerStopScan();

        // wait a bit, that the scan could really stop!
        try {
            // An interrupt only prints the stack trace; the attempt continues.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // stop any running discovery before connecting
        this.bleClient.getBleCore().getBtAdapter().cancelDiscovery();

        // Turns -1 left by destroy into 1 and otherwise counts up: 0 → 1 on a fresh connect, then
        // 1 → 2 and 2 → 3 on retries.
        this.connectingTryCount = this.connectingTryCount < 0 ? 1 : this.connectingTryCount + 1;

        this.currentMtuSize = DEFAULT_MAX_MTU_SIZE;

        boolean newGattNeeded = true;
        synchronized(syncGattObject) {
            if (btServerGatt != null) {
                // Addresses are compared case-insensitively. An existing gatt for the same device
                // is reconnected rather than replaced.
                if (device.getAddress() != null && btServerGatt.getDevice() != null && BaseUtil.equalsIgnoreCase(device.getAddress(), btServerGatt.getDevice().getAddress())) {
                    // we have already a gatt instance for this device, so we could try to reconnect to this instead
                    LogUtil.d(TAG, "connectGatt..., try reconnect using existing gatt");
                    btServerGatt.connect();
                    newGattNeeded = false;
                } else {
                    LogUtil.d(TAG, "connectGatt..., close old gatt first");
                    try {
                        // If close throws, btServerGatt keeps the old gatt until setBtServerGatt
                        // below replaces it.
                        btServerGatt.close();
                        btServerGatt = null;
                    } catch(Exception ex) {
                        LogUtil.w(TAG, ex, "gatt.close() error");
                    }
                }
            }
        }
        if(newGattNeeded)
        {
            // create new gatt connection with callbacks
            BluetoothGatt gatt = null;
            // From Android 6.0 on, the LE transport is requested explicitly. autoConnect false
            // asks for a direct connect attempt.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                LogUtil.d(TAG, "connectGatt..., transport-mode: TRANSPORT_LE");
                gatt = device.connectGatt(this.bleClient.getContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            }
            else
            {
                LogUtil.d(TAG, "connectGatt..., transport-mode: TRANSPORT_AUTO");
                gatt = device.connectGatt(this.bleClient.getContext(), false, mGattCallback);
            }
            setBtServerGatt(gatt);
        }
        // Sent for the first attempt and for every retry.
        bleClient.getBleCallback().onUpdate(new BleDevice(btServerGatt), BleIntentType.ON_CONNECTING);
        return true;
    }

    boolean isConnectingToGattServer() {
        return this.connectingToGattServer;
    }

    /**
     * Only requests the disconnect. During a connect, the resulting DISCONNECTED counts as a
     * failed attempt and is retried; otherwise it leads to closeGatt.
     */
    void disconnectFromGattServer(BluetoothGatt gatt) {
        if (gatt == null) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "disconnectFromGattServer(), no gatt", null);
            return;
        }
        try {
            gatt.disconnect();
        }
        catch(Exception ex) {
            LogUtil.w(TAG, ex, "gatt.disconnect() error");
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "disconnectFromGattServer(), gatt.disconnect() error", ex);
        }
    }

    /**
     * Single callback for every GATT event of this connection. Each handler routes its event to
     * the current callback slot or the client callback and reports exceptions as BLE errors.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                LogUtil.d(TAG, "onConnectionStateChanged to status: " + newState, LogUtil.createLogData("lastStatus: " + status + ", connectingTryCount = " + connectingTryCount));
                BleDevice bleDevice = new BleDevice(gatt);

                // DISCONNECTING only informs listeners; the branches below do not act on it.
                if(newState == BluetoothProfile.STATE_DISCONNECTING)
                    bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_DISCONNECTING);

                // During a connect, a disconnect or any non-success status counts as a failed
                // attempt, even when newState is CONNECTED.
                if (isInConnectingProcess() && (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS)) {

                    LogUtil.w(TAG, "status != BluetoothGatt.GATT_SUCCESS", LogUtil.createLogData(status + ", newState: " + newState + ", connectingTryCount = " + connectingTryCount));

                    // Attempt 1 fails, 1 < 3, retry as 2; that fails, retry as 3; that fails, 3 is
                    // not < 3, so an error is reported. That makes at most three attempts, each
                    // retry after a 500 ms sleep on this thread.
                    if (connectingTryCount < 3) {
                        Thread.sleep(500);
                        connectToGattServer(gatt.getDevice()); // call onConnectionState changed again
                    } else {
                        bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "error while connecting", null);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Outside a connect, a disconnect releases the gatt and notifies listeners.
                    closeGatt();
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // CONNECTED arriving outside a connect, such as after a timeout, is only
                    // logged.
                    if (gatt != null && isInConnectingProcess()) {
                        bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_CONNECTED);
                        // Waits 50 ms before discovery and uses up one of the attempts shared
                        // through discoveringCount.
                        discoverServices(gatt, 3, 50);
                    } else {
                        LogUtil.w(TAG, "onConnectionStateChange()", LogUtil.createLogData("status: " + status + ", newState: " + newState + ", but gatt is null"));
                    }
                }
            }
            catch(Exception ex) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "unknown error while connecting", ex);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                // Discovery results that arrive after the connect ended or timed out are ignored.
                if (!isInConnectingProcess()) {
                    LogUtil.w(TAG, "BluetoothGattCallback - onServicesDiscovered, but not in connecting process");
                    return;
                }

                // A non-success status is only logged; the service lookup still runs.
                if (status != BluetoothGatt.GATT_SUCCESS)
                    LogUtil.w(TAG, "BluetoothGattCallback - onServicesDiscovered, status not ok: " + status);

                if (gatt == null) {
                    LogUtil.w(TAG, "sendOpenDoorCharacteristic failed!", LogUtil.createLogData("discoveringCount = " + discoveringCount));
                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "onServicesDiscovered(), but gatt is null", null);
                    return;
                }

                BluetoothGattService currentService = findService(gatt);
                // A missing service retries discovery after 500 ms while attempts remain. Once
                // discoveringCount reaches 3 nothing more happens here, and the connect timeout
                // decides.
                if (currentService == null) {
                    LogUtil.w(TAG, "onServicesDiscovered --> service not found, discoveringCount: " + discoveringCount);
                    final int maxTryCount = 3;
                    final int delayMs = 500;
                    discoverServices(gatt, maxTryCount, delayMs);
                    return;
                }

                BleDevice device = new BleDevice(gatt);
                bleClient.getBleCallback().onUpdate(device, BleIntentType.ON_SERVICES_DISCOVERED);
                // Notification setup continues the connect. It finishes in writeDescriptor's
                // chain, or at once when no characteristic is listed.
                setGattReadCharacteristics(currentService, gatt, device);
            }
            catch(Exception ex) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "unknown error in onServicesDiscovered()", ex);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                if (gatt == null) {
                    LogUtil.w(TAG, "onCharacteristicChanged, no gatt");
                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "onCharacteristicChanged, no gatt", null);
                    return;
                }
                BleDevice bleDevice = new BleDevice(gatt);

                if (characteristic == null) {
                    LogUtil.w(TAG, "onCharacteristicChanged, no characteristic", LogUtil.createLogData("hwBleDevice = " + bleDevice.toString()));
                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "onCharacteristicChanged, no characteristic, hwBleDevice = " + bleDevice.toString(), null);
                    return;
                }

                LogUtil.d(TAG, "onCharacteristicChanged, characteristic", LogUtil.createLogData(characteristic.getUuid().toString() + ", value: " + BaseUtil.getPrettyString(characteristic.getValue())));

                final byte[] value = characteristic.getValue();
                // Empty values are dropped. A null value throws NullPointerException, which the
                // catch below reports as a read error.
                if (value.length <= 0)
                    return;

                // Holding this lock keeps notification data from being delivered while an action
                // callback runs.
                synchronized (syncCharacteristicActionCallback) {
                    onDataChanged(bleDevice, characteristic, value);
                }
            }
            catch(Exception ex) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "unknown error in onCharacteristicChanged", ex);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                super.onCharacteristicRead(gatt, characteristic, status);

                LogUtil.d(TAG, "onCharacteristicRead, status: " + status, LogUtil.createLogData(", characteristic:" + characteristic.getUuid().toString() + ", value: " + BaseUtil.getPrettyString(characteristic.getValue())));

                synchronized (syncCharacteristicActionCallback) {
                    // Code 0 matches executeAction's read type. With no callback set, the result
                    // is only logged.
                    if (characteristicActionCallback != null)
                        characteristicActionCallback.onCharacteristicAction(0, gatt, characteristic, status); // read
                    else
                        Log.d(TAG, "no onCharacteristicAction callback set!");
                }
            }
            catch(Exception ex) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "error in onCharacteristicRead", ex);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                super.onCharacteristicWrite(gatt, characteristic, status);

                LogUtil.d(TAG, "onCharacteristicWrite, status: " + status, LogUtil.createLogData(", characteristic:" + characteristic.getUuid().toString() + ", value: " + BaseUtil.getPrettyString(characteristic.getValue())));

                synchronized (syncCharacteristicActionCallback) {
                    // Code 1. During a chunked write this is the chunk callback, which advances to
                    // the next chunk.
                    if (characteristicActionCallback != null)
                        characteristicActionCallback.onCharacteristicAction(1, gatt, characteristic, status); // write
                    else
                        LogUtil.d(TAG, "no onCharacteristicAction callback set!");
                }
            }
            catch(Exception ex) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "error in onCharacteristicRead", ex);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            try {
                super.onReliableWriteCompleted(gatt, status);
                LogUtil.d(TAG, "onReliableWriteCompleted, status: " + status);
                synchronized (syncCharacteristicActionCallback) {
                    // A reliable-write completion reaches the caller only when a chunked write set
                    // the characteristic; otherwise it is dropped.
                    final BluetoothGattCharacteristic characteristic = reliableWriteCharacteristic;
                    reliableWriteCharacteristic = null;
                    if (characteristic != null && characteristicActionCallback != null)
                        characteristicActionCallback.onCharacteristicAction(1, gatt, characteristic, status); // write
                }
            }
            catch(Exception ex) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "error in onReliableWriteCompleted", ex);
            }
        }

        @Override
        public void onMtuChanged (BluetoothGatt gatt, int mtu, int status) {
            try {
                super.onMtuChanged(gatt, mtu, status);
                if (status != BluetoothGatt.GATT_SUCCESS)
                    LogUtil.w(TAG, "onMtuChanged failed", LogUtil.createLogData("mtu = " + mtu + ", status = " + status + "requestMtuCallback set: " + (requestMtuCallback != null)));
                // The callback is cleared after running, so a later MTU change does not repeat the
                // write. With none pending, currentMtuSize is left unchanged.
                synchronized (syncRequestMtuCallback) {
                    if (requestMtuCallback != null) {
                        requestMtuCallback.onMtuChanged(gatt, mtu, status);
                        requestMtuCallback = null;
                    }
                }
            }
            catch (Exception ex) {
                LogUtil.w(TAG, ex, "unknown error in onMtuChanged, status: " + status + ", mtu: " + mtu);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            try {
                LogUtil.d(TAG, "onDescriptorWrite, status: " + status, LogUtil.createLogData("characteristic: " + descriptor.getCharacteristic().getUuid().toString()));

                // During connect the descriptor chain takes the event and returns. After that, the
                // event counts as the confirm of executeAction's set-notification and is passed on
                // with code 2.
                synchronized (syncWriteDescriptorCallbackHandler) {
                    if(descriptorWriteCallback != null) {
                        descriptorWriteCallback.onDescriptorWrite(gatt, descriptor, status);
                        return;
                    }
                }
                synchronized (syncCharacteristicActionCallback) {
                    if (characteristicActionCallback != null)
                        characteristicActionCallback.onCharacteristicAction(2, gatt, descriptor.getCharacteristic(), status); // set notification
                    else
                        LogUtil.d(TAG, "no onCharacteristicAction callback set!");
                }
            }
            catch(Exception ex) {
                LogUtil.e(TAG, ex, "error in onDescriptorWrite, status: " + status);
            }
        }
    };


    /**
     * Written under syncGattObject, matching the destroy and close sequences.
     */
    private void setBtServerGatt(BluetoothGatt gatt) {
        synchronized(syncGattObject) {
            this.btServerGatt = gatt;
        }
    }

    /**
     * True only for positive counts; 0 (ended) and -1 (destroyed) both mean no connect is running.
     */
    private boolean isInConnectingProcess() {
        return this.connectingTryCount > 0;
    }

    /**
     * Ends only the connect state and its timeout; btServerGatt and isDisconnecting are left
     * alone, and a second call changes nothing further.
     */
    private void endConnectingProcess() {
        connectingTryCount = 0;
        connectingToGattServer = false;
        synchronized (syncWriteDescriptorCallbackHandler) {
            descriptorWriteCallback = null;
        }
        gattConnectingHandler.removeCallbacksAndMessages(null); // STOP TIME-OUT
    }

}
