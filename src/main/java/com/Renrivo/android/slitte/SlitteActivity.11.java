/*
 * Routes incoming intents into navigation on the main activity. Custom-scheme links and dynamic
 * links are dispatched by host and path to tapp selection, location-site creation, login or quiz
 * handling, and beacon, NFC and push/splash intents each get their own handler. Handlers that act
 * on an intent also reset it, except the NFC one, so a later pass does not handle it again. Many
 * of them post their work 200 to 1000 ms later on a Handler. The chaynsSiteBundle field carries a
 * site bundle from a handler to the delayed runnable that creates the site view and then nulls it,
 * and getQueryFromChaynsProtocol turns a link's query into the parameter string handed to the
 * selected tapp.
 */
package com.Renrivo.android.slitte;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Triple;

public class SlitteActivity extends BaseFragmentActivity
        implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {

    //first TappId
    public static int firstTappId = 0;

    static final String TAG = SlitteActivity.class.getName();
    /**
     * Last external push URL and the part after its first '?'. Only the non-chayns-app branch of
     * the push handler fills them, and pushTabId records the tapp id that push named.
     */
    private String pushUrl, pushUrlParam;
    private int pushTabId;
    //CHAYNS SITE BUNDLE variables
    private Bundle chaynsSiteBundle;

    /**
     * Page-change listener and the change types it asked for. When the callback is set, the push
     * handler also calls size() on the type list, so both must be set together.
     */
    private Callback<PageChangeListenerCall.PageChangeListenerResponse> pageChangeListenerCallback;
    private ArrayList<Integer> pageListenerTypes;

    /**
     * When true, the protocol handler fades the main layout in before dispatching, except for
     * location links. The site-view and location paths set it back to false before posting their
     * delayed work.
     */
    private boolean processIntentAsync = false;

    /**
     * Main-thread handler used to delay tapp selection and NFC events by 200 ms. It is posted to
     * without a null check, so it must be assigned before any intent is handled.
     */
    public Handler m_handler = null;

    /**
     * Tells whether the location view exists or is shown, and shows or hides it. It is
     * dereferenced without null checks.
     */
    public BaseNavigationManager m_navigationManager = null;

    /**
     * Dispatches a custom-scheme link by its lowercased authority, so "SelectTapp" and
     * "selecttapp" take the same branch. A link with no data or no authority is ignored entirely,
     * and the reset-password check at the end is skipped too.
     */
    private void handleChaynsProtocol(Intent _intent) {

        Uri m_data = _intent.getData();
        if (m_data == null) {
            return;
        }

        String m_host = m_data.getAuthority();
        if (m_host == null) {
            return;
        }

        // The selecttapp, selectlocation and login branches leave resetting the intent to their
        // handlers, which skip it on some early returns.
        switch (m_host.toLowerCase()) {
            case "selecttapp": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleSelectTappIntent(m_data);
                break;
            }
            // Location links skip the fade, and handleSelectLocationIntent turns
            // processIntentAsync off instead.
            case "selectlocation": {
                handleSelectLocationIntent(_intent, m_data);
                break;
            }
            case "login": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleLoginIntent(m_data);
                break;
            }
            case "enforcelogin": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                LoginManager.getInstance().handelAuthProviderToken(m_data);
                setIntent(null);
                break;
            }
            case "chayns.cc": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleSelectCCIntent(m_data);
                setIntent(null);
                break;
            }

            case "wmw-quiz.de":
            case "stadtquiz.de": {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                handleQuizIntent(m_data);
                setIntent(null);
                break;
            }
            // Unknown hosts get only the fade and the intent reset, apart from the subdomain check
            // below.
            default: {
                if (processIntentAsync) {
                    animateMainLayoutAlpha();
                }
                setIntent(null);
                break;
            }
        }

        //subdomains of stadtquiz.de are quiz links as well
        if (m_host.toLowerCase().contains(".stadtquiz" +
                ".de")) {
            // A subdomain host first passes through the default branch above, which already reset
            // the intent, and then reaches the quiz handler here. The bare quiz host lacks the
            // leading dot, so it is not handled twice.
            handleQuizIntent(m_data);
            setIntent(null);
        }

        // at this point we will check, if we have set any password reset param
        Object resetPasswordParam = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null);
        // The preference is cleared before selecting so the reset view opens once. Tapp id -2 with
        // the accordion parameter is the selection. This check runs after every link that got past
        // the null checks, whatever its host.
        if (resetPasswordParam != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null);
            onSelectTabEvent(new OnSelectTapEvent(-2, "?accordion=accessEMail",
                    OnSelectTapEvent.TapEventType.TAPPID, false));
        }
    }

    /**
     * Handles dynamic links. The cc and quiz hosts are matched exactly and case-sensitively, while
     * quiz subdomains are matched after lowercasing. Any other host is dispatched by the start of
     * its path.
     */
    private void handleDynamicLinkProtocol(Intent _intent) {
        final Uri m_data = _intent.getData();
        if (m_data == null) {
            return;
        }

        final String m_host = m_data.getAuthority();
        if (m_host != null && m_host.equals("chayns.cc")) {
            handleSelectCCIntent(m_data);
            setIntent(null);
            return;
        }
        if (m_host != null && m_host.equals("wmw-quiz.de")) {
            handleQuizIntent(m_data);
            setIntent(null);
            return;
        }

        if (m_host != null && m_host.equals("stadtquiz.de")) {
            handleQuizIntent(m_data);
            setIntent(null);
            return;
        }

        //subdomains of stadtquiz.de are quiz links as well
        if (m_host != null && m_host.toLowerCase().contains(".stadtquiz.de")) {
            handleQuizIntent(m_data);
            setIntent(null);
            return;
        }

        // A link on another host with no path stops here, and its intent is kept.
        final String path = m_data.getPath();
        if (path == null) {
            return;
        }

        // Finds the first entry that the lowercased path starts with, so "/SelectTapp/x" matches
        // "/selecttapp". With no match, index ends at the array length and falls back to 4,
        // "/default", which does nothing and leaves the intent untouched.
        final String[] paths = {"/selecttapp", "/selectlocation", "/login", "/enforcelogin", "/default"};
        int index = 0;
        for (; index < paths.length; index++) {
            if (path.toLowerCase().startsWith(paths[index])) {
                break;
            }
        }
        if (index >= paths.length) {
            index = 4;
        }
        switch (paths[index]) {
            case "/selecttapp":
                handleSelectTappIntent(m_data);
                break;
            case "/selectlocation":
                handleSelectLocationIntent(_intent, m_data);
                break;
            case "/login":
                handleLoginIntent(m_data);
                break;
            case "/enforcelogin":
                LoginManager.getInstance().handelAuthProviderToken(m_data);
                setIntent(null);
                break;
            case "/default":
                break;
        }
    }

    /**
     * Acts only when the action extra is above zero. A missing extra reads as 0, and the intent is
     * then left as is. The parameter is passed on with null extra parameters.
     */
    private void handleBeaconNotification(Intent BeaconIntent) {
        int action = BeaconIntent.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
        if (action > 0) {
            String actionParam = BeaconIntent.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
            onSelectTabEvent(new OnSelectTapEvent(actionParam, null));
            setIntent(null);
        }
    }

    /**
     * Waits 200 ms on m_handler, then forwards the NFC intent, wrapped in an event, to the NFC
     * handler. The intent itself is not reset here.
     */
    private void handleNfcDiscovered(final Intent nfcIntent) {
        m_handler.postDelayed(() -> onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(nfcIntent)), 200);
    }

    /**
     * Works in up to three stages, checked in order: id plus type extras (RSS or site bundle),
     * then a tappId extra, then a type extra. A stage that acts returns. Any open web dialog is
     * dismissed first, whichever stage runs.
     */
    private void handleSplashIntentNotification(final Intent pushIntent) {
        if (WebDialog.getInstance() != null) {
            WebDialog.getInstance().dismissWebViewDialog(null, false);
        }

        if (pushIntent.hasExtra("id") && pushIntent.hasExtra("type")) {
            String type = pushIntent.getStringExtra("type");

            // An "rss-" type keeps the rest of the string as a tapp name. For example, "rss-news"
            // hides the site view and selects by name "news" 200 ms later.
            if (type != null && type.contains("rss-")) {
                final String typeRep = type.replace("rss-", "");
                showHideChaynsSiteView(false);
                m_handler.postDelayed(() -> {
                    OnSelectTapEvent tappEvent = new OnSelectTapEvent(typeRep, null, OnSelectTapEvent.TapEventType.NAME);
                    EventBus.getInstance().post(tappEvent);
                }, 200);

                animateMainLayoutAlpha();
                //clear intent, so it will not be handled again
                setIntent(null);
                return;
            }
            // The field is only overwritten when the extra exists. Without the extra, a bundle
            // still held from earlier work is used below.
            if (pushIntent.hasExtra("chaynsSite")) {
                chaynsSiteBundle = pushIntent.getBundleExtra("chaynsSite");
            }
            if (chaynsSiteBundle != null) {
                //select first tapp
                if (TabManager.getINSTANCE().getCurrentTappId() != getFirstTappId()) {
                    selectFirstTapp();
                }

                chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);

                //create new chayns view
                if (processIntentAsync) {
                    processIntentAsync = false;
                }
                // The view is created 200 ms later on a new Handler bound to this thread. The
                // runnable reads the field and clears it and the intent only after creating the
                // view.
                Handler nfcHandler = new Handler();
                nfcHandler.postDelayed(() -> {
                    createChaynsSiteView(chaynsSiteBundle);
                    chaynsSiteBundle = null;
                    setIntent(null);
                }, 200);

                return;
            }
        }

        //Only select the tapp when it is not the last selected one
        int tappId = pushIntent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
        // The last selected tapp defaults to 0 when its extra is missing. A tappId extra that is
        // absent or not numeric makes parseInt throw, which leaves -1, so nothing is selected but
        // the intent is still reset. For example, with last 5, an extra of "12" selects 12 and an
        // extra of "5" does nothing.
        if (pushIntent.hasExtra("tappId")) {
            int newtappId = -1;
            //we need to try catch this, should not be a reason for crashing whole app because there is no tappid value.
            try {
                newtappId = Integer.parseInt(pushIntent.getStringExtra("tappId"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (newtappId >= 0 && newtappId != tappId) {
                // Unlike the first stage, the bundle field is reset here, so only this intent's
                // bundle counts.
                chaynsSiteBundle = null;
                if (pushIntent.hasExtra("chaynsSite")) {
                    chaynsSiteBundle = pushIntent.getBundleExtra("chaynsSite");
                }

                if (chaynsSiteBundle != null) {

                    //select first tapp
                    if (TabManager.getINSTANCE().getCurrentTappId() != getFirstTappId()) {
                        selectFirstTapp();
                    }

                    chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);

                    if (processIntentAsync) {
                        processIntentAsync = false;
                    }

                    //create new chayns view
                    Handler nfcHandler = new Handler();
                    nfcHandler.postDelayed(() -> {
                        createChaynsSiteView(chaynsSiteBundle);
                        chaynsSiteBundle = null;
                        setIntent(null);
                    }, 200);

                    return;

                } else {
                    animateMainLayoutAlpha();

                    // In the chayns app the tapp is selected through the event bus after 200 ms.
                    // Otherwise no tapp is selected here: the push URL data are only stored and,
                    // if asked for, reported to the page listener.
                    if (SlitteApp.isChaynsApp()) {
                        final int newTappIdClone = newtappId;
                        m_handler.postDelayed(() -> {
                                    OnSelectTapEvent tappEvent = new OnSelectTapEvent(newTappIdClone
                                            , null, OnSelectTapEvent.TapEventType.TAPPID, false);
                                    EventBus.getInstance().post(tappEvent);
                                }
                                , 200);
                    } else {

                        //reset the push values before reading them from the extras
                        this.pushUrl = null;
                        pushUrlParam = null;
                        String startAction = null;
                        if (pushIntent.hasExtra("INTENT_EXTRA_PUSH_ACTION")) {
                            startAction = pushIntent.getStringExtra("INTENT_EXTRA_PUSH_ACTION");
                        }
                        if (pushIntent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
                            this.pushUrl = pushIntent.getStringExtra("INTENT_EXTRA_URL_EXTERN");
                            //remember the tab id of the push
                            this.pushTabId = newtappId;
                            if (this.pushUrl != null && this.pushUrl.contains("?")) {
                                // Everything after the first '?' becomes the parameter string, so
                                // ".../page?a=1&b=2" gives "a=1&b=2". A URL without '?' leaves it
                                // null.
                                this.pushUrlParam = pushUrl.substring(pushUrl.indexOf("?") + 1);
                            }
                        }
                        if (pageChangeListenerCallback != null && pageListenerTypes.size() > 0) {
                            // notify the page listener only if it listens for push notifications
                            if (pageListenerTypes.contains(PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.getValue())) {
                                // The response carries the push's tapp id, parameter string, URL
                                // and start action, plus the location id resource.
                                PageChangeListenerCall.PageChangeListenerResponse response = new PageChangeListenerCall.PageChangeListenerResponse(
                                        PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.getValue(), "pushNotification",
                                        new PageChangeListenerCall.PageChangeCallbackObject(
                                                null, newtappId, this.pushUrlParam, SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
                                                startAction, this.pushUrl, null
                                        ));
                                pageChangeListenerCallback.callback(response);
                            }
                        }
                    }
                }
            }
            //clear intent, so it will not be handled again
            setIntent(null);
            return;
        }

        // The layout is faded for any type, but only "ShowTapp" (in any case) goes further. Other
        // types return without resetting the intent.
        if (pushIntent.hasExtra("type")) {
            animateMainLayoutAlpha();

            String pushType = pushIntent.getStringExtra("type");
            if (!"ShowTapp".equalsIgnoreCase(pushType)) {
                return;
            }

            String newTapp = pushIntent.getStringExtra("tappname");
            int newtappId = -1;
            //we need to try catch this, should not be a reason for crashing whole app because there is no tappid value.
            try {
                newtappId = Integer.parseInt(newTapp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //select by tapp id if the name is numeric, otherwise by name
            if (newTapp != null && newtappId != tappId) {
                if (m_navigationManager.isShowLocation()) {
                    showHideChaynsSiteView(false);
                }
                final String newTappClone = newTapp;

                if (newtappId > 0) {
                    final int newTappIdClone = newtappId;
                    m_handler.postDelayed(() -> {
                                OnSelectTapEvent tappEvent = new OnSelectTapEvent(newTappIdClone, null, OnSelectTapEvent.TapEventType.TAPPID, false);
                                EventBus.getInstance().post(tappEvent);
                            }
                            , 200);
                } else {
                    final String newTappClone1 = newTappClone;
                    m_handler.postDelayed(() -> {
                        OnSelectTapEvent tappEvent = new OnSelectTapEvent(newTappClone1, null);
                        EventBus.getInstance().post(tappEvent);
                    }, 200);
                }
                //clear intent, so it will not be handled again
                setIntent(null);
            }
        }
    }

    /**
     * Returns the stored push URL. It is set back to null at the start of each non-chayns push
     * that names a new tapp.
     */
    public String getPushUrl() {
        return this.pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    /**
     * Opens a session from the accessToken query parameter. Without the token nothing happens and
     * the intent stays. With it, the current intent is emptied in place (extras, action, data,
     * flags) instead of being replaced.
     */
    private void handleLoginIntent(Uri _data) {
        String accessToken = _data.getQueryParameter("accessToken");

        if (accessToken == null) {
            return;
        }

        LoginManager.getInstance().openTobitSession(LoginTypes.None, accessToken);

        //clear intent, so it will not be handled again
        getIntent().replaceExtras(new Bundle());
        getIntent().setAction("");
        getIntent().setData(null);
        getIntent().setFlags(0);
    }

    /**
     * Intent extras take precedence over query parameters, and for the tapp id "tappId" beats
     * "tapp". For example, query tapp=3&tappId=7 with no extra gives "7".
     */
    private void handleSelectLocationIntent(Intent _intent, Uri _data) {
        String targetUri = null;
        List<Triple<String, String, Boolean>> addUriParams = new ArrayList<>();

        targetUri = _data.getQueryParameter("targetUri");
        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_TARGETURI")) {
            targetUri = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_TARGETURI");
        }

        if (targetUri != null) {
            // The target URI, from either source, is percent-decoded before use.
            targetUri = Uri.decode(targetUri);
        }

        String siteIdString = _data.getQueryParameter("siteId");
        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_SITEID")) {
            siteIdString = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_SITEID");
        }

        String tappIdString = _data.getQueryParameter("tapp");
        if (_data.getQueryParameter("tappId") != null) {
            tappIdString = _data.getQueryParameter("tappId");
        }

        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPID")) {
            tappIdString = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPID");
        }

        String tappActionString = _data.getQueryParameter("tappAction");
        if (_intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")) {
            tappActionString = _intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPACTION");
        }

        String mainColor = null;
        int colorMode = 0;
        if (siteIdString != null) {
            if (targetUri == null) {
                // With a site id and no target, the target is built from the fixed site base and
                // the site id, plus "/tapp/index/" and the tapp id when one is known.
                targetUri = "https://chayns.net/" + siteIdString;
                if (tappIdString != null) {
                    targetUri += "/tapp/index/" + tappIdString;
                }
            }

            //try to get color of mychayns site
            final MyChaynsPushData m_pushDataSingle = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteIdString);
            if (m_pushDataSingle != null) {
                mainColor = m_pushDataSingle.getColor();
                colorMode = m_pushDataSingle.getColorMode();

                // A stored color without '#' gets one in front, so "ff0000" becomes "#ff0000".
                if (mainColor != null && !mainColor.contains("#")) {
                    mainColor = "#" + mainColor;
                }
            }
        }

        // Without a target the link is dropped and the intent is not reset.
        if (targetUri == null) {
            return;
        }

        if (tappActionString != null) {
            // Added with the force flag false, so it is skipped when the query already built holds
            // the text "tappAction".
            addUriParams.add(new Triple<>("tappAction", tappActionString, false));
        }

        String uriQueryParams = getQueryFromChaynsProtocol(_data, addUriParams);

        //create chaynsSite Bundle.
        Bundle chaynsSiteBundle = null;

        // A bundle in the location_settings extra is used unchanged. A bundle is built from the
        // values above only when that extra is missing.
        if (_intent.hasExtra("location_settings")) {
            chaynsSiteBundle = _intent.getBundleExtra("location_settings");
        }

        if (chaynsSiteBundle == null) {
            chaynsSiteBundle = new Bundle();
            chaynsSiteBundle.putString("INTENT_EXTRA_URL_EXTERN", targetUri);
            chaynsSiteBundle.putString("INTENT_EXTRA_TITLE", null);
            chaynsSiteBundle.putString("INTENT_MAIN_COLOR", mainColor);
            chaynsSiteBundle.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
            chaynsSiteBundle.putString("INTENT_SITEID", siteIdString);
            chaynsSiteBundle.putBoolean("INTENT_LOGIN", true);
            chaynsSiteBundle.putString("TAPP_ID_URL", null);
            chaynsSiteBundle.putString("TAPP_ID", tappIdString);
            chaynsSiteBundle.putString("TAPP_ADDITIONAL_PARAM", uriQueryParams);
            chaynsSiteBundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
            chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
            chaynsSiteBundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
            chaynsSiteBundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
        }

        // Kept in the field because the delayed runnable below reads the field, not the local.
        this.chaynsSiteBundle = chaynsSiteBundle;

        //select main tapp
        if (m_navigationManager.isChaynsLocationFragmentCreated()) {

            // If the location view exists, it is shown for the first tapp and both animation
            // callbacks run at once. Otherwise the first tapp is selected, unless it is already
            // current.
            m_navigationManager.showHideChaynsLocationFragment(firstTappId, true);

            //Show animation
            onLocationAnimationInStart();
            onLocationAnimationInEnd();
        } else if (TabManager.getINSTANCE().getCurrentTappId() != getFirstTappId()) {
            //select first tapp
            selectFirstTapp();
        }

        if (processIntentAsync) {
            processIntentAsync = false;
        }

        if (chaynsSiteBundle != null) {
            //create new chayns view
            Handler nfcHandler = new Handler();
            // The view is created 500 ms later, while the intent is reset right away below.
            nfcHandler.postDelayed(() -> {
                createChaynsSiteView(this.chaynsSiteBundle);
                this.chaynsSiteBundle = null;
            }, 500);
        }

        //clear intent, so it will not be handled again
        setIntent(null);
    }

    public int getFirstTappId() {
        return firstTappId;
    }

    /**
     * Appends each query parameter except siteId and tappId as "&key=value", using the decoded
     * value, then the extra entries, and turns the first '&' into '?'. For example,
     * "siteId=1&color=red" plus tappAction x gives "?color=red&tappAction=x". Returns null for
     * null data, for no parameters, or on any exception, such as one from an opaque URI.
     */
    private String getQueryFromChaynsProtocol(Uri _data, List<Triple<String, String, Boolean>> addUriParams) {
        if (_data == null) {
            return null;
        }

        try {
            boolean additionalParamsFound = false;
            Iterator<String> keys;
            StringBuilder builder = new StringBuilder();
            keys = _data.getQueryParameterNames().iterator();
            while (keys.hasNext()) {
                String key = keys.next();

                // The check ignores case, so "TappID" is left out as well, while names such as
                // InternalName or Position stay in.
                if (key.equalsIgnoreCase("siteId") || key.equalsIgnoreCase("tappId")) {
                    continue;
                }

                String value = _data.getQueryParameter(key);
                if (value == null) {
                    continue;
                }

                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(value);

                additionalParamsFound = true;
            }

            if (addUriParams != null) {
                Iterator<Triple<String, String, Boolean>> iter = addUriParams.iterator();
                while (iter.hasNext()) {
                    Triple<String, String, Boolean> uriParam = iter.next();
                    // An entry whose third value is true is always appended. Otherwise it is
                    // skipped when its key occurs anywhere in the text built so far, even inside
                    // another key or a value.
                    if (uriParam.getThird() || !builder.toString().contains(uriParam.getFirst())) {
                        builder.append("&");
                        builder.append(uriParam.getFirst());
                        builder.append("=");
                        builder.append(uriParam.getSecond());
                        additionalParamsFound = true;
                    }
                }
            }

            if (!additionalParamsFound) {
                return null;
            }

            return builder.toString().replaceFirst("&", "?");
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get parameters", new LogData().add("ex", ex));
            return null;
        }

    }

    public void selectFirstTapp() {
        // Selects the shared first tapp id with the FIRSTTAPP type by calling the handler
        // directly, not through the event bus.
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
    }

    /**
     * Tries selectors in a fixed order: InternalName, ShowName, Position, a scan_qr tappAction,
     * then a tapp id. The first one present wins, and its parameter names must match exactly.
     * Every selection carries the query without siteId and tappId.
     */
    private void handleSelectTappIntent(Uri _data) {

        String tappParamsOnly = getQueryFromChaynsProtocol(_data, null);

        //get internalname
        String internalName = _data.getQueryParameter("InternalName");
        if (internalName != null) {
            onSelectTabEvent(new OnSelectTapEvent(internalName, tappParamsOnly, OnSelectTapEvent.TapEventType.NAME));
            setIntent(null);

            return;
        }

        String showName = _data.getQueryParameter("ShowName");
        if (showName != null) {
            onSelectTabEvent(new OnSelectTapEvent(showName, tappParamsOnly, OnSelectTapEvent.TapEventType.TEXT));
            setIntent(null);

            return;
        }

        String tappPosition = _data.getQueryParameter("Position");
        if (_data.getQueryParameter("Position") != null) {
            onSelectTabEvent(new OnSelectTapEvent(tappPosition, tappParamsOnly, OnSelectTapEvent.TapEventType.POSITION));
            setIntent(null);

            return;
        }

        String tappAction = _data.getQueryParameter("tappAction");
        // A scan_qr action, in any case, opens the QR scanner after 1000 ms and resets the intent
        // only then.
        if (!TextUtils.isEmpty(tappAction) && tappAction.equalsIgnoreCase("scan_qr")) {
            Handler _handler = new Handler();
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setOpenScannerWithShortcut(true);
                    openSlidingQRScanner();
                    setIntent(null);
                }
            }, 1000);
            return;
        }

        // TappID is tried before tappId, and the first tapp id is the fallback. A value that is
        // not numeric, or not above zero such as the static default 0, selects nothing and keeps
        // the intent.
        String tappIdString = _data.getQueryParameter("TappID");
        if (tappIdString == null) {
            tappIdString = _data.getQueryParameter("tappId");
        }

        if (tappIdString == null) {
            tappIdString = String.valueOf(firstTappId);
        }

        int tappId = -1;
        try {
            tappId = Integer.parseInt(tappIdString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (tappId <= 0) {
            return;
        }
        // In the chayns app, a first-tapp link with parameters shows the location view before the
        // selection.
        if (SlitteApp.isChaynsApp() && tappParamsOnly != null && tappId == firstTappId) {
            m_navigationManager.showHideChaynsLocationFragment(tappId, true);
        }

        // Other apps hand the id and parameters to selectTappJavascript instead of raising a
        // selection event.
        if (SlitteApp.isChaynsApp()) {
            onSelectTabEvent(new OnSelectTapEvent(tappId, tappParamsOnly, OnSelectTapEvent.TapEventType.TAPPID, false));
        } else {
            //only hand over the tappParams to chayns screen
            selectTappJavascript(tappId, tappParamsOnly);
        }
        setIntent(null);
    }
}
