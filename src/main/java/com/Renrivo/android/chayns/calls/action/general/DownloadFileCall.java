package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Downloads the file at url under name (type: its MIME type); with shareAfter the link is shared
 * instead.
 */
public class DownloadFileCall extends BaseChaynsCall {
    @JSONRequired
    private String name;
    @JSONRequired
    private String url;
    /**
     * type may be null, and shareAfter is false when absent.
     */
    private String type;
    private boolean shareAfter;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().downloadFile(name, url, type, shareAfter);
    }
}
