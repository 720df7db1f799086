package com.Renrivo.android.slitte;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sitedataserver.SiteDataServer;

/**
 * The start command (README): starts the site data stand-in (stubs/sitedataserver) with the setting
 * pointing at it, launches the manifest's launcher activity under Robolectric, follows the
 * activities it hands over to, runs the services they start (as the system would), prints the view
 * tree of the last one's screen and writes a screenshot to target/start-screenshot.png. Kept out of
 * the default test set by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /**
     * Static so one server serves every test of the run.
     */
    private static SiteDataServer server;
    /**
     * Every screen launch(), start() or open() built; finishAll and controllerOf work only on
     * these.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        try {
            Activity activity = launch();
            View root = activity.getWindow().getDecorView();
            print(root, "");
            // The target directory must exist, or the FileOutputStream throws.
            screenshot(root, new File("target/start-screenshot.png"));
        } finally {
            // In finally, so a failing launch still ends its screens.
            finishAll();
        }
    }

    /** The site data stand-in, started once for all tests of this run (so the tapps' addresses stay the same). */
    static synchronized SiteDataServer server() throws Exception {
        // Started lazily, once; nothing shown here stops it.
        if (server == null) {
            server = new SiteDataServer().start();
        }
        return server;
    }

    /**
     * Ends the activities that launch() started, so that none stays registered on the event buses,
     * drops the site's settings that the start loaded (the SettingsManager outlives a test here)
     * and lets the process lifecycle see the app go to the background (it waits 700 ms).
     */
    static void finishAll() {
        for (ActivityController<? extends Activity> controller : started) {
            // A screen a test already destroyed through its controller is skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        SettingsManager.getINSTANCE().setSettings(null);
        // One second of looper time is more than the process lifecycle's 700 ms wait.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The controller of a screen that launch() or open() started, to hand it on as the system does (a new intent, a configuration change). */
    static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Only screens opened through these helpers can be found.
        throw new AssertionError(activity + " was not launched");
    }

    /** Starts an activity of the app as the system does for an intent that the app sends; finishAll() ends it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * What the system gives an installed app and Robolectric doesn't: the manifest's content
     * providers (lifecycle-process's one starts the process lifecycle, which tells SlitteApp when
     * the app is in the foreground) and a signing certificate (MSAL checks its redirect URI
     * against it).
     */
    private static void install(Application app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the signatures field and SigningInfo are filled, since the platform exposes the
        // certificate through either, depending on API level.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(info.signatures);
        // Each provider is created with its manifest info before any activity, as the system does
        // at process start.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Launches the app from the manifest's launcher, as a person's tap on its icon does; gives the screen that stays. */
    static Activity launch() throws Exception {
        return launch((Uri) null);
    }

    /** Launches the app as launch() does, or, given a link, as a tap on the link does. */
    static Activity launch(Uri link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("The manifest has no launcher activity yet: the app can't start", intent);
        if (link != null) {
            // The launcher's component is kept, so the link reaches the launcher activity.
            intent.setAction(Intent.ACTION_VIEW).setData(link);
        }
        return launch(intent);
    }

    /** Launches the app with this intent to one of its activities (the launcher's, or a link to it). */
    static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        // a fresh process holds no tapps: the singleton TabManager outlives a test here, so it is emptied
        TabManager.getINSTANCE().setTabGroups(null, 0);
        TabManager.getINSTANCE().setCurrentTappId(0);
        // The addresses are stored before the first activity starts, so it reads the server's
        // address rather than a default.
        Preferences.setPreference(app, "PREF_SITE_DATA_URL", server().address());
        Preferences.setPreference(app, "PREF_DEVICE_TOKEN_URL", server().address() + "/device");
        server().services().settings().forEach((key, url) -> Preferences.setPreference(app, key, url));
        Activity activity = null;
        // Follows at most 4 hand-overs; the last screen started is returned, and with no hand-over
        // that is the first one. getNextStartedActivity consumes each intent.
        for (int hop = 0; intent != null && hop < 4; hop++) {
            activity = start(intent);
            runStartedServices(app);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** Opens the screen that the intent names, as the system does; finishAll() ends it. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name its component; an intent without one fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("starting " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Runs the data service's start requests, as the system would, and lets the main looper
     * deliver what its background work posts, until every request has completed.
     */
    static void runStartedServices(Application app) throws Exception {
        Completions completions = new Completions();
        EventBus.getInstance().register(completions);
        try {
            int requested = 0;
            SlitteDataService service = null;
            // Drains every pending start request; requests for other services are taken off the
            // queue and not run.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && SlitteDataService.class.getName().equals(started.getComponent().getClassName())) {
                    // one running service takes every start request, as on a device
                    if (service == null) {
                        service = Robolectric.buildService(SlitteDataService.class, started).create().get();
                    }
                    // Start ids count up from 1, one per request, as the system numbers them.
                    service.onStartCommand(started, 0, ++requested);
                }
            }
            // Running out of the 10 s doesn't fail here; the callers' asserts do.
            long end = System.currentTimeMillis() + 10000;
            // One completion event is expected per start request.
            while (completions.count.get() < requested && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            settle();
        } finally {
            // Unregistered in finally, so the counter can't go on receiving later events.
            EventBus.getInstance().unregister(completions);
        }
    }

    /**
     * Lets the screen's own background tasks finish and its delayed steps run: two seconds of the
     * main looper's time, in small steps.
     */
    static void settle() throws InterruptedException {
        // 40 steps of 50 ms give 2 s of looper time; each 20 ms sleep gives background threads
        // real time to run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets background work and the main looper's time run, in small steps, until the condition holds (up to 20 s). */
    static void await(Condition condition) throws Exception {
        // 400 steps of 50 ms give 20 s of looper time, with at least 8 s of real sleep.
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("not reached in time", condition.holds());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Opens the site view of the app's site, as a link to it does; gives its page. */
    static WebView openSiteView(SlitteActivity activity) throws Exception {
        Bundle site = new Bundle();
        site.putString("INTENT_EXTRA_URL_EXTERN", server().address() + "/12345-67890/tapp/100");
        site.putString("INTENT_SITEID", "12345-67890");
        site.putString("INTENT_COLOR_MODE", "0");
        site.putString("INTENT_MAIN_COLOR", "#336699");
        activity.createChaynsSiteView(site);
        settle();
        return activity.getNavigationManager().getChaynsLocationFragment().getWebView();
    }

    /** The next request the app made to start this service (waits up to 5 s). */
    static Intent startedService(Class<?> service) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 250 tries of 20 ms give about 5 s; requests for other services seen meanwhile are
        // consumed and lost.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Runs the service's next start request, as the system would; further requests go to the controller's service. */
    static <T extends Service> ServiceController<T> runStartedService(Class<T> service) throws InterruptedException {
        // Start id 1; later requests go to this controller with rising ids.
        ServiceController<T> controller = Robolectric.buildService(service, startedService(service)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The views of this type in the tree below the view. */
    static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view of the type is collected without searching its children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The page of this tapp on the main screen. */
    static ChaynsWebView tappPage(SlitteActivity activity, int tappId) {
        return ((NewURLFragment) activity.getNavigationManager().getFragmentById(tappId)).getWebView();
    }

    /** The page's JS object, through which it makes its calls. */
    static BaseCallsInterface bridge(WebView page) {
        return (BaseCallsInterface) shadowOf(page).getJavascriptInterface(ChaynsLocationCallsInterface.JS_INTERFACE_NAME);
    }

    /** A user's access token as the login server gives it: a JWT with these claims. */
    static String jwt(String claims) {
        // Base64url without padding or line breaks, the encoding a JWT's parts use.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** The user Ada Lovelace (person 123-456) logs in with her token, as the login page hands it to the app; gives the token. */
    static String logIn() throws Exception {
        String token = jwt("{\"FirstName\":\"Ada\",\"LastName\":\"Lovelace\",\"PersonID\":\"123-456\",\"exp\":2000000000}");
        LoginManager.getInstance().openTobitSession(token);
        // The session opens in the background, hence the wait.
        await(() -> LoginManager.getInstance().isLoggedIn());
        return token;
    }

    static class Completions {
        /**
         * Atomic, since the event can be posted from a background thread.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onComplete(OnUpdateCompleteEvent event) {
            count.incrementAndGet();
        }
    }

    static void screenshot(View root, File file) throws Exception {
        // The root must be laid out: createBitmap throws for a width or height of 0. Drawing real
        // pixels needs the native graphics mode set above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
