/*
 * Start screen that plays a looping background video, slides the logo into place and then reveals
 * the buttons, while a separate TobitLoginActivity is launched in the background one second after
 * creation. Tapping Next either launches that login activity or, once its web page has loaded,
 * asks it to show its login dialog. A static Instance keeps a single live start screen, and a
 * duplicate finishes itself in onCreate. The click path and the web view callbacks share
 * showNoNetworkRunnable, isTobitLoginActivityCreated and the wait cursor, and these decide whether
 * a tap is acted on or ignored. When an OnStartSlitteActivityEvent arrives with force login on and
 * the user logged in, the logo animates back and SlitteActivity opens.
 */
package com.Renrivo.android.slitte;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.Visibility;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.events.OnStartSlitteActivityEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

public class StartLoginActivity extends AppCompatActivity {

    CustomVideoView vvBackground;
    private AnimatorSet m_animatorSet;
    /**
     * Milliseconds (10 000) a pending web view load may take before the wait cursor is hidden and
     * the no-network text is shown.
     */
    private static final int LOGIN_DIALOG_TIMEOUT = 10 * 1000;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so a
     * duplicate that finished early cannot clear the live instance.
     */
    private static StartLoginActivity Instance = null;
    static final String TAG = StartLoginActivity.class.getName();
    /**
     * Becomes true when the logo animation ends and is saved in the state bundle, so a recreated
     * screen plays the animation with zero duration.
     */
    private boolean m_animationCompleted = false;
    /**
     * Set by the first back press and reset 500 ms later; a second press inside that window exits
     * the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private View tvNoNetworkConnection = null;
    private View ivSmallWaitCursor = null;
    private RotateAnimation smallWaitCursorAnimation = null;
    /**
     * Set only by onTobitLoginActivityCreated; until then, taps on Next with an existing login
     * activity do nothing.
     */
    private boolean isTobitLoginActivityCreated = false;
    /**
     * The timeout runnable is posted and removed through this one handler, because removeCallbacks
     * only affects callbacks posted to the same handler.
     */
    private Handler m_Handler = new Handler();
    /**
     * Non-null only while a load timeout is pending; createOrShowLoginDialog treats a non-null
     * value as already waiting and ignores the tap.
     */
    private Runnable showNoNetworkRunnable = null;

    /**
     * Logo slide duration in ms; becomes 0 when the saved state says the animation already
     * finished.
     */
    private int duration = 500;
    /**
     * True once the delayed launch in createLoginActivity has started the login activity; the
     * one-second fallback in onCreate checks it to avoid a second launch.
     */
    private boolean loginActivityCreated;
    private ContentObserver rotationObserver;

    public static StartLoginActivity getInstance() {
        return Instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        setFullscreenFlags();

        SlitteApp.setActivityRotation(this);
        super.onCreate(savedInstanceState);

        // A duplicate returns before registering the rotation observer or the event bus, which is
        // why onDestroy guards on Instance == this and null observers.
        if (Instance != null) {
            finish();
            return;
        }

        Instance = this;

        // Re-applies the rotation setting whenever the observed value changes, looking the
        // activity up through getInstance.
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                SlitteApp.setActivityRotation(StartLoginActivity.getInstance());
            }
        };
        SlitteApp.registerRotationSensor(this, rotationObserver);

        setContentView(R.layout.activity_startlogin);

        m_animatorSet = new AnimatorSet();

        // When restored after the logo animation finished, duration 0 puts the logo straight at
        // its end position and setupAnimations drops the 1500 ms start delay.
        if (savedInstanceState != null && savedInstanceState.getBoolean("anim_completed", false)) {
            duration = 0;
        }

        // onStart calls setupBackgroundVideo again, so on first launch the listeners and video URI
        // are set twice.
        setupBackgroundVideo();

        setupAnimations(duration);

        m_animatorSet.start();
        setupButtons();
        EventBus.getInstance().register(this);

        // One second after creation the login activity is started without its dialog (showDialog
        // false), unless a launch already happened, so its page can load before the user taps
        // Next.
        new Handler().postDelayed(() -> {
            if(!loginActivityCreated) {
                createLoginActivity(false);
            }
        }, 1000);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the full video setup every time the screen becomes visible, resetting the URI
        // and listeners.
        setupBackgroundVideo();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        startBackgroundVideo();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only the registered instance closes the login activity; a duplicate finished in onCreate
        // must not close the one the live screen uses.
        if(Instance == this && TobitLoginActivity.getInstance() != null)
            TobitLoginActivity.getInstance().finish();

        loginActivityCreated = false;

        if (Instance == this)
            Instance = null;

        if (rotationObserver != null)
            getContentResolver().unregisterContentObserver(rotationObserver);

        // A duplicate that returned early from onCreate never registered on the bus, so
        // unregistering may throw; the exception is only printed.
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

        // Second press within 500 ms finishes every activity in the task and then terminates the
        // process.
        if(doubleBackToExitPressedOnce) {
            super.onBackPressed();
            this.finishAffinity();
            System.exit(0);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 500);
        }
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Stored only when true; a missing key reads as false in onCreate, giving the full-length
        // animation.
        if (m_animationCompleted)
            savedInstanceState.putBoolean("anim_completed", true);

        super.onSaveInstanceState(savedInstanceState);
    }

    private void setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        if( getSupportActionBar() != null )
            getSupportActionBar().hide();
    }

    private void setupBackgroundVideo() {
        vvBackground = findViewById(R.id.vvBackground);
        final View firstImage = findViewById(R.id.tempBackground);

        // With a navigation bar in the chayns app, a negative bottom margin of the bar height
        // stretches the placeholder image under the bar; a failure such as non-RelativeLayout
        // params is only logged.
        if (SlitteApp.hasNavigationBar(this) && SlitteApp.isChaynsApp()) {
            try {
                RelativeLayout.LayoutParams imagesImage = (RelativeLayout.LayoutParams) firstImage.getLayoutParams();
                imagesImage.setMargins(imagesImage.leftMargin, imagesImage.topMargin, imagesImage.rightMargin, SlitteApp.getNavigationBarHeight() * -1);
                firstImage.setLayoutParams(imagesImage);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "set margin for first Image failed");
            }
        }

        // From Android O the video requests no audio focus, so audio already playing in other apps
        // is not interrupted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vvBackground.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        // On the first rendered frame the placeholder fades out over 300 ms and is then set GONE,
        // and the video seeks to 0 as the fade starts so the visible playback begins at the start.
        // Returning true marks that info code handled; all others return false.
        vvBackground.setOnInfoListener((mediaPlayer, what, extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // Once the image is GONE, later render starts, such as after the repeated
                    // setup in onStart, skip the fade.
                    if (firstImage != null && firstImage.getVisibility() != View.GONE) {
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(300);
                        animation.setFillAfter(true);
                        firstImage.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                runOnUiThread( () -> vvBackground.seekTo(0));
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                runOnUiThread( () -> firstImage.setVisibility(View.GONE));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        animation.start();
                    }
                    return true;
            }
            return false;
        });

        // Errors are only logged; returning false leaves the VideoView to its default error
        // handling.
        vvBackground.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.e(TAG, "Backgound Video failed", new LogData().add("what", what).add("extra", extra));
            return false;
        });

        // Loops the clip and does not keep the screen awake while it plays.
        vvBackground.setOnPreparedListener(mp -> {
            mp.setScreenOnWhilePlaying(false);
            mp.setLooping(true);
        });

        // Builds an android.resource URI from the package name and the raw resource id.
        String vidAddress = "android.resource://" + getPackageName() + "/" + R.raw.chayns_background_video;
        Uri vidUri = Uri.parse(vidAddress);

        vvBackground.setVideoURI(vidUri);
        startBackgroundVideo();
    }

    /**
     * A no-op until the video view has been looked up; playback is started on the UI thread so
     * public callers may call it from any thread.
     */
    public void startBackgroundVideo() {
        if (vvBackground != null) {
            runOnUiThread(vvBackground::start);
        }
    }

    /**
     * The set holds only the logo animator. On a fresh start the logo waits 1500 ms, slides for
     * 500 ms, and the end listener reveals the buttons 1000 ms later, about 3000 ms in total; on
     * restore both delay and duration are 0, so the buttons appear after about one second.
     */
    private void setupAnimations(long duration) {
        Animator iconAnimation = createIconTopAnimator(duration);
        m_animatorSet.play(iconAnimation);
        m_animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        m_animatorSet.setStartDelay(duration != 0 ? 1500 : 0);

        m_animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                m_animationCompleted = true;
                new Handler().postDelayed(() -> startButtonsAnimation(), 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Two separate 500 ms animators run in parallel: the buttons move by the same translation
     * dimen as the logo and fade to full opacity.
     */
    private void startButtonsAnimation() {
        LinearLayout buttons = findViewById(R.id.llButtons);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(buttons, "translationY", getResources().getDimension(R.dimen.start_logo_y_translation));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator = ObjectAnimator.ofFloat(buttons, "alpha", 1);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * Marks the login activity as ready, which createOrShowLoginDialog requires before showing the
     * dialog, and restarts the background video.
     */
    public void onTobitLoginActivityCreated() {
        isTobitLoginActivityCreated = true;
        startBackgroundVideo();
    }

    private Animator createIconTopAnimator(long duration) {
        LinearLayout logo = findViewById(R.id.llMainContent);

        // Adds the navigation bar height to the top padding; a failure is only logged.
        if (SlitteApp.hasNavigationBar(this) && SlitteApp.isChaynsApp()) {
            try {
                logo.setPadding(logo.getPaddingLeft(), logo.getPaddingTop() + SlitteApp.getNavigationBarHeight(), logo.getPaddingRight(), logo.getPaddingBottom());
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "set padding for chaynsIcon failed");
            }
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(logo, "translationY", getResources().getDimension(R.dimen.start_logo_y_translation));
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Moves the logo to end_logo_y_translation; used by onStartSlitteActivity before opening
     * SlitteActivity.
     */
    private Animator createIconTBottomAnimator(long duration) {
        LinearLayout logo = findViewById(R.id.llMainContent);
        ObjectAnimator animator = ObjectAnimator.ofFloat(logo, "translationY", getResources().getDimension(R.dimen.end_logo_y_translation));
        animator.setDuration(duration);
        return animator;
    }

    private void setupButtons() {

        Button btnNext = findViewById(R.id.btnNext);
        final Button btnWhy = findViewById(R.id.btnWhy);
        final TextView tvWhyText = findViewById(R.id.tvWhyText);

        // mutate() keeps the color filter off the shared rounded_corner state; both buttons then
        // use this same tinted instance.
        Drawable drawable = getDrawable(R.drawable.rounded_corner);
        if( drawable != null) {
            drawable.mutate();
            drawable.setColorFilter( SlitteApp.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP);
        }
        btnNext.setBackground(drawable);
        btnWhy.setBackground(drawable);

        View parent = (View) btnNext.getParent();
        // Posted so the hit rect is read after layout; the Next button's touch area grows by 100
        // px on the top, left and bottom and 200 px on the right.
        parent.post(() -> {
            Rect rect = new Rect();
            btnNext.getHitRect(rect);
            rect.top -= 100;
            rect.left -= 100;
            rect.bottom += 100;
            rect.right +=  200;
            parent.setTouchDelegate(new TouchDelegate(rect, btnNext));
        });

        btnNext.setOnClickListener(v -> createOrShowLoginDialog());
        btnNext.setZ(100);

        // The Why button fades out while Next slides sideways, both over 200 ms; at the end the
        // explanation text appears and the Why button loses its listener and is disabled, so this
        // runs once.
        btnWhy.setOnClickListener((View view) -> {

            AnimatorSet btnAnimation = new AnimatorSet();
            ValueAnimator fadeAway = ValueAnimator.ofFloat(1f,0);
            fadeAway.setDuration(200);

            fadeAway.addUpdateListener(animation -> {
                float alpha = (Float) animation.getAnimatedValue();
                view.setAlpha(alpha);
            });

            ObjectAnimator moveNext = ObjectAnimator.ofFloat(btnNext,"translationX", getResources().getDimension(R.dimen.start_login_next_x_translation));
            moveNext.setDuration(200);

            btnAnimation.play(fadeAway).with(moveNext);
            btnAnimation.start();

            btnAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    tvWhyText.setVisibility(View.VISIBLE);
                    btnWhy.setOnClickListener(null);
                    btnWhy.setEnabled(false);
                }
            });

        });
    }

    /**
     * Checks run in this order: no login activity means launch one with the dialog; no network or
     * a pending timeout means ignore the tap; not yet reported created means ignore; a page still
     * loading means wait with a cursor; a failed load means recreate; otherwise show the dialog.
     */
    private void createOrShowLoginDialog() {
        TobitLoginActivity tobitLoginActivity = TobitLoginActivity.getInstance();
        if( tobitLoginActivity == null ) {
            createLoginActivity(true);
            return;
        }

        // Check network connection
        if( !checkNetworkConnected() || showNoNetworkRunnable != null ) {
            return;
        }

        // Taps before onTobitLoginActivityCreated are dropped rather than queued.
        if( !isTobitLoginActivityCreated )
            return;

        // Check if webview is loading, then wait with callback
        if( tobitLoginActivity.isWebviewLoading() ) {
            // The wait cursor stays until the load callback or the timeout runnable hides it.
            showSmallWaitCursor();
            registerWebviewLoadedCallbacks();
            return;
        }

        // Check if the website could load successfully, otherwise recreate it
        if( tobitLoginActivity.isWebviewUnableToLoad() ) {
            // A failed page is replaced by finishing the login activity and launching a fresh one
            // with its dialog shown.
            createLoginActivity(true);
            return;
        }

        // Show the dialog
        tobitLoginActivity.showLoginActivity();
    }

    /**
     * Offline: shows the no-network text, cancels any pending timeout because the text already
     * reports the failure, and returns false. Online: hides the text if it was ever looked up and
     * returns true.
     */
    private boolean checkNetworkConnected() {
        if( !StaticMethods.hasNetworkConnection(this) ) {
            if( tvNoNetworkConnection == null )
                tvNoNetworkConnection = findViewById(R.id.tvNoNetworkText);

            if( tvNoNetworkConnection.getVisibility() != View.VISIBLE ) {
                tvNoNetworkConnection.setVisibility(View.VISIBLE);
            }
            if( showNoNetworkRunnable != null ) {
                m_Handler.removeCallbacks(showNoNetworkRunnable);
                showNoNetworkRunnable = null;
            }
            return false;
        } else if( tvNoNetworkConnection != null && tvNoNetworkConnection.getVisibility() != View.GONE ) {
            tvNoNetworkConnection.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * The timeout runnable and the load callback race, and whichever runs first cancels the other:
     * the runnable clears the callback, the callback removes the runnable. Both use the login
     * activity captured here.
     */
    private void registerWebviewLoadedCallbacks() {
        if( tvNoNetworkConnection == null )
            tvNoNetworkConnection = findViewById(R.id.tvNoNetworkText);
        TobitLoginActivity tobitLoginActivity = TobitLoginActivity.getInstance();

        // add delayed runnable and show text if page could not load in time
        showNoNetworkRunnable = () -> {
            showNoNetworkRunnable = null;
            tobitLoginActivity.setWebviewLoadedCallback(null);
            hideSmallWaitCursor();
            tvNoNetworkConnection.setVisibility(View.VISIBLE);
        };

        // Set load complete callback first
        tobitLoginActivity.setWebviewLoadedCallback(isPageLoaded -> {
            m_Handler.removeCallbacks(showNoNetworkRunnable);
            showNoNetworkRunnable = null;

            hideSmallWaitCursor();
            if( isPageLoaded ) {
                tvNoNetworkConnection.setVisibility(View.GONE);
                // showNoNetworkRunnable is already cleared, so re-entering passes the
                // pending-timeout check and can go on to show the dialog.
                createOrShowLoginDialog();
            } else {
                tvNoNetworkConnection.setVisibility(View.VISIBLE);
            }
        });

        // add timer to small wait cursor, then show error text
        m_Handler.postDelayed(showNoNetworkRunnable, LOGIN_DIALOG_TIMEOUT);
    }

    /**
     * Finishes any existing login activity, then after 200 ms launches a new one, unless
     * getInstance still returns an instance at that moment, in which case nothing is launched and
     * loginActivityCreated is left unchanged.
     */
    private void createLoginActivity(boolean showDialog) {
        final TobitLoginActivity oldInstance = TobitLoginActivity.getInstance();
        if(oldInstance != null)
            oldInstance.finish();

        new Handler().postDelayed(() -> {
            if(TobitLoginActivity.getInstance() != null)
                return;

            loginActivityCreated = true;
            Intent intent = new Intent(StartLoginActivity.this, TobitLoginActivity.class);
            // Carries showDialog to the login activity under this key.
            intent.putExtra("INTENT_EXTRA_SHOW_DIALOG", showDialog);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }, 200);

    }

    /**
     * Built on first use: a one-second linear rotation about the view's center that repeats
     * indefinitely.
     */
    private void setupSmallWaitCursor() {
        ivSmallWaitCursor = findViewById(R.id.ivSmallWaitCursor);

        smallWaitCursorAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        smallWaitCursorAnimation.setDuration(1000);
        smallWaitCursorAnimation.setRepeatCount(Animation.INFINITE);
        smallWaitCursorAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Fades the cursor in over 300 ms through a delayed transition on its parent while it starts
     * spinning.
     */
    public void showSmallWaitCursor() {
        if( ivSmallWaitCursor == null )
            setupSmallWaitCursor();

        ViewGroup vg = ((ViewGroup)ivSmallWaitCursor.getParent());
        Transition transition = new Fade(Visibility.MODE_IN);
        transition.setDuration(300);
        transition.addTarget(ivSmallWaitCursor);
        TransitionManager.beginDelayedTransition(vg, transition);
        ivSmallWaitCursor.setVisibility(View.VISIBLE);
        ivSmallWaitCursor.startAnimation(smallWaitCursorAnimation);
    }

    public void hideSmallWaitCursor() {
        hideSmallWaitCursor(false);
    }

    /**
     * Does nothing if the cursor was never shown. Without animation the spin stops and the view
     * hides at once; with animation the 300 ms fade runs and the rotation is cleared only after
     * it, so the cursor keeps turning while it fades.
     */
    public void hideSmallWaitCursor(boolean animate) {
        if (ivSmallWaitCursor == null)
            return;

        ViewGroup vg = ((ViewGroup) ivSmallWaitCursor.getParent());
        Transition transition = new Fade(Visibility.MODE_OUT);
        transition.setDuration(300);
        transition.addTarget(ivSmallWaitCursor);

        if (animate) {
            TransitionManager.beginDelayedTransition(vg, transition);
            ivSmallWaitCursor.postDelayed(() -> ivSmallWaitCursor.clearAnimation(), 300);
        } else
            ivSmallWaitCursor.clearAnimation();

        ivSmallWaitCursor.setVisibility(View.GONE);
    }

    /**
     * Opens SlitteActivity on the UI thread with the reload extra set and a fade transition.
     */
    private void startSlitteActivity() {
        runOnUiThread(() -> {
            Intent intent = new Intent(this, SlitteActivity.class);
            intent.putExtra("INTENT_ACTION_RELOAD_TAPP", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }

    /**
     * A chayns app that is not logged in only gets an error log; the method then returns unless
     * force login is on and the user is logged in. The field is replaced by a new set that moves
     * the logo back over 500 ms, and both end and cancel open SlitteActivity, so the screen
     * switches even if the animation is cancelled. The set is started through runOnUiThread, so
     * the event may be posted from any thread.
     */
    @Subscribe
    public void onStartSlitteActivity(OnStartSlitteActivityEvent e) {

        if (SlitteApp.isChaynsApp() && !LoginManager.getInstance().isLoggedIn()) {
            Log.e(TAG, "OnStartSlitteActivityEvent called without login");
        }

        if (!SettingsManager.getINSTANCE().isForceLogin() || !LoginManager.getInstance().isLoggedIn())
            return;

        m_animatorSet = new AnimatorSet();
        m_animatorSet.play(createIconTBottomAnimator(500));

        m_animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startSlitteActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                startSlitteActivity();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        runOnUiThread(() -> m_animatorSet.start());
    }
}
