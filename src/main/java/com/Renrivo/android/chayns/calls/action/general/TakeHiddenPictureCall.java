package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Takes a picture without preview (0 back camera, 1 front camera); the page gets the image.
 */
public class TakeHiddenPictureCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int facing;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Only 1 selects the front camera. 0, the default, and any other value fall back to the
        // back camera.
        FACING_TYPE type = facing == 1 ? FACING_TYPE.FRONT : FACING_TYPE.BACK;
        _requestHandler.getCallInterface().takeHiddenPicture(type, image -> injectJavascript(_requestHandler, callback, image));
    }

    public enum FACING_TYPE {
        BACK, FRONT
    }
}
