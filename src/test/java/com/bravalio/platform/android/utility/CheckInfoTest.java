/*
 * Runs XinydGoogleUtils.getTpUserGameInfo against a local PlatformServer and records each listener
 * call as one string, so outcomes compare as text. The account comes from Robolectric's
 * AccountManager, and setUp gives the server game info for the test account on server s1 only.
 * Tests cover a found entry, a missing entry, an unreachable server, no Google account and a
 * closed Facebook session. They also cover CheckInfoListener deciding by error_code alone.
 */
package com.bravalio.platform.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.bravalio.platform.android.Await;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.stubs.PlatformServer;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Google account game-info check, from its starter. */
@RunWith(RobolectricTestRunner.class)
public class CheckInfoTest {
    /**
     * Listener calls may arrive while check polls the list, hence the copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private final Xinyd.GetTpUserGameInfoListener listener = new Xinyd.GetTpUserGameInfoListener() {
        @Override
        public void onSuccess(String res) {
            heard.add("success " + res);
        }

        @Override
        public void onFailed(String res, int errorCode, String errorMsg) {
            heard.add("failed " + res + " " + errorCode + " " + errorMsg);
        }

        @Override
        public void onException(Exception e) {
            heard.add("exception " + e.getClass().getSimpleName());
        }
    };
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = new PlatformServer();
        // Stored under account + "@" + "s1", the same key form that check_info looks up, so any
        // other server id misses.
        platform.putGameInfo("player@gmail.com", "s1", "{\"level\":12}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constant.activity = activity;
        Constant.platformURL = platform.url();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private void addGoogleAccount() {
        // "com.google" is the account type the check is expected to find.
        shadowOf(AccountManager.get(Constant.activity)).addAccount(new Account("player@gmail.com", "com.google"));
    }

    /**
     * Returns only the first call heard.
     */
    private String check(String serverId) throws InterruptedException {
        XinydGoogleUtils.getTpUserGameInfo(serverId, listener);
        Await.until(() -> !heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void gameInfoOnTheServerSucceeds() throws Exception {
        addGoogleAccount();
        assertEquals("success {\"level\":12}", check("s1"));
        assertEquals("check_info", platform.requests.get(0).get("mid"));
    }

    @Test
    public void noGameInfoOnTheServerFails() throws Exception {
        addGoogleAccount();
        // The 404 answer carries no extras, so res arrives as null.
        assertEquals("failed null 404 No game info on this server", check("s2"));
    }

    @Test
    public void errorCodeAloneDecidesTheOutcome() throws Exception {
        CheckInfoListener checkInfo = new CheckInfoListener(listener);
        // error_msg is empty on the failure and "ok" on the success. Only error_code 500 versus 0
        // changes the outcome, and the extras string {} is passed on as it is.
        checkInfo.onComplete(new XinydResponse("{\"error_code\":500,\"error_msg\":\"\"}"), null);
        checkInfo.onComplete(new XinydResponse("{\"error_code\":0,\"error_msg\":\"ok\",\"extras\":\"{}\"}"), null);
        assertEquals("[failed null 500 , success {}]", heard.toString());
    }

    @Test
    public void unreachablePlatformIsAnException() throws Exception {
        addGoogleAccount();
        // The server is stopped before the call, so the connection is refused and onException
        // receives a ConnectException.
        platform.stop();
        assertEquals("exception ConnectException", check("s1"));
    }

    @Test
    public void noGoogleAccountStartsNoCheck() throws Exception {
        XinydGoogleUtils.getTpUserGameInfo("s1", listener);
        // No callback is expected, so there is nothing to wait for. The test gives background work
        // 200 ms, runs whatever was posted to the main looper, then checks that nothing was heard
        // and no form was posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        assertTrue(platform.requests.isEmpty());
    }

    @Test
    public void checkClosesTheFacebookSession() throws Exception {
        // An active session built with an application id; the check is expected to close it.
        Session session = new Session.Builder(Constant.activity).setApplicationId("1234567890").build();
        Session.setActiveSession(session);
        addGoogleAccount();
        check("s1");
        assertTrue(session.isClosed());
    }
}
