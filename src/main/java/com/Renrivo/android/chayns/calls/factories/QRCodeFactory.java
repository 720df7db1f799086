/*
 * Declares QR-code operations: camera, hidden and sliding scans, detection in supplied data,
 * generation and display, and a check for an externally connected scanner. Scan results come back
 * through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetQrScanConnectionCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.SlidingQRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface QRCodeFactory {
    /**
     * There are many positional flags; dialogTitle and dialogSubtitle are Strings, not booleans,
     * so callers must pass text values.
     */
    void scanQRCode(QRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, int timeout, boolean cancel, boolean enableFlashToggle, boolean enableCameraSwitch, String dialogTitle, String dialogSubtitle, boolean ccAnimation, boolean geoLocation, boolean showInput, String searchFieldHint, QRScanCall.CodeType type);

    /**
     * The callback comes first, and the data to inspect is passed as a String named array.
     */
    void detectQRCode(Callback<QRScanCall.QRScanCallResponse> callback, String array);

    void generateQRCode(String content, Callback<String> callback);

    /**
     * Unlike the other scans, its callback gets a plain String rather than a QRScanCallResponse.
     */
    void hiddenQRScan(boolean disableFlash, QRScanCall.CameraType type, Callback<String> callback);

    /**
     * Takes SlidingQRScanCall.CameraType, not the QRScanCall type used by scanQRCode, though both
     * report a QRScanCallResponse.
     */
    void slidingScanQRCode(SlidingQRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, boolean confirm, boolean captureImage);

    void showQRCode(String content);

    void openSlidingQRScanner(boolean close);

    void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> callback);

    void showOPMQRCode();
}
