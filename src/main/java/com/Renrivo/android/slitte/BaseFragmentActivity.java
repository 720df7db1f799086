/*
 * Base activity that themes its window, restarts background location tracking and turns picker or
 * camera results into uploads. onCreate applies the toolbar and status bar colours from
 * ColorManager and the optional bottom-entry animation. onResume restarts LocationTrackingService
 * from the stored JSON settings, and onStop checks on a background task whether the app has left
 * the foreground, which controls whether the next onResume records a new tab selection time.
 * onActivityResult resolves each returned image or file to a local path off the main thread and
 * hands it to SlitteDataConnector, using the registered IActivityResult for the upload server and
 * image options. finish returns any stored call result as JSON.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.FileManager.eImageTypes;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Not abstract, so it can be started on its own; subclasses plug in through
 * setActivityResultInterface and the protected wait cursor views.
 */
public class BaseFragmentActivity
        extends AppCompatActivity {
    
    /**
     * Intent extra and bundle keys shared with other screens; each string equals its constant
     * name. Within this class only INTENT_EXTRA_ANIMATION_BOTTOM (checked in onCreate) and
     * BUNDLE_RESULT_OBJECT (written in finish) are read or written.
     */
    public static final String INTENT_MAIN_COLOR = "INTENT_MAIN_COLOR";
    public static final String INTENT_COLOR_MODE = "INTENT_COLOR_MODE";
    public static final String TAPP_ID = "TAPP_ID";
    public static final String TAPP_ID_URL = "TAPP_ID_URL";
    public static final String TAPP_ADDITIONAL_PARAM = "TAPP_ADDITIONAL_PARAM";
    public static final String INTENT_EXTRA_PUSH_ACTION = "INTENT_EXTRA_PUSH_ACTION";
    public static final String INTENT_FRAGMENT_TAPPID = "INTENT_FRAGMENT_TAPPID";
    public static final String INTENT_LOGIN = "INTENT_LOGIN";
    public static final String INTENT_NOPUSHNOTIFICATION = "INTENT_NOPUSHNOTIFICATION";
    public static final String INTENT_SITEID = "INTENT_SITEID";
    public static final String INTENT_ASYNC_LOAD_URL = "INTENT_ASYNC_LOAD_URL";
    public static final String INTENT_EXCLUSIVE = "INTENT_EXCLUSIVE";
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public static final String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
    public static final String INTENT_EXTRA_ANIMATION_BOTTOM = "INTENT_EXTRA_ANIMATION_BOTTOM";
    public static final String BUNDLE_RESULT_OBJECT = "BUNDLE_RESULT_OBJECT";
    public static String INTENT_ACTION_RECREATE_ACTIVITY = "INTENT_ACTION_RECREATE_ACTIVITY";
    /**
     * onActivityResult checks for this code, so a result carrying it never reaches the file or
     * image branches.
     */
    public static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3453;
    private static final String TAG = BaseFragmentActivity.class.getName();
    protected ProgressBar m_pbSlitteActivity;
    /**
     * The wait cursor methods act only while this is non-null. It is not assigned in this class,
     * so a subclass or its layout code has to set it first.
     */
    protected RelativeLayout rlWaitCursor;
    /**
     * Starts true, so the first onResume after creation records a tab selection time. It is
     * consumed by onResume and set back to true by the onStop task once the process is no longer
     * in the foreground.
     */
    private boolean resumeFromBackground = true;
    /**
     * Set only when the launching intent has the bottom animation extra; onPause then requests the
     * matching closing transition.
     */
    private boolean finishAnimation;
    /**
     * Registered by subclasses and may stay null; every use checks it and then passes a null
     * server or null options on.
     */
    private IActivityResult m_activityResult;
    /**
     * Created in onCreate, before any activity result can arrive, because onActivityResult
     * forwards every result to it.
     */
    private CallbackManager m_callbackManager;
    /**
     * Written through setChaynsCallResultData and only read by finish, which serializes it into
     * the result intent.
     */
    private CloseInternalURLCall.CloseInternalURLCallData m_chaynsCallResultData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The action bar is null when the theme provides none; the styling is then skipped and the
        // rest of onCreate still runs.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                    ColorManager.getINSTANCE().getToolbar()));
        }
        m_callbackManager = CallbackManager.Factory.create();

        // The icon and toolbar colour go into the task description, which affects how the task
        // appears in the recents screen.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_286x286);
        
        setTaskDescription(new ActivityManager.TaskDescription(
                getString(R.string.location_name), icon,
                ColorManager.getINSTANCE().getToolbar()));

        SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().getStatusBar());

        // check for anim_extra
        if (getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_ANIMATION_BOTTOM)) {
            // Only the presence of the extra is checked, not its value, so any value turns on the
            // open and close animations.
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
            finishAnimation = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the opening transition from onCreate. It is requested on every pause while the
        // flag is set, not only when finishing.
        if (finishAnimation) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared at once, so later resumes stay silent until onStop decides the app
        // went to the background.
        if (resumeFromBackground) {
            resumeFromBackground = false;
            TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
        }

        // resume location tracking
        if (Preferences.exists(getApplicationContext(),
                "PREF_LOCATION_TRACKING_SETTINGS")) {
            ChaynsGeoLocationFactory.LocationTrackingSettings locationTrackingSettings =
                    new Gson().fromJson(Preferences.getPreference(getApplicationContext(),
                            "PREF_LOCATION_TRACKING_SETTINGS", ""),
                            ChaynsGeoLocationFactory.LocationTrackingSettings.class);

            // The service is started only when it is not already running, so an active tracking
            // session keeps its current settings.
            if (locationTrackingSettings != null && !LocationTrackingService.isRunning()) {
                // Each settings field is copied to the extra key that LocationTrackingService
                // receives: interval, distance, provider type and post URL.
                Bundle params = new Bundle();
                params.putInt("EXTRA_INTERVAL",
                        locationTrackingSettings.getInterval());
                params.putFloat("EXTRA_DISTANCE",
                        locationTrackingSettings.getDistance());
                params.putInt("EXTRA_PROVIDER",
                        locationTrackingSettings.getTrackingType());
                params.putString("EXTRA_POST_URL",
                        locationTrackingSettings.getPostUrl());

                final Intent locationTrackingIntent = new Intent(SlitteApp.getAppContext(),
                        LocationTrackingService.class);
                locationTrackingIntent.putExtras(params);
                // Any exception from starting the service is printed and the resume continues.
                try {
                    SlitteApp.getAppContext().startService(locationTrackingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    protected void onStop() {

        // Process state is queried on a background task that is queued before super.onStop; it may
        // run after this method has returned.
        TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                Log.v(TAG, "onStop");
                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                TabManager.getINSTANCE().getCurrentTappSelected();
                ActivityManager manager =
                        (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                List<RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
                // A null process list is treated as "app in background": the flag is set and the
                // current tapp id is logged.
                if (procInfos == null) {
                    try {
                        resumeFromBackground = true;
                        if (currentTappId != 0) {
                            Log.v(TAG, "onStop",
                                    new LogData().add("currentTappId", currentTappId));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The app's process is matched by comparing the process name with the package
                    // name.
                    String pn = getPackageName();
                    // app is still in the foreground: nothing to remember
                    for (RunningAppProcessInfo procInfo : procInfos) {
                        // Any matching process at foreground importance, for example because
                        // another activity of the app took over, leaves resumeFromBackground
                        // unchanged.
                        if (procInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                procInfo.processName.equals(pn)) {
                            return null;
                        }
                    }
                    // Reached only when no matching foreground process was found, so the next
                    // onResume records a new selection time.
                    resumeFromBackground = true;
                    if (currentTappId != 0) {
                        Log.v(TAG, "onStop",
                                new LogData().add("currentTappId", currentTappId));
                    }
                }
                return null;
            }
        });

        super.onStop();
    }
    
    /**
     * The provider is read when a result's background runnable runs, not when the picker was
     * opened, so the latest registration wins.
     */
    protected void setActivityResultInterface(IActivityResult activityResult) {
        m_activityResult = activityResult;
    }
    
    /**
     * Returns the same manager that onActivityResult feeds, so callbacks registered on it see
     * every activity result.
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }
    
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the callback manager first, whatever its request code. Only then is
        // it dispatched by the request codes from ChaynsDataFactory and ChaynsNetworkFactory.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChaynsDataFactory.REQUEST_CODE_UPLOAD_PICTURE) {
            if (resultCode == RESULT_OK) {
                // Content resolver queries and stream copies run on a TaskExecutor thread rather
                // than the UI thread.
                TaskExecutor.executeAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        String imagePath = null;
                        try {
                            // Without a data URI the camera is assumed to have written to the
                            // cache.jpg image path. That path is used without checking whether the
                            // file exists.
                            if (data == null || data.getData() == null) {
                                imagePath = FileManager
                                        .getImagePath(SlitteApp.getAppContext(),
                                                eImageTypes.CameraPicture, "cache.jpg");
                            } else {
                                Uri imageUri = data.getData();
                                String[] projection = { MediaStore.Images.Media.DATA,
                                                MediaStore.Images.Media.DISPLAY_NAME };
                                // The query uses the URI as returned, before the provider rewrite
                                // below; only the later prefix checks and getBitmap see the
                                // rewritten URI.
                                Cursor cursor = getContentResolver()
                                        .query(imageUri, projection, null, null, null);
                                // map the legacy gallery provider to the Google gallery provider
                                if (imageUri.toString()
                                        .startsWith("content://com.android.gallery3d.provider") ||
                                        imageUri.toString()
                                                .startsWith("content://com.google.android." +
                                                        "gallery3d")) {
                                    imageUri = Uri.parse(imageUri.toString().replace(
                                            "com.android.gallery3d",
                                            "com.google.android.gallery3d"));
                                }
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor
                                            .getColumnIndex(MediaStore.Images.Media.DATA);
                                    // For these provider prefixes the DATA column is not used. The
                                    // content is copied into cache.png through getBitmap, but only
                                    // when the cursor has a DISPLAY_NAME column; otherwise
                                    // imagePath stays null.
                                    if (imageUri.toString().startsWith(
                                            "content://com.google.android" +
                                                    ".gallery3d") ||
                                            imageUri.toString().startsWith(
                                                    "content://com.google.android" +
                                                            ".apps.photos.content")) {
                                        int columnIndexDisplay = cursor.getColumnIndex(
                                                MediaStore.Images.Media.DISPLAY_NAME);
                                        if (columnIndexDisplay != -1) {
                                            imagePath = getBitmap(FileManager.getImagePath(
                                                    SlitteApp.getAppContext(),
                                                    eImageTypes.CameraPicture, "cache.png"),
                                                    imageUri);
                                        }
                                    } else {
                                        // For other providers the DATA column is taken as the file
                                        // path.
                                        imagePath = cursor.getString(columnIndex);
                                        
                                        cursor.close();
                                    }
                                } else if (imageUri != null && imageUri.toString().length() > 0) {
                                    String ext = "png";
                                    imagePath = getBitmap(
                                            FileManager.getImagePath(SlitteApp.getAppContext(),
                                            eImageTypes.CameraPicture, "cache." + ext), imageUri);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure leaves imagePath null, and that null path is still
                            // passed to sendTakenPicture below.
                            e.printStackTrace();
                            imagePath = null;
                        }
                        UploadImageCall.Options options = m_activityResult != null ?
                                m_activityResult.getImageOptions() : null;
    
                        new SlitteDataConnector().sendTakenPicture(imagePath, options);
                    }
                });
            } else {
                // Cancelling or failing the picker posts an OnChoosePictureEvent with null instead
                // of starting an upload.
                EventBus.getInstance().post(new OnChoosePictureEvent(null));
            }
        } else if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES){
        } else if (requestCode == ChaynsNetworkFactory.REQUEST_CODE_CHOOSE_FILE) {
            if (resultCode == RESULT_OK) {
                TaskExecutor.executeAsynchronous(() -> {
                    Uri selectedUri = data.getData();
                    try {
                        // FileManager.getPath maps the chosen URI to a path; any exception while
                        // resolving or sending posts OnFileUploadResultEvent.
                        String path = FileManager.getPath(SlitteApp.getAppContext(), selectedUri);
                        new SlitteDataConnector().sendFile(path,
                                m_activityResult != null ?
                                m_activityResult.getFileUploadServer() : null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventBus.getInstance().post(new OnFileUploadResultEvent());
                    }
                });
            } else {
                // A non-OK result reports the upload as finished through an empty
                // OnFileUploadResultEvent.
                EventBus.getInstance().post(new OnFileUploadResultEvent());
            }
        } else if (requestCode == ChaynsNetworkFactory.REQUEST_CODE_CHOOSE_IMAGE) {
            if (resultCode == RESULT_OK) {
                TaskExecutor.executeAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = null;
                        Uri selectedImage = null;
                        try {
                            // Mirrors the REQUEST_CODE_UPLOAD_PICTURE branch, but the resolved file
                            // is sent with sendFile to the file upload server rather than as a
                            // taken picture.
                            if (data != null && data.getData() != null) {
                                selectedImage = data.getData();
                                Uri imageUri = selectedImage;
                                String[] projection =
                                        {
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.DISPLAY_NAME
                                };
                                Cursor cursor = getContentResolver()
                                        .query(imageUri, projection, null, null, null);
                                // map the legacy gallery provider to the Google gallery provider
                                if (imageUri.toString().startsWith(
                                        "content://com.android.gallery3d.provider") ||
                                        imageUri.toString().startsWith(
                                                "content://com.google.android.gallery3d")) {
                                    imageUri = Uri.parse(imageUri.toString().replace(
                                            "com.android.gallery3d",
                                            "com.google.android.gallery3d"));
                                }
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor
                                            .getColumnIndex(
                                                    MediaStore.Images.Media.DATA);
                                    if (imageUri.toString().startsWith(
                                            "content://com.google.android.gallery3d") ||
                                            imageUri.toString().startsWith(
                                                    "content://com.google.android.apps.photos" +
                                                            ".content")) {
                                        int columnIndexDisplay = cursor
                                                .getColumnIndex(
                                                MediaStore.Images.Media.DISPLAY_NAME);
                                        if (columnIndexDisplay != -1) {
                                            filePath = getBitmap(
                                                    FileManager.getImagePath(SlitteApp
                                                            .getAppContext(),
                                                            eImageTypes.CameraPicture,
                                                            "cache.png"), imageUri);
                                        }
                                    } else {
                                        // The DATA path is uploaded only after the storage
                                        // permission check. The callback may run later, so the
                                        // original URI is captured as an effectively final local
                                        // for the fallback.
                                        String tmpImagePath = cursor.getString(columnIndex);
                                        cursor.close();
                                        final Uri originalUri = selectedImage;

                                        PermissionManager.checkPermission(BaseFragmentActivity.this,
                                                PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                                                    @Override
                                                    public void callback(Boolean result) {
                                                        if (result) {
                                                            // If the DATA column was empty, the path is resolved
                                                            // from the original, unrewritten URI instead.
                                                            if (!TextUtils.isEmpty(tmpImagePath)) {
                                                                new SlitteDataConnector().sendFile(
                                                                        tmpImagePath,
                                                                        m_activityResult != null
                                                                                ? m_activityResult
                                                                                .getFileUploadServer()
                                                                                : null);
                                                            } else {
                                                                if (originalUri != null) {
                                                                    String path = FileManager.getPath(SlitteApp.getAppContext(), originalUri);
                                                                    new SlitteDataConnector().sendFile(path,
                                                                            m_activityResult != null
                                                                                    ? m_activityResult
                                                                                    .getFileUploadServer()
                                                                                    : null);

                                                                } else {
                                                                    EventBus.getInstance().post(new OnFileUploadResultEvent());
                                                                }
                                                            }
                                                        } else {
                                                            // A denied storage permission ends with the same
                                                            // failure event as a cancelled picker.
                                                            EventBus.getInstance().post(new OnFileUploadResultEvent());
                                                        }
                                                    }
                                                });
                                        // Returns so that the shared send step below does not
                                        // upload a second time; the permission callback now owns
                                        // the upload.
                                        return;
                                    }
                                } else if (imageUri != null &&
                                        imageUri.toString().length() > 0) {
                                    String ext = "png";
                                    filePath = getBitmap(
                                            FileManager.getImagePath(SlitteApp.getAppContext(),
                                                    eImageTypes.CameraPicture, "cache." +
                                                    ext), imageUri);
                                }
                            } else {
                                // Without a data URI this falls back to the camera cache.jpg path,
                                // as in the picture branch.
                                filePath = FileManager
                                        .getImagePath(SlitteApp.getAppContext(),
                                                eImageTypes.CameraPicture, "cache.jpg");
                            }
                            // filePath is empty when the copy failed or the DISPLAY_NAME column
                            // was missing. Then the selected URI is resolved through
                            // FileManager.getPath, and a failure event is posted only when nothing
                            // was selected at all.
                            if (!TextUtils.isEmpty(filePath)) {
                                new SlitteDataConnector().sendFile(filePath,
                                        m_activityResult != null ?
                                        m_activityResult.getFileUploadServer() : null);
                            } else {
                                if (selectedImage != null) {
                                    String path = FileManager.getPath(
                                            SlitteApp.getAppContext(), selectedImage);
                                    new SlitteDataConnector().sendFile(path,
                                            m_activityResult != null ?
                                            m_activityResult.getFileUploadServer() : null);
                                } else {
                                    EventBus.getInstance().post(new OnFileUploadResultEvent());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception anywhere in the resolution posts the failure event, so
                            // listeners are not left waiting.
                            EventBus.getInstance().post(new OnFileUploadResultEvent());
                        }
                    }
                });
            } else {
                EventBus.getInstance().post(new OnFileUploadResultEvent());
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs after every permission result, whatever was requested.
        // shouldShowRequestPermissionRationale for fine location is false when the user has
        // blocked further prompts and also when no rationale is due, so the stored flag is true in
        // both cases.
        PermissionManager.setGeoNeverShowAgain(
                !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION));

        // Forwarded after the flag is updated, so PermissionManager's handling already sees the
        // new value.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, even on back navigation. Extras are empty unless call
        // result data was stored, in which case it is added as Gson JSON under
        // BUNDLE_RESULT_OBJECT.
        Bundle bundle = new Bundle();
        if (m_chaynsCallResultData != null) {
            Gson gson = new Gson();
            bundle.putString(BUNDLE_RESULT_OBJECT, gson.toJson(m_chaynsCallResultData));
        }

        Intent result = new Intent();
        result.putExtras(bundle);
        // The result has to be set before super.finish so it is delivered to the calling activity.
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }

    /**
     * Copies the raw bytes behind imageUri into the given file without decoding them. Returns the
     * file's absolute path, or null when any step throws.
     */
    private String getBitmap(String file, Uri imageUri) {
        FileOutputStream fos = null;
        File f = new File(file);
        InputStream is = null;
        try {
            // URIs of the two gallery and photos provider prefixes are read through the content
            // resolver. Anything else goes through java.net.URL, which has no handler for other
            // content URIs, so those end in an exception and a null result.
            if (imageUri.toString().startsWith("content://com.google.android.gallery3d") ||
                    imageUri.toString().startsWith("content://com.google.android.apps.photos" +
                            ".content")) {
                is = getContentResolver().openInputStream(imageUri);
            } else {
                URL url = new URL(imageUri.toString());
                is = url.openStream();
            }
            // FileOutputStream truncates an existing file, so each upload overwrites the same
            // cache file.
            fos = new FileOutputStream(f);
            
            int read = 0;
            // Each read fills at most 1024 bytes; a 2500-byte image, for example, can arrive as
            // 1024, 1024 and 452 bytes before read returns -1.
            byte[] bytes = new byte[1024];
            
            while ((read = is.read(bytes)) != -1) {
                fos.write(bytes, 0, read);
            }
            // The return inside the try still runs the finally block, so both streams are closed
            // on success as well as on failure.
            file = f.getAbsolutePath();
            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * With a null delay and null text, the second stage starts after 5000 ms and shows the default
     * wait_cursor_text string.
     */
    public void showWaitCursor() {
        showWaitCursor(null, null);
    }

    /**
     * Works in two stages. First the overlay fades in with a faint background; after the delay, if
     * it is still visible, it becomes a wider, nearly opaque card with the text shown.
     */
    public void showWaitCursor(final Long delay, final String text) {
        if (rlWaitCursor != null) {
            // Posting to the view's queue runs the UI changes on the main thread, so callers may
            // invoke this from any thread.
            rlWaitCursor.post(new Runnable() {
                @Override
                public void run() {
                    final Animation animation =
                            AnimationUtils.loadAnimation(SlitteApp.getAppContext(),
                                    android.R.anim.fade_in);
                    final Drawable shape = getResources()
                            .getDrawable(R.drawable.waitcursor_card_view);
                    // setAlpha takes 0 to 255, so 77 gives a faint first-stage background; 230 in
                    // the second stage is nearly opaque.
                    shape.setAlpha(77);
                    rlWaitCursor.setBackground(shape);
                    rlWaitCursor.setVisibility(View.VISIBLE);
                    rlWaitCursor.setAnimation(animation);
                    
                    // The no-argument Handler binds to the current thread's looper, which is the
                    // main thread here because this code runs from the view's post.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            // The visibility check means a hideWaitCursor that runs before the
                            // delay ends keeps the text card from appearing.
                            if (rlWaitCursor.getVisibility() == View.VISIBLE) {
                                TextView tvWaitCursor =
                                        (TextView) BaseFragmentActivity.this
                                                .findViewById(R.id.tvWaitCursor);
                                final Drawable shape = getResources()
                                        .getDrawable(R.drawable.waitcursor_card_view);
                                shape.setAlpha(230);
                                rlWaitCursor.setBackground(shape);
                                // Converts 255 dp to pixels with the system density; at a density
                                // of 3.0 the card becomes 765 px wide.
                                rlWaitCursor.getLayoutParams().width =
                                        (int) (255 * Resources.getSystem()
                                                .getDisplayMetrics().density);
                                if (text != null) {
                                    tvWaitCursor.setText(text);
                                } else {
                                    tvWaitCursor.setText(R.string.wait_cursor_text);
                                }
                                tvWaitCursor.setVisibility(View.VISIBLE);
                            }
                        }
                    }, delay != null ? delay : 5000);
                }
            });
            
        }
    }
    
    /**
     * Posted like showWaitCursor. When the overlay is visible, a fade-out animation is attached
     * whose end handler restores the first-stage look, so the next show starts from a faint,
     * narrow view with no text.
     */
    public void hideWaitCursor() {
        if (rlWaitCursor != null) {
            rlWaitCursor.post(new Runnable() {
                @Override
                public void run() {
                    if (rlWaitCursor.getVisibility() == View.VISIBLE) {
                        final Animation animation =
                                AnimationUtils.loadAnimation(SlitteApp.getAppContext(),
                                        android.R.anim.fade_out);
                        rlWaitCursor.setAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                final Drawable shape = getResources()
                                        .getDrawable(R.drawable.waitcursor_card_view);
                                shape.setAlpha(77);
                                rlWaitCursor.setBackground(shape);
                                // Resets to the 70 dp first-stage width; at a density of 2.0 that
                                // is 140 px.
                                rlWaitCursor.getLayoutParams().width =
                                        (int) (70 * Resources.getSystem()
                                                .getDisplayMetrics().density);
                                TextView tvWaitCursor =
                                        (TextView) BaseFragmentActivity.this
                                                .findViewById(R.id.tvWaitCursor);
                                tvWaitCursor.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Set in the same pass, whether or not the overlay was visible before.
                    rlWaitCursor.setVisibility(View.GONE);
                }
            });
        }
        
    }

    /**
     * Stored until finish serializes it. A later call replaces it, and null leaves the result
     * extras empty.
     */
    public void setChaynsCallResultData(
            CloseInternalURLCall.CloseInternalURLCallData m_chaynsCallResultData) {
        this.m_chaynsCallResultData = m_chaynsCallResultData;
    }

    /**
     * Looked up on each call; the result is null when the current layout has no view with this id.
     */
    public FrameLayout getHTML5VideoContainer() {
        return (FrameLayout) findViewById(R.id.customViewContainer);
    }

    public IActivityResult getActivityResult() {
        return m_activityResult;
    }
    
    /**
     * Implemented by whoever registers through setActivityResultInterface. onActivityResult asks
     * it for the upload server passed to sendFile and the options passed to sendTakenPicture.
     */
    public interface IActivityResult {
        View getSnackbarContainer();
        String getFileUploadServer();
        UploadImageCall.Options getImageOptions();
    }
}
