package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Scans a code with the sliding scanner of the main screen.
 */
public class SlidingQRScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * 1 means BACK, 2 means FRONT, anything else AUTO.
     */
    private int cameraType;
    private boolean confirm;
    private boolean captureImage;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The enum's ordinals would match 1 and 2. The mapping is written out so that reordering
        // CameraType cannot change it. 0 and negative values give AUTO.
        CameraType type = cameraType == 1 ? CameraType.BACK : cameraType == 2 ? CameraType.FRONT : CameraType.AUTO;
        _requestHandler.getCallInterface().slidingScanQRCode(type, response -> injectJavascript(_requestHandler, callback, response), confirm, captureImage);
    }

    public enum CameraType {
        AUTO, BACK, FRONT
    }
}
