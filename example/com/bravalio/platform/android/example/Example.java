/*
 * Sets the SDK's shared state in Constant from a Robolectric-built activity and a local
 * PlatformServer, then drives the forum page, its file chooser and script bridge, three purchases,
 * a game info lookup and two Facebook logs, and prints each outcome. Answers that arrive through
 * callbacks are appended to heard. Each step notes the size of heard before it starts, then waits
 * through Await.until, which idles the main looper, for one more entry, so the steps run strictly
 * one after another.
 */
package com.bravalio.platform.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Await;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.mafia.MafiaForumActivity;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.stubs.PlatformServer;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.utility.OrderDBManager;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.facebook.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A game's part, with Robolectric as the Android host: it sets what a game sets in Constant, then
 * runs each job of the SDK once and prints what came back. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Thread-safe, so callbacks on any thread can append while the wait loop reads its size.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private void hear(String what) {
        heard.add(what);
        System.out.println("  heard: " + what);
    }

    /**
     * count is a total, not an increment: with two entries heard, waitToHear(3) returns once a
     * third arrives, and Await fails the test after five seconds otherwise.
     */
    private void waitToHear(int count) throws InterruptedException {
        Await.until(() -> heard.size() >= count);
    }

    private void buy(GooglePlayPurchaseHelper helper) throws Exception {
        // The size is taken before the purchase starts, so only a callback caused by this purchase
        // ends the wait.
        int count = heard.size();
        helper.execute();
        // Waits at most five seconds for the helper's own work, then waits for its listener call.
        helper.get(5, TimeUnit.SECONDS);
        waitToHear(count + 1);
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformServer platform = new PlatformServer();
        Constant.activity = game;
        Constant.purchaseActivity = game;
        Constant.platformURL = platform.url();
        Constant.CURRENT_USER = new XinydUser("player-1");
        // Each purchase outcome becomes one heard entry, which buy waits for.
        Constant.mXinydGooglePlayPurchaseListener = new Xinyd.GooglePlayPurchaseListener() {
            public void onGooglePlayPurchaseComplete(int code, String msg) {
                hear("purchase " + code + " " + msg);
            }
        };

        System.out.println("Forum page");
        Intent page = new Intent().putExtra("url", "https://forum.example/board").putExtra("title", "Game Forum");
        MafiaForumActivity forum = Robolectric.buildActivity(MafiaForumActivity.class, page).setup().get();
        // The page's WebView is the first child of the layout with that id, and its shadow records
        // the last URL loaded into it.
        WebView web = (WebView) ((LinearLayout) forum.findViewById(0x0802)).getChildAt(0);
        System.out.println("  title: " + ((TextView) ((LinearLayout) forum.findViewById(0x0800)).getChildAt(0)).getText()
                + ", loaded: " + shadowOf(web).getLastLoadedUrl());

        System.out.println("Forum file upload");
        // Calls the web chrome client's file chooser hook as the page would, and the callback
        // prints the first Uri it is given.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                System.out.println("  page got: " + value[0]);
            }
        }, null);
        // The chooser that the forum started for a result is answered with RESULT_OK and a content
        // Uri.
        ShadowActivity.IntentForResult chooser = shadowOf(forum).getNextStartedActivityForResult();
        shadowOf(forum).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/7")));

        // Calls the object that the page sees as android directly with a JSON string, then prints
        // the forum's result code and its params extra.
        System.out.println("Forum script bridge");
        ((MafiaForumActivity.JavaScriptinterface) shadowOf(web).getJavascriptInterface("android")).closeAndJumpTo("{\"topic\":3}");
        System.out.println("  result " + shadowOf(forum).getResultCode() + ", params " + shadowOf(forum).getResultIntent().getStringExtra("params"));

        System.out.println("Buy a goods (Google Play stand-in: unpaid)");
        buy(new GooglePlayPurchaseHelper(game, new Goods(7, "gem_pack"), "order-4", "player-1"));
        System.out.println("Direct buy (unpaid)");
        buy(new GooglePlayPurchaseHelper(game, "gem_pack", "order-5", "player-1", true));

        System.out.println("Make-up of an order consumed but not delivered");
        // developerPayload carries the order_sn, which ties this purchase record to order-6.
        String purchase = new JSONObject().put("orderId", "GPA.6").put("productId", "gem_pack").put("developerPayload", "order-6").toString();
        // Stored at status 2, consumed but not delivered, with tradeseq GPA.6, before the helper
        // for order-6 runs.
        OrderDBManager.updateOrder(game, new Order("player-1", "order-6", 2, 7, purchase, "GPA.6", "gem_pack"));
        buy(new GooglePlayPurchaseHelper(game, "gem_pack", "order-6", "player-1"));
        System.out.println("  order-6 status: " + OrderDBManager.getOrderBySn(game, "order-6").getOrderStatus());

        System.out.println("Game info of the Google account");
        // Adds a com.google account, the type that GoogleLoginHelper looks up, to the shadow
        // AccountManager.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@gmail.com", "com.google"));
        // Only s1 has game info on the server, so the loop asks once where info exists and once
        // where none is stored.
        platform.putGameInfo("player@gmail.com", "s1", "{\"role\":\"Knight\",\"level\":12}");
        // Each of the three paths appends exactly one entry, which is what each loop pass waits
        // for.
        Xinyd.GetTpUserGameInfoListener gameInfo = new Xinyd.GetTpUserGameInfoListener() {
            public void onSuccess(String res) {
                hear("game info " + res);
            }

            public void onFailed(String res, int errorCode, String errorMsg) {
                hear("no game info " + errorCode + " " + errorMsg);
            }

            public void onException(Exception e) {
                hear("check failed " + e);
            }
        };
        for (String serverId : new String[]{"s1", "s2"}) {
            int count = heard.size();
            XinydGoogleUtils.getTpUserGameInfo(serverId, gameInfo);
            waitToHear(count + 1);
        }

        System.out.println("Facebook event and purchase");
        // Debug mode and APP_EVENTS logging let the event lines reach ShadowLog, and explicit-only
        // flushing keeps events from being sent on their own.
        Settings.setApplicationId("1234567890");
        Settings.setIsDebugEnabled(true);
        Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        Bundle parameters = new Bundle();
        parameters.putString("stage", "forest");
        XinydUtils.fbLogEvent("level_up", 2, parameters);
        XinydUtils.fbLogPurchase(new BigDecimal("4.99"));
        // One Created app event line is expected for each call, so the wait ends at two.
        Await.until(() -> ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("Created app event")).count() >= 2);
        ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("Created app event"))
                .forEach(item -> System.out.println("  " + item.msg));
        platform.stop();
    }
}
