package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class QRScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    /**
     * 0 or any unknown value means AUTO; 1 means BACK, 2 means FRONT.
     */
    private int cameraType;
    private boolean geoLocation;

    /**
     * -1 is the default when the request sets no timeout.
     */
    private int timeout = -1;

    private boolean ccAnimation;
    private boolean cancel;

    /**
     * Flash toggle and camera switch are on unless the request turns them off.
     */
    private boolean enableFlashToggle = true;
    private boolean enableCameraSwitch = true;

    private String dialogTitle;
    private String dialogSubtitle;

    /**
     * 0 or any unknown value means QR; 1 means BARCODE, 2 means ALL.
     */
    private int codeType;

    private boolean showInput;
    private String searchFieldHint;
    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Without a callback the scan result has nowhere to go, so no scan is started.
        if (this.callback == null) {
            return;
        }


        CameraType cType = CameraType.AUTO;

        if (cameraType == 1) {
            cType = CameraType.BACK;
        } else if (cameraType == 2) {
            cType = CameraType.FRONT;
        }

        CodeType cT = CodeType.QR;

        if (codeType == 1) {
            cT = CodeType.BARCODE;
        } else if (codeType == 2) {
            cT = CodeType.ALL;
        }

        _requestHandler.getCallInterface().scanQRCode(cType, new Callback<QRScanCallResponse>() {
            @Override
            public void callback(QRScanCallResponse _response) {
                injectJavascript(_requestHandler, callback, _response);
            }
        }, timeout, cancel, enableFlashToggle, enableCameraSwitch, dialogTitle, dialogSubtitle, ccAnimation, geoLocation, showInput, searchFieldHint, cT);
    }

    public enum ResultType{
        SCAN, TYPE
    }

    public enum ResultStatus
    {
        RESULT, CANCEL, TIMEOUT, BACK, FAILED
    }

    public enum CameraType{
        AUTO, BACK, FRONT
    }

    public enum CodeType {
        QR, BARCODE, ALL
    }


    public static class QRScanCallResponse {
        /**
         * Sent as an ordinal, so reordering ResultType changes the number the receiver sees; the
         * default is SCAN (0).
         */
        private int resultType = ResultType.SCAN.ordinal();
        private String qrCode;
        private RequestGeoLocationCall.GeoLocation geoLocation;
        private int status;


        public QRScanCallResponse(String _qrCode, RequestGeoLocationCall.GeoLocation _geoLocation, int _resultStatus) {
            this.qrCode = _qrCode;
            this.geoLocation = _geoLocation;
            this.status = _resultStatus;
        }

        /**
         * Used when the result was typed in rather than scanned; the text is stored in qrCode.
         */
        public QRScanCallResponse(String _typedString, RequestGeoLocationCall.GeoLocation _geoLocation, int _resultStatus, ResultType _resultType) {
            this.qrCode = _typedString;
            this.geoLocation = _geoLocation;
            this.status = _resultStatus;
            resultType = _resultType.ordinal();

        }

        public void setResultType(ResultType _value){
            resultType = _value.ordinal();
        }

    }

}
