package com.Renrivo.android.chayns.calls;

import android.util.Log;

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.action.general.*;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatcher of the calls that pages make into the app.
 * <p>
 * A page's call is the JSON {@code {"action":"<call class name>","value":{<the call's fields>}}},
 * e.g. {@code {"action":"QRScanCall","value":{"callback":"onScan","cameraType":1}}}. The dispatcher
 * finds the call class by the action, checks the fields marked {@link JSONRequired} (also inside
 * nested objects), lets gson create the call from the value and runs it with the factories it was
 * built with (see {@link ChaynsCallInterface}); the call answers the page as
 * {@link BaseChaynsCall} describes.
 * <p>
 * A call that cannot run is answered with {@code chaynsCallError({"action":…,"code":…,"message":…})}
 * ({@link #ERROR_CALLBACK}), the code being one of the {@code ERROR_*} constants.
 */
public class ChaynsCalls {
    private static final String TAG = ChaynsCalls.class.getSimpleName();

    /** Page function that receives the errors of calls that could not run. */
    public static final String ERROR_CALLBACK = "chaynsCallError";
    /** The call's text is not a JSON object. */
    public static final int ERROR_INVALID_JSON = 1;
    /** No call of that action name. */
    public static final int ERROR_UNKNOWN_CALL = 2;
    /** A field marked {@link JSONRequired} is missing or null; the message names it. */
    public static final int ERROR_REQUIRED_FIELD_MISSING = 3;
    /** None of the factories serves the call. */
    public static final int ERROR_NOT_SUPPORTED = 4;

    private static final Gson GSON = new Gson();
    /**
     * Filled once during class initialisation and only read afterwards. The key is the class's
     * simple name.
     */
    private static final Map<String, Class<? extends BaseChaynsCall>> CALLS = new HashMap<>();

    static {
        // The action a page sends must equal one of these simple class names exactly.
        register(ChangeBottomMenuItemIconCall.class, ClearBadgeCall.class, CloseDialogCall.class,
                CloseDialogWebviewCall.class, CreateOrUpdateSubTappCall.class, CreateShortcutCall.class,
                CreateTappShortcutCall.class, DownloadFileCall.class, EnableAdminSwitchCall.class,
                GetAppCacheCall.class, GetCachedFilesCall.class, GetGlobalInformationCall.class,
                GetLastPushNotificationsCall.class, GetPushInformationCall.class,
                GetShareImagePathCall.class, GetSharingAppsCall.class,
                OpenDialogWebviewCall.class, OpenExternalUrlCall.class, OpenPhoneSettingsCall.class,
                RefreshViewCall.class, RemoveFromCacheCall.class, RemoveSubTappCall.class,
                SaveEventCall.class, SelectAlbumCall.class, SelectBottomTappCall.class,
                SetAppCacheCall.class, SetBadgeCall.class, SetDialogHiddenCall.class,
                SetLastUsedDavidServerCall.class, SetSettingCall.class, ShareContentCall.class,
                ShowDateDialogCall.class, ShowMyChaynsNotificationsDialogCall.class,
                ShowTimeDialogCall.class, ShowVideoCall.class, UpdateAccountDataCall.class,
                UpdateChaynsIdAreaCall.class, UpdateServerDataCall.class, UpdateTappCall.class,
                VibrateCall.class);
        register(AddErrorListenerCall.class, AddToCacheCall.class, AuthProvidersLoginCall.class,
                BleLockActionCall.class, BleLockActionCallV2.class, BleServerCall.class,
                CloseInternalURLCall.class, DesignSettingsChanged.class, FileUploadCall.class,
                GetQrScanConnectionCall.class, GetRadioInfoCall.class, GetTappsCall.class,
                IWeechDataCall.class, IWeechSendActionCall.class, OnTappVisibilityChanged.class,
                OpenCommunicationViewCall.class, OrientationListenerCall.class,
                PageChangeListenerCall.class, PlayPromotionCall.class, PsLockActionCall.class,
                QRScanCall.class, RefreshDataCall.class, RequestGeoLocationCall.class,
                RequestPermissionCall.class, RideDeviceActionCall.class, ScreenshotCall.class,
                SelectTappCall.class, SetActionCallbackCall.class, SetBottomTappsCall.class,
                SetCurrentPromotionSettingsCall.class, ShowDialogCall.class,
                ShowFBFriendsSelectDialogCall.class, ShowInputDialogCall.class, ShowInternalURL.class,
                ShowPictureCall.class, ShowSelectDialogCall.class, ShowSnackbarCall.class,
                SlidingQRScanCall.class, StoreIWeechBookingCall.class, TakeHiddenPictureCall.class,
                TobitLoginCall.class, UpdateFloatingActionButtonCall.class, UploadImageCall.class,
                WatchdogCall.class, ZimoGetDataCall.class, ZimoScooterRequestPermissionCall.class,
                ZimoSendActionCall.class);
        register(ChaynsLocationBrowserLoginCall.class, DisableSwipeBackGestureCall.class,
                EnablePTRCall.class, FacebookLoginCall.class, ForceRerenderWebviewCall.class,
                GenerateQRCodeCall.class, GetSavedScreenOrientationCall.class,
                GetScreenOrientationCall.class, GetWebViewBackgroundColorCall.class,
                GetWebViewScrollModeCall.class, HideCaptionButtonCall.class, IsFBLoggedInCall.class,
                IsLoggedInCall.class, IsPTREnabledCall.class, LogoutCall.class, LogoutUserCall.class,
                NotifyAutoLoginResultCall.class, OnBackButtonPressedCall.class, OpenOPMTappCall.class,
                OpenSettingsActivityCall.class, OpenSlidingQRScannerCall.class, OpenTobitSessionCall.class,
                RegisterAccessTokenChangeCall.class, RegisterBackButtonClickCall.class,
                RegisterRefreshRequestCall.class, RegisterSetAdminSwitchCall.class,
                RenewTobitAccessTokenCall.class, RequestPermissionsCall.class,
                SaveScreenOrientationCall.class, SetKeepScreenOnCall.class, SetLocationSettingsCall.class,
                SetScreenOrientationCall.class, SetTappActionCallbackCall.class,
                SetWebViewBackgroundColorCall.class, SetWebViewOverScrollModeCall.class,
                ShowAppInfoCall.class, ShowCaptionButtonCall.class, ShowOPMQRCodeCall.class,
                ShowQRCodeCall.class, ShowTutorialCall.class, ShowWaitCursorCall.class,
                SilentFacebookConnectCall.class, StartInternalActivityCall.class,
                StartScreenBlinkerCall.class, StorageRequestCall.class, ToggleTitleImageCall.class,
                UnregisterAccessTokenChangeCall.class, UnregisterBackButtonClickCall.class);
        register(AudioStreamCall.class, BleConnectWifiCall.class, BleScanCall.class, BleWifiScanCall.class,
                FileChooserCall.class, GooglePayCall.class, LiveGeoLocationCall.class,
                LocationTrackingCall.class, NFCCall.class, NFCRecognitionCall.class,
                SpeechToTextCall.class);
    }

    @SafeVarargs
    private static void register(Class<? extends BaseChaynsCall>... calls) {
        for (Class<? extends BaseChaynsCall> call : calls) {
            // Two classes with the same simple name would share a key, and the later one
            // registered wins. Renaming a class changes its action name.
            CALLS.put(call.getSimpleName(), call);
        }
    }

    private final ArrayList<Object> factories;
    private final ChaynsCallInterface callInterface;

    public ChaynsCalls(ArrayList<Object> factories) {
        // Without factories, every factory method throws UnsupportedOperationException, which
        // handle answers as ERROR_NOT_SUPPORTED.
        this.factories = factories != null ? factories : new ArrayList<>();
        // One proxy implements every factory interface, and every method call on it goes to
        // invokeFactory.
        this.callInterface = (ChaynsCallInterface) Proxy.newProxyInstance(
                ChaynsCallInterface.class.getClassLoader(),
                new Class<?>[]{ChaynsCallInterface.class},
                (proxy, method, args) -> invokeFactory(proxy, method, args));
    }

    public ChaynsCallInterface getCallInterface() {
        return callInterface;
    }

    /**
     * The first factory of the list that implements {@code type}, or null.
     */
    public <T> T getFactory(Class<T> type) {
        // With two factories for the same interface, the one earlier in the list is used.
        for (Object factory : factories) {
            if (type.isInstance(factory)) {
                return type.cast(factory);
            }
        }
        return null;
    }

    private Object invokeFactory(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered for the proxy itself and never forwarded.
        // equals compares identity.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "ChaynsCallInterface" + factories;
            }
        }
        // The declaring class is the factory interface that declares the method, e.g.
        // QRCodeFactory.
        Object factory = getFactory(method.getDeclaringClass());
        if (factory == null) {
            throw new UnsupportedOperationException("no " + method.getDeclaringClass().getSimpleName() + " for " + method.getName());
        }
        try {
            return method.invoke(factory, args);
        } catch (InvocationTargetException e) {
            // Unwrapping lets the factory's own exception reach the call, rather than
            // InvocationTargetException.
            throw e.getCause();
        }
    }

    /**
     * Runs one call of a page (see the class comment).
     *
     * @return true if the call ran, false if it was answered with an error
     */
    public boolean handle(BaseCallsInterface requestHandler, String json) {
        JsonObject request;
        try {
            // Malformed text, null, and JSON that is not an object (an array, a primitive, null)
            // all throw RuntimeException here.
            request = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return answerError(requestHandler, null, ERROR_INVALID_JSON, "not a JSON object");
        }

        JsonElement actionElement = request.get("action");
        // A numeric action such as 2 is read as "2" and is unknown. An object or array action
        // gives a null action in the error.
        String action = actionElement != null && actionElement.isJsonPrimitive() ? actionElement.getAsString() : null;
        Class<? extends BaseChaynsCall> callClass = action != null ? CALLS.get(action) : null;
        if (callClass == null) {
            return answerError(requestHandler, action, ERROR_UNKNOWN_CALL, "unknown call");
        }

        JsonElement valueElement = request.get("value");
        // A missing or non-object value counts as {}. Calls without fields still run, and required
        // fields are reported as missing.
        JsonObject value = valueElement != null && valueElement.isJsonObject() ? valueElement.getAsJsonObject() : new JsonObject();

        // Checked before Gson so the page gets the missing field's name rather than a call running
        // with a null field.
        String missing = findMissingField(callClass, value, "");
        if (missing != null) {
            return answerError(requestHandler, action, ERROR_REQUIRED_FIELD_MISSING, "required field missing: " + missing);
        }

        BaseChaynsCall call;
        try {
            // Type mismatches, such as text where a number is expected, throw here.
            call = GSON.fromJson(value, callClass);
        } catch (RuntimeException e) {
            return answerError(requestHandler, action, ERROR_INVALID_JSON, e.getMessage());
        }

        try {
            // Only UnsupportedOperationException becomes an error answer. Other exceptions leave
            // handle uncaught.
            call.call(requestHandler);
        } catch (UnsupportedOperationException e) {
            return answerError(requestHandler, action, ERROR_NOT_SUPPORTED, e.getMessage());
        }
        return true;
    }

    /**
     * The path of the first {@link JSONRequired} field of {@code type} that {@code json} lacks
     * (or has as null), looking also into nested objects of the SDK's own types; null if none.
     */
    private static String findMissingField(Class<?> type, JsonObject json, String path) {
        // Subclass fields are checked first, then those declared in superclasses.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and transient fields are skipped, as Gson skips them by default.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                // Only the primary SerializedName is looked up. A value under an alternate name
                // counts as missing.
                String name = serializedName != null ? serializedName.value() : field.getName();
                JsonElement element = json.get(name);
                // A JSON null counts as absent, both for required fields and for descending.
                boolean present = element != null && !element.isJsonNull();

                if (field.isAnnotationPresent(JSONRequired.class) && !present) {
                    // Nested paths use dots, e.g. "options.title" for a title field missing inside
                    // "options".
                    return path + name;
                }
                // Only nested objects that are present are checked. Elements of lists are not
                // descended into.
                if (present && element.isJsonObject() && isOwnType(field.getType())) {
                    String missing = findMissingField(field.getType(), element.getAsJsonObject(), path + name + ".");
                    if (missing != null) {
                        return missing;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isOwnType(Class<?> type) {
        // The package prefix decides whether to descend. Library types such as JsonElement are
        // never searched.
        return !type.isPrimitive() && !type.isEnum() && !type.isArray()
                && type.getName().startsWith("com.Renrivo.android.chayns.");
    }

    private static boolean answerError(BaseCallsInterface requestHandler, String action, int code, String message) {
        Log.w(TAG, "call " + action + " failed: " + code + " " + message);
        // Without a handler the error is only logged.
        if (requestHandler != null) {
            // Gson writes the error as an object literal, e.g.
            // chaynsCallError({"action":"QRScanCall","code":3,"message":"required field missing:
            // callback"});. A null action or message is left out of the object.
            requestHandler.injectJavascript(ERROR_CALLBACK + "(" + GSON.toJson(new CallError(action, code, message)) + ");");
        }
        return false;
    }

    /**
     * What {@link #ERROR_CALLBACK} receives.
     */
    public static class CallError {
        private final String action;
        private final int code;
        private final String message;

        public CallError(String action, int code, String message) {
            this.action = action;
            this.code = code;
            this.message = message;
        }
    }
}
