/*
 * Runs GooglePlayPurchaseHelper end to end under Robolectric, against the in-memory IabHelper and
 * a local PlatformServer. setUp fills the static Constant fields the helper reads: activities,
 * platform URL, user and listeners. It also resets IabHelper's static paying, consumeFailures and
 * owned, because statics outlive a single test. Each test seeds orders or owned purchases, runs
 * the helper and waits for a condition. It then checks three things: the answers heard by the
 * purchase listener, the order status in OrderDBManager, and the forms the platform received or
 * delivered.
 */
package com.bravalio.platform.android.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.bravalio.platform.android.Await;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.db.MissingOrderDBManager;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.stubs.PlatformServer;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.utility.OrderDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** GooglePlayPurchaseHelper as a game runs it, on the billing and platform stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    private static final Goods GEMS = new Goods(7, "gem_pack");
    /**
     * Filled by the purchase listener and polled by Await.until; a CopyOnWriteArrayList lets
     * answers be added while the test is reading the list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    /**
     * A one-element array, so the anonymous FirstDoubleScreen can increment a count that the test
     * reads back.
     */
    private final int[] refreshes = {0};
    private PlatformServer platform;
    private Activity mainActivity;
    private Activity purchaseScreen;

    @Before
    public void setUp() throws Exception {
        platform = new PlatformServer();
        // Two distinct activities: the helper is built on the purchase screen for the GEMS flows,
        // and on the main activity for the flows started by product id and for every database
        // read.
        mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
        purchaseScreen = Robolectric.buildActivity(Activity.class).setup().get();
        Constant.activity = mainActivity;
        Constant.purchaseActivity = purchaseScreen;
        Constant.platformURL = platform.url();
        Constant.CURRENT_USER = new XinydUser("u1");
        Constant.first_double_on = true;
        // chargeIDs holds the pack's product id at the start, so
        // paidPurchaseIsDeliveredByThePlatform can check that a delivered purchase removes it.
        Constant.chargeIDs.add(GEMS.getProduct_id());
        Constant.mXinydGooglePlayPurchaseListener = new Xinyd.GooglePlayPurchaseListener() {
            @Override
            public void onGooglePlayPurchaseComplete(int code, String msg) {
                answers.add(code + " " + msg);
            }
        };
        Constant.gppf = new Xinyd.FirstDoubleScreen() {
            @Override
            public void refreshFirstDouble() {
                refreshes[0]++;
            }
        };
        // These statics drive the in-memory billing: purchases are unpaid by default, no consume
        // fails, and nothing is owned from an earlier test.
        IabHelper.paying = false;
        IabHelper.consumeFailures = 0;
        IabHelper.owned.clear();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * execute starts the helper and get blocks up to five seconds for its own result. The listener
     * calls and database changes the tests check can come after that, so the wait goes on until
     * done holds.
     */
    private void run(GooglePlayPurchaseHelper helper, BooleanSupplier done) throws Exception {
        helper.execute();
        helper.get(5, TimeUnit.SECONDS);
        Await.until(done);
    }

    private void runUntilAnswered(GooglePlayPurchaseHelper helper) throws Exception {
        run(helper, () -> !answers.isEmpty());
    }

    /**
     * The order must exist, because the result of getOrderBySn is dereferenced.
     */
    private int status(String orderSn) {
        return OrderDBManager.getOrderBySn(mainActivity, orderSn).getOrderStatus();
    }

    /**
     * Saves an order at status 2 whose purchase JSON has tradeseq as orderId and payload as
     * developerPayload. PlatformServer delivers only when those equal the posted tradeseq and
     * order_sn. So ("o-2", "GPA.2", "o-2") is accepted, and ("o-2", "GPA.2", "another-order") is
     * answered with error 1002.
     */
    private void saveConsumedOrder(String orderSn, String tradeseq, String payload) {
        String purchase = new Purchase(tradeseq, GEMS.getExtra(), payload, 0).getOriginalJson();
        OrderDBManager.updateOrder(mainActivity, new Order("u1", orderSn, 2, 7, purchase, tradeseq, GEMS.getExtra()));
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        // paying is false, so the purchase flow answers USER_CANCELED with no purchase.
        runUntilAnswered(new GooglePlayPurchaseHelper(purchaseScreen, GEMS, "o-1", "u1"));
        assertEquals("[-1 Purchase failed]", answers.toString());
        assertEquals(0, status("o-1"));
        // the purchase screen showed "processing" while it waited, and took it down at the end
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No form reached the platform, because there was no purchase to send.
        assertTrue(platform.requests.isEmpty());
    }

    @Test
    public void paidPurchaseIsDeliveredByThePlatform() throws Exception {
        IabHelper.paying = true;
        runUntilAnswered(new GooglePlayPurchaseHelper(purchaseScreen, GEMS, "o-1", "u1"));
        assertEquals("[1 offer success]", answers.toString());
        Order order = OrderDBManager.getOrderBySn(mainActivity, "o-1");
        assertEquals(3, order.getOrderStatus());
        assertEquals(1, platform.delivered.size());
        assertEquals("o-1", platform.delivered.get(0).get("order_sn"));
        assertEquals(order.getTradeseq(), platform.delivered.get(0).get("tradeseq"));
        // The purchased_info table of MissingOrderDBManager is expected to hold no row after a
        // delivered purchase.
        assertEquals(0, DatabaseUtils.queryNumEntries(MissingOrderDBManager.getInstance(mainActivity).getReadableDatabase(), "purchased_info"));
        assertFalse(Constant.chargeIDs.contains(GEMS.getProduct_id()));
        assertEquals(1, refreshes[0]);
        // An empty owned map means the purchase was consumed in the billing store.
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void directBuyFromAnyScreenIsDelivered() throws Exception {
        IabHelper.paying = true;
        // This constructor takes the product id as a string instead of a Goods, plus a flag, and
        // runs from the main activity rather than the purchase screen.
        runUntilAnswered(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-5", "u1", true));
        assertEquals("[1 offer success]", answers.toString());
        assertEquals(3, status("o-5"));
    }

    @Test
    public void consumedOrderIsResentToThePlatform() throws Exception {
        saveConsumedOrder("o-2", "GPA.2", "o-2");
        runUntilAnswered(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-2", "u1"));
        // "Success" is capitalised here, unlike "success" in the fresh-purchase tests; the answers
        // are compared as exact strings.
        assertEquals("[1 offer Success]", answers.toString());
        assertEquals(3, status("o-2"));
        assertEquals(1, platform.delivered.size());
    }

    @Test
    public void refusedResendStopsAfterThreeRequests() throws Exception {
        saveConsumedOrder("o-2", "GPA.2", "another-order");
        // The payload differs from the order sn, so the platform refuses every resend.
        runUntilAnswered(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-2", "u1"));
        assertEquals("[-1 Can not offer items]", answers.toString());
        // Three form posts mean three attempts before giving up; the status stays 2 because
        // nothing was delivered.
        assertEquals(3, platform.requests.size());
        assertEquals(2, status("o-2"));
    }

    @Test
    public void ownedPurchaseIsConsumedAndDelivered() throws Exception {
        // The billing store already owns a purchase for this SKU whose developerPayload is the
        // order sn. The helper is expected to consume it and send its orderId GPA.6 as tradeseq.
        OrderDBManager.updateOrder(mainActivity, new Order("u1", "o-6", 7, "gem_pack"));
        IabHelper.owned.put("gem_pack", new Purchase("GPA.6", "gem_pack", "o-6", 0));
        runUntilAnswered(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-6", "u1"));
        assertEquals("[1 offer success]", answers.toString());
        assertEquals(3, status("o-6"));
        assertEquals("GPA.6", platform.delivered.get(0).get("tradeseq"));
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void nothingBoughtOutsideThePurchaseScreenEndsTheOrder() throws Exception {
        OrderDBManager.updateOrder(mainActivity, new Order("u1", "o-4", 7, "gem_pack"));
        IabHelper.paying = true;
        // No listener answer is expected, so the wait is for the order to reach status 4 instead;
        // paying is true, yet owned must end empty.
        run(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-4", "u1"), () -> status("o-4") == 4);
        assertTrue(answers.isEmpty());
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void deliveredOrUnknownOrdersAreRefused() throws Exception {
        // o-3 is stored at status 3 and o-0 is never stored; each run adds one refusal, in that
        // order.
        OrderDBManager.updateOrder(mainActivity, new Order("u1", "o-3", 3, 7, "", "", "gem_pack"));
        runUntilAnswered(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-3", "u1"));
        runUntilAnswered(new GooglePlayPurchaseHelper(mainActivity, "gem_pack", "o-0", "u1"));
        assertEquals("[-1 Order status is illegal, -1 Can not find this order]", answers.toString());
    }

    @Test
    public void purchaseThatCanNotBeConsumedIsStillDelivered() throws Exception {
        IabHelper.paying = true;
        // The first two consumeAsync calls fail, and each failure is reported to the listener; the
        // third succeeds. Waiting for the success answer rather than any answer lets all three be
        // seen.
        IabHelper.consumeFailures = 2;
        run(new GooglePlayPurchaseHelper(purchaseScreen, GEMS, "o-7", "u1"), () -> answers.contains("1 offer success"));
        assertEquals("[-1 consume failed, -1 consume failed, 1 offer success]", answers.toString());
        assertEquals(3, status("o-7"));
        assertEquals(1, platform.delivered.size());
    }
}
