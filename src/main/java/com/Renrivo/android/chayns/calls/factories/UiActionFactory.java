/*
 * Declares navigation and view actions: selecting tapps or albums by different keys, creating
 * shortcuts, image and video viewers, internal and external URLs, closing and refreshing views,
 * vibration and screenshots.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

public interface UiActionFactory {
    void selectTappByName(String tappName, String forwardParameter);

    /**
     * This Tapp is the api.models type, written out in full because the imported Tapp from
     * calls.data is the type createOrUpdateSubTapp takes.
     */
    void selectTapp(com.Renrivo.android.chayns.api.models.Tapp tapp, String forwardParameter);

    void selectTappById(int tappId, String forwardParameter);

    void selectTappByShowName(String showName, String forwardParameter);

    void selectTappByPositition(int position, String forwardParameter);

    void selectAlbumById(long albumId);

    void selectAlbumByName(String albumName);

    void selectBottomTapp(int tappId, int iconNumber, boolean callTapp);

    /**
     * id is a boxed Integer, so null can be passed.
     */
    void createShortcut(String name, Integer id, String description, String icon, String shortName);

    void showImageViewer(int position, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> users);

    void createTappShortcut(String name, String id);

    void showVideo(String videoId);

    void createOrUpdateSubTapp(Tapp tapp);

    void removeSubTapp(int tappId);

    void openExternalUrl(String forwardUrl);

    /**
     * Shares its name with the one-argument form, and Java picks the overload by argument count
     * and types.
     */
    void openExternalUrl(String clientID, String clientSecret, int type, String voucherID, String url, boolean isPublic, boolean openPopup, String popupSizeStyle);

    void openPhoneSettings();

    /**
     * The callback is sixth. It is followed by three booleans (back, refreshOnBack, previewOnly)
     * that compile in any order.
     */
    void openInternalURL(String url, String viewLocation, boolean showAnimation, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animationSide, Callback<String> callback, boolean back, boolean refreshOnBack, boolean previewOnly);

    /**
     * This overload passes close data. The no-argument form below passes none.
     */
    void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData object);

    void closeCurrentView();

    void refreshView(int tappId, boolean isAdmin);

    void vibrate(long[] pattern);

    void showMyChaynsNotificationsDialog(String place, String url);

    void screenshot(boolean base64Image, Callback<ScreenshotCall.Result> callback);

    void enableAdminSwitch(boolean checked);

    void changeBottomMenuItemIcon(int tappId, String icon);
}
