package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

public class SelectTappCall extends BaseChaynsCall {

    /**
     * -1 means unset for both id and position.
     */
    private int id = -1;
    private int position = -1;
    private Tapp tapp;
    private String internalName, showName;
    private ArrayList<String> params;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        String paramsString = null;

        // The params are joined with "&", e.g. ["a=1","b=2"] gives "a=1&b=2"; a null or empty list
        // leaves paramsString null.
        if (params != null && params.size() > 0) {
            paramsString = "";

            for (int i = 0; i < params.size(); i++) {

                paramsString += ((i != 0) ? "&" : "") + params.get(i);
            }
        }
        // -2 is also accepted as an id. Only the first match in the order id, internalName,
        // showName, position, tapp is used; if none matches, nothing happens.
        if (id > -1 || id == -2) {
            _requestHandler.getCallInterface().selectTappById(id, paramsString);
        } else if (internalName != null) {
            _requestHandler.getCallInterface().selectTappByName(internalName, paramsString);
        } else if (showName != null) {
            _requestHandler.getCallInterface().selectTappByShowName(showName, paramsString);
        } else if (position > -1) {
            _requestHandler.getCallInterface().selectTappByPositition(position, paramsString);
        } else if (tapp != null) {
            _requestHandler.getCallInterface().selectTapp(tapp, paramsString);
        }
    }
}
