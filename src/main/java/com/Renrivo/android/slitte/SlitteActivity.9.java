/*
 * Opens a site inside the activity's location fragment and gives that site its colours and request
 * headers. It also runs the web view's file chooser, asking for photo and storage permission
 * first, and handles the result of the write-storage permission request. createChaynsSiteView
 * reads the site's settings from a Bundle and posts the work to the main thread. That work calls
 * handleLocationFragment, which either reuses the open location web view or opens a new location.
 * The site id, colour mode, externalUrl and the pending callbacks live in fields that these
 * methods share, so each call changes what the next one sees.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.ICallback;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renrivo.utilities.logger.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {
    static final String TAG = SlitteActivity.class.getName();
    /**
     * Tapp id passed to the navigation manager when a location is shown or opened.
     */
    public static int firstTappId;
    private static Handler UIHandler;
    public Handler m_handler = null;
    public BaseNavigationManager m_navigationManager = null;
    /**
     * Checked by createChaynsSiteView and handleLocationFragment, which skip or defer their work
     * while it is true.
     */
    public boolean m_activityPaused;
    private static SlitteActivity Instance;
    /**
     * Holds the MediaStore Uri (as text) that the camera was told to write into, so the result can
     * be matched to the captured photo.
     */
    private String mCameraPhotoPath;
    private boolean mShowNoSitesView;
    /**
     * The web view's pending file-chooser callback. It is replaced on each new chooser request,
     * and the previous one is answered with null first.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    private String siteId;
    private String _colorMode;
    private OkHttpClient mOkChaynsSiteDesignClient;
    private ICallback writeStoragePermissionCallback;
    public boolean checkTutorial;
    private String externalUrl;
    private String additionParam;
    private boolean login;
    private boolean noPushNotification;
    private ColorManager.MODE chaynsSiteColorMode;
    private String chaynsSiteMainColor;
    private ImageView centerIcon;
    private Map<String, String> headers;
    private boolean forceSelectLocation;
    private ProgressBar pbChaynsWebview;
    private Callback mDesignRequestCallback;
    /**
     * Set only while a location fragment already exists: true when the incoming INTENT_SITEID
     * differs from siteId, or when siteId is empty. Otherwise it keeps its earlier value.
     */
    private boolean differentLocation;
    private Bundle lastBundle;
    public boolean showLocationOutAnimation;
    SlidingUpPanelLayout slidingQRScannerLayout;

    CustomBottomNavigationView customBottomNavigationView;
    private MoreBottomTabs moreBottomTabs;

    /**
     * Bundle kept when handleLocationFragment is called while paused. It is set back to null
     * whenever a later call goes ahead.
     */
    private Bundle createChaynsSiteOnNextResumeBundle;
    private RelativeLayout rlBottomNavigationViewContainer;

    /**
     * A null bundle or a paused activity ends the call with no change at all. Otherwise the bundle
     * is stored in lastBundle, and a site is opened only when INTENT_EXTRA_URL_EXTERN is present.
     */
    public void createChaynsSiteView(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (m_activityPaused) {
            Log.v(TAG, "Opted out of createChaynsSiteView() because activity is paused.");
            return;
        }
        this.m_handler = new Handler(this.getMainLooper());
        lastBundle = bundle;

        if (bundle.getString("INTENT_EXTRA_URL_EXTERN") != null) {
            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
            additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
            // Posted through the static main-looper handler, so it runs later, not straight away.
            // That is why handleLocationFragment checks the pause state again.
            runOnUI(() -> {
                if (m_navigationManager.isChaynsLocationFragmentCreated()) {
                    // A site that is the same as the open one turns off the in-animation in the
                    // bundle, so reopening it does not animate again.
                    if (TextUtils.isEmpty(siteId) || !siteId.equals(bundle.getString("INTENT_SITEID"))) {
                        differentLocation = true;
                    } else {
                        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                        differentLocation = false;
                    }
                }
                showLocationOutAnimation = bundle.getBoolean("BUNDLE_SHOW_ANIMATION_OUT", true);
                siteId = bundle.getString("INTENT_SITEID");
                _colorMode = bundle.getString("INTENT_COLOR_MODE");
                chaynsSiteMainColor = bundle.getString("INTENT_MAIN_COLOR");
                // getInt returns 0 when the key is absent. The result decides whether
                // setBackgroundColor also repaints the toolbar.
                boolean changedTabId = (bundle.getInt("INTENT_FRAGMENT_TAPPID") != getSmartClientTappId());
                MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);

                // Colours are chosen in priority order. Explicit bundle colours come first, then
                // stored push data for the site, then an asynchronous design request in the app's
                // main build, and last the global ColorManager colours.
                if (chaynsSiteMainColor != null && _colorMode != null) {
                    // Only a preset, because setBackgroundColor always overwrites
                    // chaynsSiteColorMode when _colorMode is non-null.
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
                    setBackgroundColor(_colorMode, changedTabId);
                } else if (pushData != null) {
                    //color from myChaynsPush
                    chaynsSiteMainColor = "#" + pushData.getColor();
                    // Writes the derived colour back so later readers of the bundle see the same
                    // main colour.
                    bundle.putString("INTENT_MAIN_COLOR", chaynsSiteMainColor);
                    setBackgroundColor(String.valueOf(pushData.getColorMode()), changedTabId);
                } else {
                    if(SlitteApp.isChaynsApp()) {
                        // Nothing is set here. The colours arrive later through
                        // mDesignRequestCallback.
                        sendChaynsSiteDesignRequest(siteId);
                    } else {
                        chaynsSiteColorMode = ColorManager.getINSTANCE().getMode();
                        // The mask drops the alpha byte. For example, 0xFF1A2B3C becomes 0x1A2B3C
                        // and is formatted as "#1A2B3C".
                        chaynsSiteMainColor = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(1.0f)));
                        setBackgroundColor(String.valueOf(chaynsSiteColorMode.ordinal()), changedTabId);
                        bundle.putString("INTENT_MAIN_COLOR", chaynsSiteMainColor);
                    }
                }

                WebDialog.getInstance().setWebViewDialogServerUrl();

                pbChaynsWebview = findViewById(R.id.pbChaynsWebview);

                // Captures mShowNoSitesView before setShowNoSitesView is called with false.
                checkTutorial = mShowNoSitesView;
                setShowNoSitesView(false, true);

                boolean stickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION", false);
                if (SlitteApp.isChaynsApp() && !stickyLocation) {
                    String createSiteSiteId = getResources().getString(R.string.create_site_siteid);
                    // Selects tapp -602 only for the configured create-site id, and only while the
                    // more tabs do not hold that tapp. Any other site clears the bottom selection.
                    if (siteId.equalsIgnoreCase(createSiteSiteId) && moreBottomTabs.findTab(-602) == null)
                        customBottomNavigationView.selectTapp(-602);
                    else
                        customBottomNavigationView.clearSelection();
                }

                noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
                login = bundle.getBoolean("INTENT_LOGIN");
                forceSelectLocation = bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION");

                // A fresh map on every call. Authorization is added only when a web token exists,
                // and chayns-login is "1" or "0".
                headers = new HashMap<>();
                String webToken = LoginManager.getInstance().getWebToken();
                if (webToken != null)
                    headers.put("Authorization", "Bearer " + webToken);
                int version = StaticMethods.getVersionCode(SlitteApp.getAppContext());
                headers.put("X-mychanys", "" + version);
                headers.put("chayns-login", String.valueOf(login ? 1 : 0));

                // Re-reads the URL from the bundle, so the field matches the bundle that
                // handleLocationFragment will receive.
                if ((externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN")) != null) {
                    bundle.putBoolean("INTENT_ASYNC_LOAD_URL", true);
                    Log.v(TAG, "Opening location");
                    handleLocationFragment(bundle);

                    // Adds an enabled push entry only for a logged-in user who has not opted out
                    // of push, and only if no entry exists yet for this site. Repeat calls
                    // therefore add no duplicates.
                    if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                        MyChaynsPushContents contents = new MyChaynsPushContents();
                        contents.setEnabled(true);
                        contents.setSiteId(siteId);
                        MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(new MyChaynsPushData(contents), null);
                    }
                }
            });
        }
    }

    public String getCurrentSiteId() {
        return siteId;
    }

    /**
     * When paused, the bundle is parked instead of being lost. Otherwise the UI thread reuses the
     * existing location web view or opens a new location, then makes the bottom bar and QR panel
     * fully opaque again.
     */
    private void handleLocationFragment(Bundle bundle) {
        if (m_activityPaused) {
            Log.v(TAG, "Opted out of handleLocationFragment() because activity is paused");
            createChaynsSiteOnNextResumeBundle = bundle;
            return;
        } else {
            createChaynsSiteOnNextResumeBundle = null;
        }

        runOnUiThread(() -> {
            // Copies the current externalUrl into the bundle that the fragment receives.
            bundle.putString("INTENT_EXTRA_URL_EXTERN", externalUrl);
            boolean stickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION", false);
            // Reuse applies only to an existing, non-sticky site view. Sticky requests and first
            // opens take the branch that opens a new location.
            if (isChaynsSiteViewCreated() && !stickyLocation) {
                int davidTappId = SlitteApp.getAppContext().getResources().getInteger(R.integer.david3_tappid);
                // The web view is reused only when the fragment exists, is not on the david3 tapp
                // and still has a web view. Otherwise a new location is opened.
                if (m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getFragmentTappId() != davidTappId && m_navigationManager.getChaynsLocationFragment().getWebView() != null) {
                    m_navigationManager.getChaynsLocationFragment().getWebView().onResume();
                    setChaynsWebviewSettings();

                    // Animation changes for Sticky Location
                    if(!m_navigationManager.getChaynsLocationFragment().isStickyLocation()) {
                        centerIcon = m_navigationManager.getChaynsLocationFragment().getCenterIcon();
                    }

                    if (differentLocation) {
                        getChaynsViewIcon(siteId);
                        onLocationAnimationInEnd();
                        if (m_navigationManager.getChaynsLocationFragment() != null) {
                            // Blanks the old page first, then loads the new site 200 ms later, so
                            // the previous site's content is not left showing.
                            m_navigationManager.getChaynsLocationFragment().getWebView().loadUrl("about:blank");
                            new Handler().postDelayed(() -> m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle), 200);
                        }
                        if (centerIcon != null)
                            centerIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (centerIcon != null)
                            centerIcon.setVisibility(View.GONE);
                        String selectTappId = bundle.getString("TAPP_ID");
                        // With TAPP_ID set, the site is kept and a script picks the tapp after 2
                        // s. For example, TAPP_ID "123" with additionParam "x" gives
                        // javascript:window.chayns.selectTapp({"id":123}, "x"). A null
                        // additionParam is written as the text "null".
                        if (!TextUtils.isEmpty(selectTappId)) {
                            //fast switch in the same site
                            new Handler().postDelayed(() -> m_navigationManager.getChaynsLocationFragment().getWebView().loadUrl("javascript:window.chayns.selectTapp({\"id\":" + selectTappId + "}, \"" + additionParam + "\")"), 2000);
                        } else {
                            m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle);
                        }
                        onLocationAnimationInEnd();
                    }
                    m_navigationManager.showHideChaynsLocationFragment(firstTappId, true);

                } else {
                    m_navigationManager.openChaynsLocation(bundle);
                    if (m_navigationManager.getChaynsLocationFragment() != null) {
                        m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle);
                    }
                }
            } else {
                // Tells the current NewURLFragment's page that it is being left. Any exception
                // here is swallowed, so it cannot stop the location from opening.
                try {
                    if (m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                        ((NewURLFragment) m_navigationManager.getCurrentFragment()).getWebView().getChaynsCalls().tappVisibilityChanged("onLeave");
                    }
                } catch (Exception e) {
                }
                m_navigationManager.setLastSelectedTappId(firstTappId);

                m_navigationManager.openChaynsLocation(bundle);
                if (m_navigationManager.getChaynsLocationFragment() != null) {
                    m_navigationManager.getChaynsLocationFragment().loadLocationUrl(externalUrl, additionParam, bundle);
                }

                // Animation changes for Sticky Location
                if (m_navigationManager.getChaynsLocationFragment() != null && !m_navigationManager.getChaynsLocationFragment().isStickyLocation()) {
                    centerIcon = m_navigationManager.getChaynsLocationFragment().getCenterIcon();
                }
            }

            // Restores full opacity on both containers after either branch.
            if (rlBottomNavigationViewContainer != null) {
                rlBottomNavigationViewContainer.setAlpha(1.0f);
            }

            if (slidingQRScannerLayout != null) {
                slidingQRScannerLayout.setAlpha(1.0f);
            }

        });

    }

    /**
     * Builds a GET request for the site's design, colour and colour mode, and queues it without
     * blocking. OkHttp calls mDesignRequestCallback on a background thread, and both that field
     * and mOkChaynsSiteDesignClient must be non-null before this call.
     */
    public void sendChaynsSiteDesignRequest(String siteId) {
        String url = "https://service.example/redirect/v0.5/" + siteId + "/locationsettings/raw?fields=design,color,colormode";
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", SlitteApp.getUserAgent())
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Connection", "Keep-Alive")
                .header("Keep-Alive", "timeout=10").build();
        mOkChaynsSiteDesignClient.newCall(request).enqueue(mDesignRequestCallback);
    }

    /**
     * The chooser opens only after photo permission and then storage permission are both granted.
     * A denial at either step ends the flow without opening the chooser.
     */
    public void handleWebViewOnShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Prefer the intercom thread activity as host while it is open
        Activity activityToBeAttached;
        // Permission prompts and the chooser are attached to IntercomThreadActivity whenever its
        // instance exists.
        if (IntercomThreadActivity.getInstance() != null) {
            activityToBeAttached = IntercomThreadActivity.getInstance();
        } else {
            activityToBeAttached = SlitteActivity.this;
        }
        PermissionManager.checkPermission(activityToBeAttached, PermissionManager.PERMISSIONS.PHOTO, isGranted -> {
            if (!isGranted) {
                return;
            }
            PermissionManager.checkPermission(activityToBeAttached, PermissionManager.PERMISSIONS.STORAGE, isGranted1 -> {
                if (!isGranted1) {
                    return;
                }

                startSelectContentActivity(filePathCallback, fileChooserParams);
            });
        });
    }


    public void startSelectContentActivity(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Answers any earlier pending request with null before taking the new one, so only one
        // callback is ever outstanding.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        List<String> types = new ArrayList<>(Arrays.asList(fileChooserParams.getAcceptTypes()));
        // remove(Object) drops only the first empty entry. For example, WebView's [""] becomes an
        // empty list, meaning no accept types.
        types.remove("");
        boolean noAcceptTypes = types.size() == 0;
        boolean acceptsImages = false;
        for (String s : types) {
            if (s.contains("img/")) {
                acceptsImages = true;
            }
            if (s.contains("image/")) {
                acceptsImages = true;
            }
            if (s.contains("*/")) {
                acceptsImages = true;
            }
            if (acceptsImages) break;
        }
        boolean isImageCaptureAllowed = noAcceptTypes || acceptsImages;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        if (!noAcceptTypes)
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));

        // The camera option is offered only when a camera app resolves and images are accepted.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && isImageCaptureAllowed) {
            Uri imageUri = null;
            try {
                // Inserts an empty image row to get an output Uri for the camera. If this fails,
                // the camera option is dropped and only file selection remains.
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

            } catch (Exception ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.e(TAG, ex, "Unable to create Image File");
            }
            // Continue only if the File was successfully created
            if (imageUri != null) {
                mCameraPhotoPath = imageUri.toString();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // File selection is the main intent, and the camera intent, if any, is added as an extra
        // choice.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // Uses request code 16 and starts from the same host activity used for the permission
        // checks, so the result returns there.
        if (IntercomThreadActivity.getInstance() != null) {
            IntercomThreadActivity.getInstance().startActivityForResult(chooserIntent, 16);
        } else {
            startActivityForResult(chooserIntent, 16);
        }
    }

    /**
     * Calls back with true straight away when the permission is already held. Otherwise it stores
     * the callback until onRequestPermissionsResult answers request 1001.
     */
    public void requestStoragePermission(ICallback callback) {
        if (ContextCompat.checkSelfPermission(SlitteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            callback.callback(true);
        } else {
            writeStoragePermissionCallback = callback;
            ActivityCompat.requestPermissions(SlitteActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1001 is handled, and only while a callback is waiting.
        if (requestCode == 1001 && writeStoragePermissionCallback != null) {
            try {
                // Any denied entry reports false. An empty grantResults array skips the loop and
                // reports true.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        writeStoragePermissionCallback.callback(false);
                        return;
                    }
                }
                writeStoragePermissionCallback.callback(true);
            } catch (Exception ex) {
                Log.w(TAG, ex, "exception in onRequestPermissionsResult");

            } finally {
                // Clears the callback in every case, so it fires at most once even if it throws.
                writeStoragePermissionCallback = null;
            }
        }
    }

    private void setBackgroundColor(String colorMode) {
        setBackgroundColor(colorMode, true);
    }

    /**
     * Maps "1" to DARK, "2" to PURE, and any other text, such as "0", to LIGHT. The toolbar is
     * repainted only in the app's main build and only when changeColor is true. A null mode
     * changes nothing.
     */
    private void setBackgroundColor(String colorMode, boolean changeColor) {
        if (colorMode != null) {
            Log.v(TAG, "setBackgroundColor -> " + colorMode);

            switch (colorMode) {
                case "1":
                    chaynsSiteColorMode = ColorManager.MODE.DARK;
                    break;
                case "2":
                    chaynsSiteColorMode = ColorManager.MODE.PURE;
                    break;
                default:
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
                    break;
            }

            if (SlitteApp.isChaynsApp() && changeColor)
                setToolbarBackgroundColor(false, false, SlitteActivity.this);

        } else {
            Log.v(TAG, "setBackgroundColor -> null");
        }
    }

    /**
     * The icon is loaded only when a center icon view exists. The progress bar is hidden either
     * way.
     */
    private void getChaynsViewIcon(String siteId) {
        String url = "https://storage.example/storage/" + siteId + "/Images/icon-57.png";
        if(centerIcon != null) {
            // Both the disk cache and the memory cache are skipped, so the icon is fetched again
            // on every load. The listener returns false from both methods, which leaves Glide's
            // normal handling in place.
            runOnUiThread(() -> Glide.with(SlitteActivity.this)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(centerIcon));
        }
        if (pbChaynsWebview != null) {
            pbChaynsWebview.setVisibility(View.GONE);
        }
    }

    /**
     * A null colour gives white. Otherwise the mode picks an overlay colour and a blend amount
     * (LIGHT: white, 0.07; DARK: BACKGROUND10, 0.1; PURE: white, 0), which calculateColor combines
     * with the parsed colour.
     */
    private int getTappBackground(ColorManager.MODE mode, String colorCode) {
        if (colorCode == null) {
            return Color.WHITE;
        }
        float diffPercent;
        int overlay;
        switch (mode) {
            case LIGHT:
                overlay = ColorManager.COLORS.WHITE.getColor();
                diffPercent = 0.07f;
                break;
            case DARK:
                overlay = ColorManager.COLORS.BACKGROUND10.getColor();
                diffPercent = 0.1f;
                break;
            case PURE:
                overlay = ColorManager.COLORS.WHITE.getColor();
                diffPercent = 0.0f;
                break;
            default:
                overlay = 0;
                diffPercent = 0.0f;
        }
        // An unparsable colour code is logged, and the same overlay is then applied to white
        // instead.
        try {
            return ColorManager.getINSTANCE().calculateColor(diffPercent, Color.parseColor(colorCode), overlay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ColorManager.getINSTANCE().calculateColor(diffPercent, Color.WHITE, overlay);
    }

    /**
     * The handler is created on first use and always posts, so even a call made on the main thread
     * runs after the current message.
     */
    public static void runOnUI(Runnable run) {
        if (UIHandler == null)
            UIHandler = new Handler(Looper.getMainLooper());
        UIHandler.post(run);
    }

    /**
     * Sets setClipChildren on the view, if it is a ViewGroup, and on every ancestor. The walk
     * stops at the first parent that is not a View.
     */
    public void clipOnParents(View view, boolean clip) {
        if(view.getParent() == null)
            return;

        if (view instanceof ViewGroup) {
            ViewGroup myGroup = ((ViewGroup) view);
            myGroup.setClipChildren(clip);
        }

        if(view.getParent() instanceof View)
            clipOnParents((View) view.getParent(), clip);
    }

    /**
     * Returns the static Instance field.
     */
    public static SlitteActivity getInstance()
    {
        return Instance;
    }

}
