package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientVersionCheckerTest {

    /**
     * The checker reports its verdict to this activity through the callback interface.
     */
    public static class CheckingActivity extends Activity implements IClientVersionChecker {
        final List<String> results = new ArrayList<>();

        @Override
        public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati status, String message) {
            results.add(status + ":" + message);
        }
    }

    @Test
    public void versionsCompareByNumberedParts() {
        // Parts compare as numbers, so 10 > 9 although "1.10" sorts before "1.9" as text. Missing
        // parts count as 0 and a "-suffix" is ignored.
        assertTrue(ClientVersionChecker.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, ClientVersionChecker.compareVersions("1.2", "1.2.0"));
        assertEquals(0, ClientVersionChecker.compareVersions("2.1-beta", "2.1"));
        // The second part already decides here, because 2 < 3.
        assertTrue(ClientVersionChecker.compareVersions("1.2.3", "1.3") < 0);

        // The arguments are installed, minimum and latest. Below the minimum gives STOP, below the
        // latest gives WARNING and otherwise OK. A null or empty bound gives OK.
        assertEquals(ClientVersionChecker.eVersionCheckStati.STOP, ClientVersionChecker.getStatus("1.0", "1.1", "2.0"));
        assertEquals(ClientVersionChecker.eVersionCheckStati.WARNING, ClientVersionChecker.getStatus("1.1", "1.1", "2.0"));
        assertEquals(ClientVersionChecker.eVersionCheckStati.OK, ClientVersionChecker.getStatus("2.0", "1.1", "2.0"));
        assertEquals(ClientVersionChecker.eVersionCheckStati.OK, ClientVersionChecker.getStatus("1.0", null, ""));
    }

    @Test
    public void checkReportsTheServiceVerdictForTheInstalledVersion() throws Exception {
        String[] answer = new String[1];
        String[] query = new String[1];
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/check", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            // answer is read when the request arrives, so each check gets the answer set just
            // before it.
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            CheckingActivity activity = Robolectric.buildActivity(CheckingActivity.class).get();
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString(ClientVersionChecker.PREF_VERSION_CHECK_URL, "http://localhost:" + server.getAddress().getPort() + "/check").commit();
            ClientVersionChecker checker = new ClientVersionChecker(activity);

            // The manifest's version is 1.0.
            answer[0] = "{\"minVersion\":\"1.0.1\",\"latestVersion\":\"2.0\",\"message\":\"Update now\"}";
            // The results are asserted with no waiting, so each check has reported by the time it
            // returns.
            checker.checkVersion(activity);
            // Version 1.0 is above 0.9 but below 1.1. With no message in the answer, the app's own
            // warning text is used.
            answer[0] = "{\"minVersion\":\"0.9\",\"latestVersion\":\"1.1\"}";
            checker.checkVersion(activity);
            answer[0] = "{\"minVersion\":\"0.9\",\"latestVersion\":\"1.0\"}";
            checker.checkVersion(activity);

            assertEquals(List.of("STOP:Update now",
                    "WARNING:" + activity.getString(com.Renrivo.android.slitte.R.string.version_check_warning),
                    "OK:null"), activity.results);
            // The request must carry the installed version and the package name.
            assertTrue(query[0], query[0].contains("version=1.0") && query[0].contains("package=com.Renrivo.android.slitte"));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
