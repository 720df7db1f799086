package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader;

/**
 * No field is JSONRequired, so callback may be null when it is passed to injectJavascript.
 */
public class OpenCommunicationViewCall extends BaseChaynsCall {
    private String viewId;
    private String url;
    private IntercomHeader header;
    private boolean shadowVisibleOnScroll;
    private String onViewChange;
    private String onBackClick;
    private String customContent;
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // customContent goes after the callback, not next to the other view parameters.
        _requestHandler.getCallInterface().openCommunicationActivity(viewId, url, header, shadowVisibleOnScroll,
                onViewChange, onBackClick, new Callback<Object>() {
                    @Override
                    public void callback(Object _response) {
                        injectJavascript(_requestHandler, callback, _response);
                    }
                }, customContent);
    }
}
