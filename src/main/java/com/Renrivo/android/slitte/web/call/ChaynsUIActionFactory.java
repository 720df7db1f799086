package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.utilities.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Navigation for the page: selecting tapps and albums (through the main screen's events), the
 * bottom bar, internal and external URLs, shortcuts, pictures and videos, screenshots and vibration.
 */
public class ChaynsUIActionFactory implements UiActionFactory {
    private static final String TAG = ChaynsUIActionFactory.class.getSimpleName();

    /** Request code of an internal URL's screen; its result goes to the page's close callback. */
    public static final int INTERNAL_URL_CLOSE_RESULT = 7001;

    private final IChaynsWebView webView;

    public ChaynsUIActionFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void selectTappById(int tappId, String forwardParameter) {
        // false marks a plain selection; refreshView sends true to reload.
        EventBus.getInstance().post(new OnSelectTapEvent(tappId, forwardParameter, OnSelectTapEvent.TapEventType.TAPPID, false));
    }

    @Override
    public void selectTapp(com.Renrivo.android.chayns.api.models.Tapp tapp, String forwardParameter) {
        // Only the id of the given tapp is used.
        selectTappById(tapp.getId(), forwardParameter);
    }

    @Override
    public void selectTappByName(String tappName, String forwardParameter) {
        EventBus.getInstance().post(new OnSelectTapEvent(tappName, forwardParameter, OnSelectTapEvent.TapEventType.NAME));
    }

    @Override
    public void selectTappByShowName(String showName, String forwardParameter) {
        EventBus.getInstance().post(new OnSelectTapEvent(showName, forwardParameter, OnSelectTapEvent.TapEventType.TEXT));
    }

    @Override
    public void selectTappByPositition(int position, String forwardParameter) {
        EventBus.getInstance().post(new OnSelectTapEvent(String.valueOf(position), forwardParameter, OnSelectTapEvent.TapEventType.POSITION));
    }

    @Override
    public void selectAlbumById(long albumId) {
        EventBus.getInstance().post(new OnSelectAlbumEvent(String.valueOf(albumId)));
    }

    @Override
    public void selectAlbumByName(String albumName) {
        EventBus.getInstance().post(new OnSelectAlbumEvent(albumName));
    }

    /** Marks the tapp in the bottom bar; with callTapp the tapp is shown too. */
    @Override
    public void selectBottomTapp(int tappId, int iconNumber, boolean callTapp) {
        Activity activity = webView.getActivity();
        if (activity instanceof SlitteActivity) {
            // The bottom bar only exists on SlitteActivity. Elsewhere the marking is skipped, but
            // callTapp still selects the tapp.
            activity.runOnUiThread(() -> ((SlitteActivity) activity).setSelectedTabItem(tappId));
        }
        if (callTapp) {
            selectTappById(tappId, null);
        }
    }

    @Override
    public void changeBottomMenuItemIcon(int tappId, String icon) {
        Activity activity = webView.getActivity();
        if (activity instanceof SlitteActivity) {
            activity.runOnUiThread(() -> ((SlitteActivity) activity).changeBottomMenuItemIcon(tappId, icon));
        }
    }

    /** Pins a launcher shortcut that opens the tapp id (the current tapp when null). */
    @Override
    public void createShortcut(String name, Integer id, String description, String icon, String shortName) {
        Tab tab = new Tab();
        // With a null id, the shortcut opens the tapp that is current now.
        tab.setTappID(id != null ? id : TabManager.getINSTANCE().getCurrentTappId());
        // The shorter name is preferred for the launcher label.
        tab.setText(!TextUtils.isEmpty(shortName) ? shortName : name);
        tab.setIcon(icon);
        ShortcutBuilder.createShortcut(tab);
    }

    @Override
    public void createTappShortcut(String name, String id) {
        try {
            // Surrounding spaces are trimmed, so " 42 " parses. A null or non-numeric id is logged
            // instead of thrown.
            createShortcut(name, Integer.parseInt(id.trim()), null, null, null);
        } catch (NumberFormatException | NullPointerException e) {
            Log.w(TAG, "createTappShortcut: no tapp id " + id);
        }
    }

    /** Shows the picture at position with the device's image viewer. */
    @Override
    public void showImageViewer(int position, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> users) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The position is clamped into the list. With 4 URLs, -3 gives index 0 and 9 gives index
        // 3.
        String url = urls.get(Math.max(0, Math.min(position, urls.size() - 1)));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        startActivity(intent);
    }

    /** Plays a video: a URL, or else the id of a YouTube video (in the YouTube app). */
    @Override
    public void showVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Uri uri = Uri.parse(videoId);
        // A value with a scheme such as https opens as it is. A bare id like abc123 becomes
        // vnd.youtube:abc123.
        startActivity(new Intent(Intent.ACTION_VIEW, uri.getScheme() != null ? uri : Uri.parse("vnd.youtube:" + videoId)));
    }

    /**
     * Puts the page's tapp into the tab list as a sub-tapp, in place of the tapp with its id, else
     * at the end of the first group; the menu's sub-tapps are then rebuilt.
     */
    @Override
    public void createOrUpdateSubTapp(Tapp tapp) {
        SubTapp subTapp = new SubTapp(tapp);
        TabManager tabs = TabManager.getINSTANCE();
        // Tab lists are changed under the TabManager's monitor.
        synchronized (tabs) {
            ArrayList<Tab> first = null;
            boolean replaced = false;
            for (TabGroup group : tabs.getTabGroups()) {
                ArrayList<Tab> children = group.getChildren();
                if (children != null) {
                    // Remembers the first group that has children, as the fallback place.
                    first = first == null ? children : first;
                    // Every group is searched, and the first equal entry in each group is
                    // replaced.
                    int index = children.indexOf(subTapp);
                    if (index >= 0) {
                        children.set(index, subTapp);
                        replaced = true;
                    }
                }
            }
            // With no match the sub-tapp is appended. With no group that has children, it is not
            // added.
            if (!replaced && first != null) {
                first.add(subTapp);
            }
        }
        // The menu is rebuilt after the lock is released.
        SubTappManager.getINSTANCE().checkSubTapps(true);
    }

    /** Takes the page's sub-tapp with this id out of the tab list; the menu's sub-tapps are then rebuilt. */
    @Override
    public void removeSubTapp(int tappId) {
        TabManager tabs = TabManager.getINSTANCE();
        synchronized (tabs) {
            for (TabGroup group : tabs.getTabGroups()) {
                if (group.getChildren() == null) {
                    continue;
                }
                // The iterator's remove avoids ConcurrentModificationException. Only SubTapp
                // entries are removed, so a regular tab with the same id stays.
                for (Iterator<Tab> it = group.getChildren().iterator(); it.hasNext(); ) {
                    Tab tab = it.next();
                    if (tab instanceof SubTapp && tab.getTappID() == tappId) {
                        it.remove();
                    }
                }
            }
        }
        SubTappManager.getINSTANCE().checkSubTapps(true);
    }

    @Override
    public void openExternalUrl(String forwardUrl) {
        if (!TextUtils.isEmpty(forwardUrl)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl)));
        }
    }

    /** Opens the URL in a browser; as a popup in a custom tab over the app. */
    @Override
    public void openExternalUrl(String clientID, String clientSecret, int type, String voucherID, String url, boolean isPublic, boolean openPopup, String popupSizeStyle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (openPopup) {
            // The custom tab starts on the main thread, over the current activity.
            webView.getActivity().runOnUiThread(() -> new CustomTabsIntent.Builder().build().launchUrl(webView.getActivity(), Uri.parse(url)));
        } else {
            openExternalUrl(url);
        }
    }

    @Override
    public void openPhoneSettings() {
        Activity activity = webView.getActivity();
        // The package: URI opens this app's own details page in Settings.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * Opens the URL on a screen of its own; what that page hands back when it closes
     * ({@link #closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData)}) goes to the callback.
     */
    @Override
    public void openInternalURL(String url, String viewLocation, boolean showAnimation, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animationSide,
                                Callback<String> callback, boolean back, boolean refreshOnBack, boolean previewOnly) {
        if (callback != null) {
            // A null callback leaves any earlier CLOSE_INTERNAL callback in place.
            webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, (IValueCallback<String>) callback::callback);
        }
        Activity activity = webView.getActivity();
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN, url);
        activity.runOnUiThread(() -> {
            // The request code lets the activity route the closing result to CLOSE_INTERNAL.
            // overridePendingTransition must follow startActivityForResult to take effect.
            activity.startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT);
            if (!showAnimation) {
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData object) {
        Activity activity = webView.getActivity();
        // Only web screens are closed. The result data is set before finish so it goes into the
        // result.
        if (activity instanceof BaseFragmentWebActivity) {
            ((BaseFragmentWebActivity) activity).setChaynsCallResultData(object);
            activity.finish();
        }
    }

    @Override
    public void closeCurrentView() {
        Activity activity = webView.getActivity();
        if (activity instanceof BaseFragmentWebActivity) {
            activity.finish();
        }
    }

    /** Loads the tapp anew; for an admin, in the admin mode. */
    @Override
    public void refreshView(int tappId, boolean isAdmin) {
        Activity activity = webView.getActivity();
        // The admin reload only exists on SlitteActivity. Elsewhere an admin's tapp is reloaded by
        // id like any other.
        if (isAdmin && activity instanceof SlitteActivity) {
            ((SlitteActivity) activity).checkReloadAdminModeTapp();
            return;
        }
        EventBus.getInstance().post(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, true));
    }

    /** Vibrates with the pattern (off/on durations in ms, as for {@link Vibrator}). */
    @Override
    public void vibrate(long[] pattern) {
        Vibrator vibrator = (Vibrator) webView.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || pattern == null || pattern.length == 0) {
            return;
        }
        // VibrationEffect exists from API 26 on. -1 means the pattern plays once. The first value
        // is the delay before the first vibration.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }

    @Override
    public void showMyChaynsNotificationsDialog(String place, String url) {
        startActivity(new Intent(webView.getActivity(), NewPushPreferenceActivity.class));
    }

    /** The screen as PNG: Base64 with base64 set, else the path of the file in the cache. */
    @Override
    public void screenshot(boolean base64Image, Callback<ScreenshotCall.Result> callback) {
        Activity activity = webView.getActivity();
        activity.runOnUiThread(() -> {
            View root = activity.getWindow().getDecorView().getRootView();
            // Before layout the size is 0, and createBitmap would throw, so the page gets a null
            // result instead.
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                callback.callback(new ScreenshotCall.Result(null));
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try {
                if (base64Image) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    callback.callback(new ScreenshotCall.Result(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
                } else {
                    // The timestamp gives each screenshot its own file. Files stay in the cache
                    // until the system clears them.
                    File file = new File(activity.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    callback.callback(new ScreenshotCall.Result(file.getAbsolutePath()));
                }
            } catch (IOException e) {
                Log.w(TAG, e, "screenshot");
                callback.callback(new ScreenshotCall.Result(null));
            } finally {
                // Recycled only after compressing; the bitmap is not used after this.
                bitmap.recycle();
            }
        });
    }

    @Override
    public void enableAdminSwitch(boolean checked) {
        Activity activity = webView.getActivity();
        if (activity instanceof SlitteActivity) {
            activity.runOnUiThread(() -> ((SlitteActivity) activity).toggleMode(checked ? Globals.eUserModes.Admin : Globals.eUserModes.User));
        }
    }

    private void startActivity(Intent intent) {
        Activity activity = webView.getActivity();
        try {
            // An intent no app handles is logged instead of failing the call.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
        }
    }
}
