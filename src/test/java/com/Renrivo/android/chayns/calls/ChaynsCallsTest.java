package com.Renrivo.android.chayns.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Renrivo.android.chayns.calls.factories.BleDevicesFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChaynsCallsTest {

    /** The page's side: what the app loads into the web view. */
    private static class Page extends BaseCallsInterface {
        final List<String> loaded = new ArrayList<>();

        Page(Object... factories) {
            super(new ChaynsCalls(new ArrayList<>(Arrays.asList(factories))));
        }

        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
        }

        void call(String json) {
            jsonCall(json);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A factory that only writes down what it is asked (none of the calls here reads a result). */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> log) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            log.add(method.getName() + (args != null ? Arrays.asList(args) : Collections.emptyList()));
            return null;
        });
    }

    @Test
    public void pageCallReachesItsFactoryAndTheAnswerComesBackAsJavascript() {
        // the site's web view: keeps what is exposed to the page and what is loaded into it
        Map<String, Object> exposed = new HashMap<>();
        List<String> loaded = new ArrayList<>();
        IChaynsWebView webView = (IChaynsWebView) Proxy.newProxyInstance(IChaynsWebView.class.getClassLoader(), new Class<?>[]{IChaynsWebView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addJavascriptInterface")) {
                        exposed.put((String) args[1], args[0]);
                    } else if (method.getName().equals("loadUrl")) {
                        loaded.add((String) args[0]);
                    }
                    return null;
                });
        new ChaynsLocationCallsInterface(new ChaynsCalls(new ArrayList<>(Collections.singletonList(new ChaynsBleDevicesFactory(webView)))), webView);

        ((BaseCallsInterface) exposed.get(ChaynsLocationCallsInterface.JS_INTERFACE_NAME))
                .jsonCall("{\"action\":\"ZimoScooterRequestPermissionCall\",\"value\":{\"callback\":\"onPermission\",\"param\":{\"id\":7}}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("javascript:onPermission({\"param\":{\"id\":7},\"retVal\":{\"granted\":false}});"), loaded);
    }

    @Test
    public void aPercentSignInTheAnswerReachesThePageAsSent() {
        Page page = new Page(new ChaynsBleDevicesFactory(null));

        page.call("{\"action\":\"ZimoScooterRequestPermissionCall\",\"value\":{\"callback\":\"cb\",\"param\":\"a%20b\"}}");

        // the web view percent-decodes a javascript: URL, so "%2520" reaches the page as "%20"
        assertEquals(Collections.singletonList("javascript:cb({\"param\":\"a%2520b\",\"retVal\":{\"granted\":false}});"), page.loaded);
    }

    @Test
    public void callFieldsComeFromTheJsonAndGoToTheFactoryThatServesThem() {
        List<String> ui = new ArrayList<>();
        List<String> uiAction = new ArrayList<>();
        Page page = new Page(recorder(UIFactory.class, ui), recorder(UiActionFactory.class, uiAction));

        page.call("{\"action\":\"SelectTappCall\",\"value\":{\"internalName\":\"news\",\"params\":[\"a=1\",\"b=2\"]}}");

        assertEquals(Collections.singletonList("selectTappByName[news, a=1&b=2]"), uiAction);
        assertTrue(ui.isEmpty());
        assertTrue(page.loaded.isEmpty());
    }

    @Test
    public void callsThatCannotRunAreAnsweredWithTheirError() {
        List<String> ble = new ArrayList<>();
        Page page = new Page(recorder(BleDevicesFactory.class, ble));

        // bleAuthPassword, required inside the required actions, is missing
        page.call("{\"action\":\"BleLockActionCall\",\"value\":{\"callback\":\"cb\",\"settings\":{},\"booking\":{},\"actions\":{\"unlock\":true}}}");
        page.call("{\"action\":\"NoSuchCall\",\"value\":{}}");
        page.call("{\"action\":\"QRScanCall\",\"value\":{\"callback\":\"cb\"}}");
        page.call("not json");

        assertTrue(ble.isEmpty());
        assertEquals(Arrays.asList(
                "javascript:chaynsCallError({\"action\":\"BleLockActionCall\",\"code\":3,\"message\":\"required field missing: actions.bleAuthPassword\"});",
                "javascript:chaynsCallError({\"action\":\"NoSuchCall\",\"code\":2,\"message\":\"unknown call\"});",
                "javascript:chaynsCallError({\"action\":\"QRScanCall\",\"code\":4,\"message\":\"no QRCodeFactory for scanQRCode\"});",
                "javascript:chaynsCallError({\"code\":1,\"message\":\"not a JSON object\"});"),
                page.loaded);
    }
}
