/*
 * Declares UI operations for the host screen: interaction indicators, wait cursor, promotions,
 * permissions, floating and caption buttons, bottom tapps, pull-to-refresh, orientation and
 * brightness. Most return nothing and report through a Callback. Only isPTREnabled,
 * getScreenOrientation and getSavedScreenOrientation return a value directly.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall;
import com.Renrivo.android.chayns.calls.action.general.PlayPromotionCall;
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.action.general.SetCurrentPromotionSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader;

import java.util.ArrayList;

public interface UIFactory {
    /**
     * The callback is typed Void, so it signals an event without data.
     */
    void showInteractionIndicator(int top, int left, boolean removeOnclick, String color1, String id, Callback<Void> callback);

    void hideInteractionIndicator();

    /**
     * timeout is a boxed Long, so callers may pass null.
     */
    void showWaitCursor(boolean enabled, Long timeout, String msg);

    void geoLocationRequest(boolean showAppInfo, Callback<Boolean> callback);

    void disableSwipeBackGesture(Callback<Void> callback, boolean disable);

    void onBackButtonPressed();

    /**
     * A Void callback carries no data, only the fact that it was invoked.
     */
    void registerRefreshRequest(Callback<Void> callback);

    /**
     * The three adjacent booleans (infinite, priority, highPriority) compile in any order, so
     * positions must be kept exactly.
     */
    void playPromotion(String promotionTapps, boolean infinite, boolean priority, boolean highPriority, Callback<PlayPromotionCall.PlayPromotionRetValue> callback);

    void removeOldPromotion(Callback<Void> callback);

    /**
     * oldPromotion is a boxed Boolean, so null is a possible value besides true and false.
     */
    void setCurrentPromotionSettings(String id, SetCurrentPromotionSettingsCall.PromotionAnimation animation, ArrayList<SetCurrentPromotionSettingsCall.PromotionItem> items, Boolean oldPromotion, Callback<SetCurrentPromotionSettingsCall.PromotionRetValue> callback);

    void showAppInfo();

    void requestPermission(RequestPermissionCall.PERMISSIONS permission, Callback<Boolean> callback);

    /**
     * Both parameters are boxed, so either may be null.
     */
    void showTutorial(Long time, Boolean showText);

    void startInternalActivity(int activity);

    void registerSetAdminSwitch(Callback<Integer> callback);

    /**
     * The callback sits before customContent, the last argument. Three booleans and Strings mix
     * here, so positional mistakes among the String arguments compile unnoticed.
     */
    void openCommunicationActivity(String viewId, String url, IntercomHeader header, boolean shadowVisibleOnScroll, String onViewChange, String onBackClick, Callback<Object> callback, String customContent);

    void getRadioInfo(Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback);

    /**
     * colors holds boxed Integers. The callback comes last after flashCount and sequence.
     */
    void startScreenBlinker(boolean start, ArrayList<Integer> colors, int flashCount, String sequence, Callback<Object> callback);

    void setKeepScreenOn(boolean enabled);

    /**
     * Orientation readings come back through the callback rather than a return value.
     */
    void orientationListener(int samplingRate, boolean live, Callback<OrientationListenerCall.OrientationInfo> callback);

    /**
     * A boxed Integer, so null can be passed.
     */
    void setDisplayBrightness(Integer displayBrightness);

    /**
     * This method and getSavedScreenOrientation, getScreenOrientation and setScreenOrientation
     * work with orientation as int values.
     */
    void saveScreenOrientation(int orientation);

    int getScreenOrientation();

    int getSavedScreenOrientation();

    void setScreenOrientation(int orientation);

    void hideFABButton();

    /**
     * The callback sits between the positional options, before idx, which is the last
     * parameter.
     */
    void showFABButton(String label, int iconCodeValue, String iconCodeKey, String color, String textColor, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position, int value, Callback<Void> callback, String idx);

    void hideCaptionButton();

    void showCaptionButton(String iconCode, Callback<Void> callback);

    void setBottomTapps(ArrayList<Tapp> tapps, int selectedTappId, SetBottomTappsCall.IconStyle iconStyle);

    /**
     * isPTREnabled reads the resulting state.
     */
    void enablePTR(boolean enabled);

    void forceRerenderWebview();

    void storageRequest(boolean showAppInfo, Callback<Integer> callback);

    void enableOfflineSnackbar(boolean enabled);

    /**
     * Seven positional parameters: five ints, one float and one String. Mixed-up int positions
     * compile without error.
     */
    void setSettingsRadio(int country, int preBufferSize, int parseAcl, String aggM, float x, int i, int type);

    boolean isPTREnabled();

    void toggleTitleImage(boolean visible);

    void openSettingsActivity(Callback<Boolean> callback);

    /**
     * Takes no argument, unlike registerBackButtonClick below, which takes a Void callback.
     */
    void unregisterBackButtonClick();

    void registerBackButtonClick(Callback<Void> callback);
}
