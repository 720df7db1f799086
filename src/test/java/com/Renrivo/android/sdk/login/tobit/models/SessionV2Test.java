package com.Renrivo.android.sdk.login.tobit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionV2Test {

    private static String jwt(String payloadJson) {
        // Each JWT segment is base64url with no '=' padding and no line breaks, and "sig" stands
        // in as the third segment.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** Records the onLogin calls as "status<-old:message". */
    private static final class Recorder implements LoginInterface {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLogin(SessionStatus status, SessionStatus old, String message) {
            calls.add(status + "<-" + old + ":" + message);
        }

        @Override
        public void onDeviceTokenLogin(SessionStatus status, SessionStatus old, String message) {
        }

        @Override
        public void onIdToken(String idToken) {
        }
    }

    /**
     * Polls for at most 500 × 10 ms = 5 s and idles the main looper each time, so callbacks posted
     * from another thread can run. On timeout it returns quietly and the assertions that follow
     * fail.
     */
    private static void waitFor(Recorder recorder, int calls) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.calls.size() < calls; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sessionOpensWithTokenAndGroupsAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        SessionV2 session = SessionV2.getActiveSession(context, recorder, new Bundle());
        assertEquals(SessionStatus.NOT_LOGGED_IN, session.getSessionStatus());

        String token = jwt("{\"FirstName\":\"Ada\",\"LastName\":\"Lovelace\",\"PersonID\":\"123-456\",\"TobitUserID\":42,\"exp\":2000000000}");
        session.openSession(LoginTypes.Facebook, token);
        ArrayList<UACGroup> groups = new ArrayList<>();
        groups.add(new UACGroup(1, "Admins", false));
        groups.add(new UACGroup(22847, "Developers", true));
        session.setUACGroups(groups);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());
        assertEquals(token, session.getShortToken());
        assertEquals(LoginTypes.Facebook, session.getLoginType());
        // The name is FirstName, a space, then LastName.
        assertEquals("Ada Lovelace", session.getShortTokenData().getName());
        assertEquals("123-456", session.getShortTokenData().getPersonID());
        assertEquals(42, session.getShortTokenData().getTobitUserID());
        // exp is in seconds and the cache limit in milliseconds: 2,000,000,000 s × 1000 =
        // 2,000,000,000,000 ms.
        assertEquals(2_000_000_000_000L, session.getCacheConrol());
        // The login type is stored as the enum's ordinal, so reordering LoginTypes changes what
        // stored values mean.
        assertEquals(LoginTypes.Facebook.ordinal(), PreferenceManager.getDefaultSharedPreferences(context).getInt("LOGIN_TYPE", -1));
        // Groups keep the order they were given in.
        assertEquals(22847, session.getUACGroups().get(1).getGroupID());
        assertEquals(false, session.getUACGroups().get(0).isActive());

        session.logout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SessionStatus.NOT_LOGGED_IN, session.getSessionStatus());
        assertNull(session.getShortToken());
        assertNull(session.getLoginType());
        assertNull(session.getUACGroups());
        // Logout stores None's ordinal rather than removing the key.
        assertEquals(LoginTypes.None.ordinal(), PreferenceManager.getDefaultSharedPreferences(context).getInt("LOGIN_TYPE", -1));
        // setUACGroups produces no onLogin call, only opening and logout do.
        assertEquals(List.of("LOGGED_IN<-NOT_LOGGED_IN:Session opened", "NOT_LOGGED_IN<-LOGGED_IN:Logged out"), recorder.calls);
    }

    @Test
    public void renewalReplacesTheTokenAndARefusedTokenForcesLogout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Its exp of 2,100,000,000 s becomes a cache limit of 2,100,000,000,000 ms.
        String renewed = jwt("{\"PersonID\":\"123-456\",\"exp\":2100000000}");
        int[] status = {200};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/token/renew", exchange -> {
            byte[] body = ("{\"token\":\"" + renewed + "\"}").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the status without a body.
            exchange.sendResponseHeaders(status[0], status[0] == 200 ? body.length : -1);
            if (status[0] == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(SessionV2.PREF_AUTH_SERVER_URL, "http://localhost:" + server.getAddress().getPort() + "/v2/").commit();
            Recorder recorder = new Recorder();
            SessionV2 session = SessionV2.getActiveSession(context, recorder, null);
            // exp 1000 s lies long in the past, and renewal is forced below anyway.
            session.openSession(LoginTypes.Tobit, jwt("{\"PersonID\":\"123-456\",\"exp\":1000}"));

            session.forceRenewToken();
            // Two calls are expected: the opening and the renewal.
            waitFor(recorder, 2);
            assertEquals(renewed, session.getShortToken());
            assertEquals(2_100_000_000_000L, session.getCacheConrol());
            assertEquals("LOGGED_IN<-LOGGED_IN:" + SessionV2.MESSAGE_RENEWED, recorder.calls.get(1));

            // A refused renewal ends the session with FORCE_LOGOUT instead of a plain logout.
            status[0] = 401;
            session.forceRenewToken();
            waitFor(recorder, 3);
            assertEquals(SessionStatus.FORCE_LOGOUT, session.getSessionStatus());
            assertEquals("FORCE_LOGOUT<-LOGGED_IN:Token refused", recorder.calls.get(2));
        } finally {
            server.stop(0);
        }
    }
}
