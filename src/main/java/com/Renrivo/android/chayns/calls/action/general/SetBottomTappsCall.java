package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Sets the tapps of the bottom navigation bar.
 */
public class SetBottomTappsCall extends BaseChaynsCall {
    @JSONRequired
    private ArrayList<Tapp> tapps;
    /**
     * Primitive; when left out it is 0.
     */
    private int selectedTappId;
    /**
     * Value of an {@link IconStyle}; an unknown value means REGULAR.
     */
    private int iconStyle;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // The raw int becomes an IconStyle here, so unknown values never reach setBottomTapps.
        _requestHandler.getCallInterface().setBottomTapps(tapps, selectedTappId, IconStyle.fromValue(iconStyle));
    }

    public enum IconStyle {
        REGULAR(0),
        SOLID(1);

        private final int value;

        IconStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 gives SOLID; 0, 2, −1 or any other number gives REGULAR.
         */
        static IconStyle fromValue(int value) {
            return value == SOLID.value ? SOLID : REGULAR;
        }
    }
}
