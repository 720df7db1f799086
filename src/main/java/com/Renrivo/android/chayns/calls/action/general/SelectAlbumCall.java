package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the pictures of the site's album with the id, else of the album with the name.
 */
public class SelectAlbumCall extends BaseChaynsCall {
    private Long id;
    private String name;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // id wins when both are given; with neither, nothing happens and the page hears nothing.
        if (id != null) {
            _requestHandler.getCallInterface().selectAlbumById(id);
        } else if (name != null) {
            _requestHandler.getCallInterface().selectAlbumByName(name);
        }
    }
}
