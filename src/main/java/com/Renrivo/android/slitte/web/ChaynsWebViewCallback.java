package com.Renrivo.android.slitte.web;

/**
 * Keys of the callbacks that a page registers through a call and that native code fires later
 * (see {@link IChaynsWebView#setCallback}).
 */
public enum ChaynsWebViewCallback {
    ACCESS_TOKEN_CHANGE,
    ADMIN_SWITCH,
    BACK_BUTTON,
    BLUETOOTH,
    CLOSE_INTERNAL,
    DESIGN_SETTING_CHANGE,
    DISABLE_BACK_NAVIGATION,
    FILE_CHOOSER,
    GEO_LOCATION,
    GOOGLEPAY_PAYMENT_REQUEST,
    LOGIN,
    NFC_PERSONID,
    NFC_RECOGNITION,
    NFC_RFID,
    ON_TAPP_VISIBILITY_CHANGED,
    QR_CODE,
    QR_CODE_ADVANCED,
    RADIO_INFO_CHANGED,
    REFRESH_REQUESTED,
    SUMUP_PAYMENT,
    UPLOAD_IMAGE,
    WATCHDOG
}
