package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Registers (active) or removes the page's listener for page changes: selected tapps, tabs and
 * dialogs of the given ids, and pushes that open a tapp.
 */
public class PageChangeListenerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to false, so a call that leaves active out removes the listener rather than adding
     * it.
     */
    private boolean active;
    /**
     * The id lists are optional and stay null when absent.
     */
    private ArrayList<Integer> tappIds;
    private ArrayList<Integer> tabIds;
    private ArrayList<Integer> dialogIds;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The callback is passed even when active is false. It then serves only to name the
        // listener being removed.
        _requestHandler.getCallInterface().pageChangeListener(active, tappIds, tabIds, dialogIds,
                response -> injectJavascript(_requestHandler, callback, response));
    }

    public enum ChangeType {
        /**
         * 4 is the number sent as type. Other change types are sent as plain numbers that are not
         * in this enum.
         */
        PUSH_NOTIFICATION(4);

        private final int value;

        ChangeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class PageChangeListenerResponse {
        /**
         * An int rather than a ChangeType, so any type number can be sent. A push is sent as
         * PUSH_NOTIFICATION.getValue(), which is 4.
         */
        private final int type;
        private final String name;
        private final PageChangeCallbackObject data;

        public PageChangeListenerResponse(int type, String name, PageChangeCallbackObject data) {
            this.type = type;
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Where the change leads: site, tapp, its URL parameters, location, the action that started
     * it, the URL, and the user's token.
     */
    public static class PageChangeCallbackObject {
        private final String siteId;
        private final Integer tappId;
        private final String urlParameter;
        private final Integer locationId;
        private final String action;
        private final String url;
        /**
         * This object carries the user's access token to the page.
         */
        private final String accessToken;

        public PageChangeCallbackObject(String siteId, Integer tappId, String urlParameter, Integer locationId, String action, String url, String accessToken) {
            this.siteId = siteId;
            this.tappId = tappId;
            this.urlParameter = urlParameter;
            this.locationId = locationId;
            this.action = action;
            this.url = url;
            this.accessToken = accessToken;
        }
    }
}
