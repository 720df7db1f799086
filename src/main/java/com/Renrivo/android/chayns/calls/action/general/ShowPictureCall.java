package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Shows pictures in the image viewer, starting at position.
 */
public class ShowPictureCall extends BaseChaynsCall {
    @JSONRequired
    private ArrayList<String> urls;
    /**
     * Index of the first picture shown. As a primitive int it is 0, the first URL, unless set.
     */
    private int position;
    /**
     * Optional texts for the pictures. Passed on unchanged, null included.
     */
    private ArrayList<PictureItem> items;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showImageViewer(position, urls, items);
    }

    /**
     * Text shown with a picture.
     */
    public static class PictureItem {
        private String title;
        private String description;
    }
}
