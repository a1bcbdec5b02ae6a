/*
 * Runs one Google Play in-app purchase or redelivery for a single order as an AsyncTask, choosing
 * a path in doInBackground from the order's stored status. An order at status 2 is resent straight
 * to the platform server. An order at status 0 or 1 goes through a chain of IabHelper callbacks:
 * setup, then inventory query, then either a consume of an owned purchase or a new purchase flow
 * followed by a consume, then the server call. Each step writes status, purchase JSON and trade
 * number back through OrderDBManager, moving the order through 1, 2 and 3, while
 * MissingOrderDBManager keeps each paid purchase until the server answers error_code 0. Results go
 * to the shared Constant.mXinydGooglePlayPurchaseListener as 1 or -1, and a loading dialog is
 * created only when the helper runs on Constant.purchaseActivity.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.db.MissingOrderDBManager;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.google.IabResult;
import com.bravalio.platform.android.google.Inventory;
import com.bravalio.platform.android.google.Purchase;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one order and adds itself to Constant.GooglePlayPurchaseHelpers when built.
 * On the IabHelper path, doInBackground returns as soon as startSetup is called, so nearly all of
 * the work runs later in listener callbacks and inner AsyncTasks, after this task's onPostExecute
 * has run.
 */
public class GooglePlayPurchaseHelper extends AsyncTask<Void, Void, Void> {
    /**
     * The three listener fields are assigned inside doInBackground before startSetup. Each
     * callback reads the other listeners from these fields at the moment it fires, so the
     * inventory listener can hand over mConsumeFinishedListener even though that field is assigned
     * after the inventory listener is built.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = null;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;

    /**
     * Request code passed to launchPurchaseFlow and also written into the purchase-start log
     * entries.
     */
    public static final int RC_REQUEST = 10001;

    private Activity activity = null;
    /**
     * Product id looked up in the inventory and compared with purchase.getSku(); the Goods
     * constructor takes it from goods.getExtra().
     */
    private String SKU = "";
    /**
     * Order serial number used as the OrderDBManager key and passed to launchPurchaseFlow as the
     * payload argument, which the later callbacks read back through getDeveloperPayload().
     */
    private String orderId = "";
    /**
     * Created only when activity is Constant.purchaseActivity; every dismissal checks for null and
     * isShowing first, so paths without a dialog pass through unaffected.
     */
    private Dialog waitingDialog = null;
    /**
     * Stays null until doInBackground reaches the IabHelper path, which is why every callback
     * checks it before calling consumeAsync or launchPurchaseFlow.
     */
    private IabHelper mHelper = null;

    /**
     * Stays -1 unless the Goods constructor ran; copied into any Order the purchase and consume
     * callbacks have to create from scratch.
     */
    private int product_id = -1;
    private Goods goods;//为了在成功后移除首单标识
    /**
     * User id written into Order records created by the purchase and consume callbacks; the
     * owned-purchase branch of the inventory callback uses Constant.CURRENT_USER's id instead.
     */
    private String uid = "";

    /**
     * Together with the activity check in the inventory callback, decides whether an SKU that is
     * not yet owned starts a purchase flow or only marks the order with status 4.
     */
    private boolean isDirectBuying = false;//是否为直接支付

    //double-check the intoPurchaseFinishedListener and intoConsumeFinishedListener
    private boolean isIntoPurchaseFinishedListener = false;
    /**
     * Both flags start false and are set true on entry to the purchase and consume callbacks. The
     * 30-second watchdog threads read them only to write a log line; they never cancel or retry
     * anything.
     */
    private boolean isIntoConsumeFinishedListener = false;

    /**
     * Base constructor used by the other two. It stores the order identity and registers the
     * instance, but writes nothing to the database, so with this form the order must already be
     * stored or doInBackground reports "Can not find this order". When reached through the Goods
     * constructor, goods is still null at the log call below, because that field is assigned only
     * after this() returns.
     */
    public GooglePlayPurchaseHelper(Activity activity, String SKU, String orderId, String uid) {
        this.activity = activity;
        this.SKU = SKU;
        this.orderId = orderId;
        this.uid = uid;
        Constant.GooglePlayPurchaseHelpers.add(this);

        SDKLog.writeLogTOFile("GooglePlayPurchaseHelper make up purchase: {good:" + goods + (",uid:" + uid) + ",GooglePlayPurchaseHelper:[" + toString() + "]}", 0);
    }

    /**
     * Direct-buy form: when the flag is true it stores the order before execute with product id
     * -1, since only the SKU is known here, so the lookup in doInBackground finds it and the
     * inventory callback goes on to launch a purchase.
     */
    public GooglePlayPurchaseHelper(Activity activity, String SKU, String orderId, String uid, boolean isDirectBuying) {
        this(activity, SKU, orderId, uid);
        this.isDirectBuying = isDirectBuying;
        if (isDirectBuying) {
            //直接进入支付环节
            OrderDBManager.updateOrder(activity, new Order(uid, orderId, -1, SKU));
            SDKLog.writeLogTOFile("GooglePlayPurchaseHelper directBuying: {good:" + goods + (",uid:" + uid) + ",GooglePlayPurchaseHelper:[" + toString() + "]}", 0);
        }
    }

    /**
     * Purchase form for a catalogue item: the SKU comes from goods.getExtra(), and the goods
     * object is kept so the first-purchase mark can be removed after the server confirms.
     */
    public GooglePlayPurchaseHelper(Activity activity, Goods goods, String orderId, String uid) {
        this(activity, goods.getExtra(), orderId, uid);

        this.goods = goods;
        this.product_id = goods.getProduct_id();

        // Writing the order now lets doInBackground find it, normally with the default status that
        // leads into the IabHelper path rather than the resend path.
        OrderDBManager.updateOrder(activity, new Order(uid, orderId, product_id, SKU));
        SDKLog.writeLogTOFile("GooglePlayPurchaseHelper new purchase: {good:" + goods + (",uid:" + uid) + ",GooglePlayPurchaseHelper:[" + toString() + "]}", 0);
    }


    /**
     * Describes the helper for logs by matching activity by reference against the two activities
     * stored in Constant; for example a helper on the purchase activity with SKU s and order o
     * yields "activity :  purchase activity,SKU : s,orderID : o".
     */
    @Override
    public String toString() {
        String str = "";

        str += ("activity : ");
        // Reference comparison, so a different instance of the same activity class is reported as
        // unknown.
        if (activity == Constant.activity) {
            str += (" main activity,");
        } else if (activity == Constant.purchaseActivity) {
            str += (" purchase activity,");
        } else {
            str += (" unknown activity,");
        }

        str += ("SKU : " + SKU);

        str += (",orderID : " + orderId);

        return str;
    }

    /**
     * Runs on the UI thread before doInBackground; only a helper whose activity is
     * Constant.purchaseActivity gets a loading dialog, and every other helper has its dialog
     * reference cleared.
     */
    @Override
    protected void onPreExecute() {
        if (activity != Constant.purchaseActivity) {
            waitingDialog = null;
        } else if (activity.equals(Constant.purchaseActivity)) {
            // The show is posted through runOnUiThread, and the null-or-not-showing check keeps a
            // second dialog from stacking when one is already visible.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitingDialog == null || !waitingDialog.isShowing()) {
                        waitingDialog = XinydUtils.createLoadingDialog(activity, XinydUtils.getWords("processing"));
                        waitingDialog.show();
                    }
                }
            });
        }
        super.onPreExecute();
    }

    /**
     * Routes on the stored order. A missing order or an out-of-range status ends at once with -1.
     * Status 2 resends the stored purchase to the server on this background thread. Any other
     * status builds the three listeners and starts the IabHelper chain, which goes on after this
     * method returns.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // The key is the orderId given to the constructor, so the order must have been stored
        // before execute; the constructors that take a Goods object or set the direct-buy flag do
        // that themselves.
        final Order order = OrderDBManager.getOrderBySn(activity, orderId);
        if (order == null) {
            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Can not find this order");
            }
        } else {
            int status = order.getOrderStatus();
            // Worked cases: status 3 or 4 is refused here, and so is -1; status 2 takes the resend
            // branch below; status 0 or 1 falls through to the IabHelper path.
            if (status >= 3 || status < 0) {//已经"交付完毕"或非法状态
                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Order status is illegal");
                }
            } else {
                // Status 2 means the purchase data and trade number are already stored, so the
                // server is called with them directly and no Play request is made.
                if (status == 2) {//没有提交数据给平台,但是order_manager也并不缺数据,那么就再提交一次数据
                    String r = "";
                    try {
                        //直接通知服务器，充值成功了
                        Map<String, String> payload = new HashMap<String, String>();
                        payload.put("purchase", order.getPurchaseData());
                        payload.put("order_sn", order.getOrderSn());
                        payload.put("tradeseq", order.getTradeseq());

                        // Same endpoint, payload keys and third argument as the consume path
                        // below, so the server sees a resend exactly like a first delivery.
                        r = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                        int retcode = new JSONObject(r).getInt("error_code");
                        int loop = 1;

                        XinydUtils.logE("order_sn:" + order.getOrderSn() + "r:" + r);
                        SDKLog.writeLogTOFile("GooglePlayPurchaseHelper doInBackground: start consumed order{order_sn:" + order.getOrderSn() + ",r:" + r + "}", 0);
                        // With loop starting at 1 the body can run at most twice, once with loop 1
                        // and once with loop 2, so the server is asked at most three times in all,
                        // and the loop stops early on the first error_code 0.
                        while (retcode != 0 && loop <= 2) { //最多请求3次
                            r = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                            retcode = new JSONObject(r).getInt("error_code");
                            loop++;
                            XinydUtils.logE("order_sn:" + order.getOrderSn() + "r:" + r);
                        }

                        // After three nonzero answers the order keeps status 2, so a later run of
                        // a helper for the same order comes back to this resend branch.
                        if (retcode != 0) {
                            SDKLog.writeLogTOFile("GooglePlayPurchaseHelper doInBackground: consumed order fail{r:" + r + "}", 1);
                            //提示发放失败
                            XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerFailed"));
                            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Can not offer items");
                            }
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        } else {
                            // On error_code 0 the missing-order record keyed by the trade number
                            // is dropped first, then status 3 is written, which makes any later
                            // run stop at the status check above.
                            MissingOrderDBManager.getInstance(activity).deletePurchasedInfo(order.getTradeseq());
                            SDKLog.writeLogTOFile("GooglePlayPurchaseHelper doInBackground: consumed order success{order_sn:" + order.getOrderSn() + ",r:" + r + "}", 0);
                            OrderDBManager.updateOrderStatus(activity, orderId, 3);

                            XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerSuccess"));
                            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(1, "offer Success");
                            }

                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        }
                    } catch (IOException e) {//失败会抛出IO异常
                        e.printStackTrace();
                        SDKLog.writeLogToFile("IOException - GooglePlayPurchaseHelper:doInBackground ", 2, e);
                        //提示发放失败
                        XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerException"));
                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer exception");
                        }
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper:doInBackground ", 2, e);
                        //提示发放失败
                        XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerException"));
                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer exception");
                        }
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    }
                } else {
                    // Runs after a successful setup. It fails out when the helper is missing or
                    // the query failed. It consumes the SKU if the inventory already holds a
                    // purchase of it. Otherwise, if neither the purchase activity nor direct
                    // buying applies, it only marks the order 4; in the remaining case it launches
                    // a purchase flow unless the stored order already has status 1 or more.
                    mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            //获取未完成订单
                            if (mHelper == null) {
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                }
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                            } else if (result.isFailure()) {
                                SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: QueryInventory fail {result:" + result + "}", 1);
                                XinydPurchaseUtils.complain(activity, XinydUtils.getWords("inventoryFailed") + result);

                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "inventory failed");
                                }

                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                                //出现错误,解锁购买按钮
                                Constant.googleplayBuyingFlag = false;
                            } else {
                                // 获取所有购买
                                inventory.getAllPurchases();

                                // 如果已购买并且是当前要处理的ID
                                final Purchase gasPurchase = inventory.getPurchase(SKU);
                                // An owned purchase is looked up by its own payload, not by this
                                // helper's orderId, so a leftover purchase from an earlier order
                                // is recorded under that earlier order's serial number.
                                if (gasPurchase != null) {
                                    Order o = OrderDBManager.getOrderBySn(activity, gasPurchase.getDeveloperPayload());
                                    if (o != null) {
                                        o.setOrderStatus(1);
                                        o.setPurchaseData(gasPurchase.getOriginalJson());
                                        o.setTradeseq(gasPurchase.getOrderId());

                                        SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: had Purchased, has order in DB:{ " + o.toString() + "}", 0);
                                    } else {
                                        // When the earlier order is not stored locally, it is
                                        // rebuilt from the purchase with status 1, product id 0
                                        // and the current user's id.
                                        o = new Order(Constant.CURRENT_USER.getUserId(), gasPurchase.getDeveloperPayload(), 1, 0, gasPurchase.getOriginalJson(), gasPurchase.getOrderId(), "");
                                        SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: had Purchased, no order in DB", 0);
                                    }

                                    // Storing the purchase JSON and trade number before the
                                    // consume means they stay at status 1 even if the consume
                                    // callback never arrives.
                                    OrderDBManager.updateOrder(activity, o);

                                    XinydUtils.logE("have product,start consuming");
                                    SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: had Purchased,start consume{gasPurchase:" + gasPurchase.toString() + "}", 0);
                                    //已购买就执行补发
                                    mHelper.consumeAsync(inventory.getPurchase(SKU), mConsumeFinishedListener);
                                    SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished return, go to OnConsumeFinishedListener", 0);

                                    //开启计时线程
                                    new Thread() {
                                        // Watchdog that sleeps 30000 ms, 30 seconds, and then logs
                                        // if the consume callback has still not been entered; it
                                        // changes no state.
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(30000);
                                                if (!isIntoConsumeFinishedListener) {
                                                    SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: had Purchased,start consume, after 30s don't into OnConsumeFinishedListener", 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                } else if (activity != Constant.purchaseActivity && !isDirectBuying) {//如果还没有购买&进入支付界面不是主动点击支付造成的 & 进入支付界面不是直接点击支付造成的
                                    // Reached when the SKU is not owned, the helper is not on the
                                    // purchase activity and is not a direct buy: the order is
                                    // marked 4 and no purchase is started. This branch does not
                                    // unlock the buy buttons.
                                    Order order = OrderDBManager.getOrderBySn(activity, orderId);
                                    if (order != null) {
                                        order.setOrderStatus(4);
                                        OrderDBManager.updateOrder(activity, order);
                                    }
                                } else {//如果都不是上面两种
                                    try {
                                        //判断是否旧账号与现账号的订单冲突
                                        Order order = OrderDBManager.getOrderBySn(activity, orderId);
                                        // A stored status of 1 or more means this order was
                                        // already paid, so the method returns before launching and
                                        // also skips unlockBuyButtons below. Any exception in this
                                        // check is swallowed and the purchase goes ahead.
                                        if (order != null && order.getOrderStatus() >= 1) {//如果本账号的旧订单支付成功或者已经交付成功,那么切忌购物车重复添加
                                            SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: find old order and stop purchasing{activity:" + Constant.purchaseActivity + ",SKU:" + SKU + ",RC_REQUEST:" + RC_REQUEST + ",orderId:" + orderId + "}", 0);
                                            return;
                                        }
                                    } catch (Exception e) {

                                    }

                                    XinydUtils.logE("no product,start purchasing");
                                    try {
                                        SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: no Purchased, start purchase{activity:" + Constant.purchaseActivity + ",SKU:0" + SKU + ",RC_REQUEST:" + RC_REQUEST + ",orderId:" + orderId + "}", 0);
                                        //未购买就执行购买
                                        mHelper.launchPurchaseFlow(activity, SKU, RC_REQUEST, mPurchaseFinishedListener, orderId);
                                        SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: no Purchased, onQueryInventoryFinished return, go to OnIabPurchaseFinishedListener ", 0);
                                        //开启计时线程
                                        new Thread() {
                                            // Watchdog that sleeps 30 seconds and then logs if the
                                            // purchase callback has not been entered, for example
                                            // when the purchase screen was never finished; it only
                                            // logs.
                                            @Override
                                            public void run() {
                                                try {
                                                    sleep(30000);
                                                    if (!isIntoPurchaseFinishedListener) {
                                                        SDKLog.writeLogTOFile("IabHelper.onQueryInventoryFinished: no Purchased,start Purchase, after 30s don't into OnIabPurchaseFinishedListener，" + " orderId:" + "{" + orderId + "}", 0);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    } catch (Exception e) {
                                        SDKLog.writeLogToFile("Exception - GooglePlayPurchaseHelper:OnIabPurchaseFinishedListener.", 2, e);
                                    }
                                    // Runs after the launch attempt whether or not it threw, so
                                    // the buttons are unlocked while the purchase flow may still
                                    // be open.
                                    XinydGoogleUtils.unlockBuyButtons();
                                }
                            }
                        }
                    };

                    // Receives the purchase result. A matching, completed purchase is stored at
                    // status 1, saved in the missing-order table and then consumed. A failed
                    // result is reported separately, so both blocks can act on one callback.
                    mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            isIntoPurchaseFinishedListener = true;

                            SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener:get call back, result: " + result.toString(), 0);
                            XinydUtils.logE("purchase finished");
                            // Cleared for every result, success or failure, since the purchase
                            // flow has ended either way.
                            Constant.googleplayBuyingFlag = false;
                            if (activity.equals(Constant.purchaseActivity)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (waitingDialog == null || !waitingDialog.isShowing()) {
                                            waitingDialog = XinydUtils.createLoadingDialog(activity, XinydUtils.getWords("processing"));
                                            waitingDialog.show();
                                        }
                                    }
                                });
                            }

                            // Only a purchase whose SKU equals this helper's SKU and whose state
                            // is 0 is stored and consumed. A success carrying another SKU matches
                            // neither this block nor the failure check below, so it reports
                            // nothing.
                            if (purchase != null && purchase.getSku() != null && purchase.getSku().equals(SKU)) {
                                if (purchase.getPurchaseState() == 0) {
                                    // The payload holds the order serial number, so the lookup
                                    // finds the order this flow was launched for, or a new one is
                                    // built with this helper's uid and product_id.
                                    Order order = OrderDBManager.getOrderBySn(activity, purchase.getDeveloperPayload());
                                    if (order == null) {
                                        order = new Order(uid, purchase.getDeveloperPayload(),
                                                1, product_id, purchase.getOriginalJson(), purchase.getOrderId(), "");
                                        OrderDBManager.updateOrder(activity, order);
                                    } else {
                                        order.setOrderStatus(1);
                                        order.setPurchaseData(purchase.getOriginalJson());
                                        order.setTradeseq(purchase.getOrderId());
                                        OrderDBManager.updateOrder(activity, order);
                                    }

                                    try {
                                        // The record keyed by payload and trade number keeps the
                                        // paid purchase until the server confirms delivery, when
                                        // it is deleted by trade number. A failure to insert is
                                        // only printed and the purchase goes on.
                                        MissingOrderDBManager.getInstance(activity).insertPurchasedInfo(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getOriginalJson());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener: Purchase finished{purchase:" + purchase.toString() + ",order:" + "[user_id:" + order.getUserId() + ",order_sn:" + order.getOrderSn() + ",product_id" + order.getProductId() + "]}", 0);

                                    // Without a helper the consume cannot start, so the order
                                    // stays at status 1 with its purchase data and the method
                                    // returns before the failure check below.
                                    if (mHelper == null) {
                                        SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener: Purchase finishedmHelper is null,can't start consume", 1);
                                        XinydPurchaseUtils.complain(activity, XinydUtils.getWords("purchaseFailed"));
                                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                        }
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }
                                        return;
                                    }

                                    XinydUtils.logE("start consuming");
                                    SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener: start consume{purchase:" + purchase.toString() + ",order:" + "[user_id:" + order.getUserId() + ",order_sn:" + order.getOrderSn() + ",product_id" + order.getProductId() + "]}", 0);
                                    // Consume result arrives in mConsumeFinishedListener, which
                                    // moves the order to status 2 and then calls the server.
                                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                    SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener return, go to OnConsumeFinishedListener", 0);
                                    //开启计时线程
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(30000);
                                                if (!isIntoConsumeFinishedListener) {
                                                    SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener:start consume, after 30s don't into OnConsumeFinishedListener", 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                }
                            }

                            // Checked independently of the block above, so a failed result with a
                            // null purchase still shows a message and reports -1.
                            if (result.isFailure()) {
                                SDKLog.writeLogTOFile("IabHelper.OnIabPurchaseFinishedListener:  Purchase failed{result:" + result.toString() + "}", 0);

                                XinydPurchaseUtils.complain(activity, XinydUtils.getWords("purchaseFailed"));
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Purchase failed");
                                }
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                            }
                        }
                    };

                    // Handles consume results for both the purchase path and the owned-purchase
                    // path. A successful consume stores status 2 and starts a server task. A
                    // failed one is retried once with the same listener, and a second failure
                    // records status 2 and calls the server anyway.
                    mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

                        // Counts failed consume results for this listener instance; it is shared
                        // across retries because the retry passes this same listener.
                        int count = 0;

                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            isIntoConsumeFinishedListener = true;
                            SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener:get call back", 0);
                            XinydUtils.logE("consume finished");
                            if (mHelper == null) {
                                SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener:mHelper is null,can't start consume", 1);
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                }
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                            } else {
                                // Consume data is successfully.
                                if (result.isSuccess()) {
                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener:consume result is success, result:{" + result.toString() + "}", 2);
                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener:consume result is success, result response: " + (result == null ? "null" : result.getResponse()) + ", result message: " + (result == null ? "null" : result.getMessage()), 2);
                                    // The order serial number comes from the payload and shadows
                                    // the orderId field for the rest of this block, so a leftover
                                    // purchase updates its own order rather than this helper's.
                                    String orderId = purchase.getDeveloperPayload();
                                    String tradeseq = purchase.getOrderId();
                                    String purchaseData = purchase.getOriginalJson();
                                    Order order = OrderDBManager.getOrderBySn(activity, orderId);
                                    // When no order is stored, a new one is written, but the local
                                    // variable stays null, so the detailed log a few lines down is
                                    // skipped for that case.
                                    if (order == null) {
                                        SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result isSuccess: no order in DBManager", 0);
                                        OrderDBManager.updateOrder(activity, new Order(uid, orderId, 2, product_id, purchase.getOriginalJson(), purchase.getOrderId(), ""));
                                    } else {
                                        SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result isSuccess: had order in DBManager", 0);
                                        // Writing status 2 before the server call means that if
                                        // the call never succeeds, a later doInBackground for this
                                        // order takes the resend branch instead of buying again.
                                        order.setOrderStatus(2);
                                        order.setPurchaseData(purchaseData);
                                        order.setTradeseq(tradeseq);
                                        OrderDBManager.updateOrder(activity, order);
                                    }

                                    if (order != null) {
                                        SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener Success:{order:" + "[user_id:" + order.getUserId() + ",order_sn:" + order.getOrderSn() + ",product_id" + order.getProductId() + ",purchase_data" + order.getPurchaseData() + ",tradeseq" + order.getTradeseq() + "]}", 0);
                                    }

                                    // Final copies so the anonymous AsyncTask below can capture
                                    // the values.
                                    final String orderId1 = orderId;
                                    final String purchaseData1 = purchaseData;
                                    final String tradeseq1 = tradeseq;
                                    // The server call runs on this task's background thread; its
                                    // onPostExecute shows the result and writes status 3 on
                                    // success.
                                    new AsyncTask<Void, Void, String>() {

                                        @Override
                                        protected String doInBackground(Void... params) {

                                            String res = "";
                                            //finish consuming
                                            // 直接通知服务器，充值成功了
                                            Map<String, String> payload = new HashMap<String, String>();
                                            payload.put("purchase", purchaseData1);
                                            payload.put("order_sn", orderId1);
                                            payload.put("tradeseq", tradeseq1);

                                            try {
                                                res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                int retcode = new JSONObject(res).getInt("error_code");
                                                int loop = 1;
                                                // Loop starts at 1 and runs while loop is at most 3,
                                                // so there are at most three retries after the first
                                                // request, four requests in all, and it stops on
                                                // error_code 0.
                                                while (retcode != 0 && loop <= 3) {
                                                    res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                    loop++;
                                                    retcode = new JSONObject(res).getInt("error_code");
                                                }
                                                SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER:{res:" + res + "}", 0);
                                            } catch (IOException e) {
                                                // After a network failure a fresh batch of up to
                                                // four requests is made, so one delivery can send up
                                                // to eight requests across both batches; a failure
                                                // in the second batch is only logged.
                                                SDKLog.writeLogToFile("IOException - GooglePlayPurchaseHelper:OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER", 2, e);
                                                //此处有异常后再调用一次
                                                try {
                                                    res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                    int retcode = new JSONObject(res).getInt("error_code");
                                                    int loop = 1;
                                                    while (retcode != 0 && loop <= 3) {
                                                        res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                        loop++;
                                                        retcode = new JSONObject(res).getInt("error_code");
                                                    }
                                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER:{res:" + res + "}", 0);
                                                } catch (Exception e1) {
                                                    SDKLog.writeLogToFile("IOException2 - GooglePlayPurchaseHelper:OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER", 2, e);
                                                }
                                            } catch (JSONException e) {
                                                // A reply without a readable error_code gets the
                                                // same fresh batch of up to four requests as the
                                                // network failure above.
                                                SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper:OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER", 2, e);
                                                //此处有异常后再调用一次
                                                try {
                                                    res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                    int retcode = new JSONObject(res).getInt("error_code");
                                                    int loop = 1;
                                                    while (retcode != 0 && loop <= 3) {
                                                        res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                        loop++;
                                                        retcode = new JSONObject(res).getInt("error_code");
                                                    }
                                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER:{res:" + res + "}", 0);
                                                } catch (Exception e1) {
                                                    SDKLog.writeLogToFile("JSONException2 - GooglePlayPurchaseHelper:OnConsumeFinishedListener result isSuccess COMPLETE_GOOGLE_ORDER", 2, e);
                                                }
                                            }

                                            // Holds the last reply received, or the empty string
                                            // if every request threw, which onPostExecute then
                                            // treats as a JSON error.
                                            return res;
                                        }

                                        @Override
                                        protected void onPostExecute(String result) {
                                            try {
                                                JSONObject json = new JSONObject(result);

                                                int retcode = json.getInt("error_code");
                                                // Falls back to the offerFailed text when the reply
                                                // has no error_msg.
                                                String msg = json.optString("error_msg", XinydUtils.getWords("offerFailed"));

                                                // A nonzero code leaves the order at status 2 and
                                                // keeps the missing-order record, so the purchase
                                                // can still be resent later.
                                                if (retcode != 0) {
                                                    SDKLog.writeLogTOFile("GooglePlayPurchaseHelper:OnConsumeFinishedListener result isSuccess: COMPLETE_GOOGLE_ORDER{res:" + result + "}", 1);
                                                    XinydPurchaseUtils.complain(activity, msg);

                                                    if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                        Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer failed");
                                                    }
                                                } else {
                                                    //置为已发奖
                                                    MissingOrderDBManager.getInstance(activity).deletePurchasedInfo(tradeseq1);
                                                    // Runs after the missing-order record is deleted by
                                                    // trade number; status 3 makes any later
                                                    // doInBackground for this order stop at its status
                                                    // check.
                                                    OrderDBManager.updateOrderStatus(activity, orderId1, 3);

                                                    SDKLog.writeLogTOFile("GooglePlayPurchaseHelper:OnConsumeFinishedListener result isSuccess: updateOrderStatus{orderId1:" + orderId1 + "," + "status:3}", 0);


                                                    // 移除首单标记
                                                    if (Constant.first_double_on && goods != null) {
                                                        // The goods field is set only by the Goods
                                                        // constructor, so redeliveries and direct buys never
                                                        // remove a first-purchase mark.
                                                        XinydPurchaseUtils.removeChargeID(goods);
                                                    }

                                                    //刷新首充翻倍
                                                    if (Constant.gppf != null) {
                                                        // Refreshed only when Constant.gppf is set; it is
                                                        // refreshed after every confirmed delivery, whether
                                                        // or not goods is present.
                                                        Constant.gppf.refreshFirstDouble();
                                                    }

                                                    XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerSuccess"));
                                                    if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                        Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(1, "offer success");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper result isSuccess:OnConsumeFinishedListener updateOrderStatus", 2, e);
                                                XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerException"));
                                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer failed");
                                                }
                                            } finally {
                                                // Dismisses whatever dialog is showing once the
                                                // server result has been handled, including after a
                                                // parse failure.
                                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                                    waitingDialog.dismiss();
                                                }
                                            }
                                        }
                                    }.execute();
                                } else {
                                    // Handle consume failed.
                                    count++;
                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener:consume result is false, result:{" + result.toString() + "}", 2);
                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener:consume result is false. result response: " + (result == null ? "null" : result.getResponse()) + ", result message: " + (result == null ? "null" : result.getMessage()), 2);
                                    XinydPurchaseUtils.complain(activity, XinydUtils.getWords("consumeFailed"));
                                    // Worked count: the first failed result makes count 1, so the
                                    // consume is retried once with this listener; the second makes
                                    // count 2, so the purchase is recorded at status 2 and sent to
                                    // the server without a further consume.
                                    if (count <= 1) {
                                        // Passing this keeps the same count field, which is what
                                        // limits the consume to one retry.
                                        mHelper.consumeAsync(purchase, this);
                                    } else {
                                        // The payload is the order serial number here as well, so
                                        // these lines mirror the success path's status-2
                                        // bookkeeping.
                                        String orderId = purchase.getDeveloperPayload();
                                        String tradeseq = purchase.getOrderId();
                                        String purchaseData = purchase.getOriginalJson();
                                        Order order = OrderDBManager.getOrderBySn(activity, orderId);
                                        if (order == null) {
                                            SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result is false: no order in DBManager", 0);
                                            // As in the success path, the local order stays null
                                            // after this write, so the detailed log below is
                                            // skipped.
                                            OrderDBManager.updateOrder(activity, new Order(uid, orderId, 2, product_id, purchase.getOriginalJson(), purchase.getOrderId(), ""));
                                        } else {
                                            SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result is false: had order in DBManager", 0);
                                            order.setOrderStatus(2);
                                            order.setPurchaseData(purchaseData);
                                            order.setTradeseq(tradeseq);
                                            OrderDBManager.updateOrder(activity, order);
                                        }

                                        if (order != null) {
                                            SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result is false:{order:" + "[user_id:" + order.getUserId() + ",order_sn:" + order.getOrderSn() + ",product_id" + order.getProductId() + ",purchase_data" + order.getPurchaseData() + ",tradeseq" + order.getTradeseq() + "]}", 0);
                                        }

                                        final String orderId1 = orderId;
                                        final String purchaseData1 = purchaseData;
                                        final String tradeseq1 = tradeseq;
                                        // Same server call and reply handling as the success path;
                                        // only the log text differs, and the fallback batches
                                        // after an exception log no reply.
                                        new AsyncTask<Void, Void, String>() {

                                            @Override
                                            protected String doInBackground(Void... params) {
                                                String res = "";
                                                //finish consuming
                                                // 直接通知服务器，充值成功了
                                                Map<String, String> payload = new HashMap<String, String>();
                                                payload.put("purchase", purchaseData1);
                                                payload.put("order_sn", orderId1);
                                                payload.put("tradeseq", tradeseq1);
                                                try {
                                                    res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));

                                                    int retcode = new JSONObject(res).getInt("error_code");
                                                    int loop = 1;

                                                    // Up to four requests in this batch, as traced for
                                                    // the success path.
                                                    while (retcode != 0 && loop <= 3) {
                                                        res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                        loop++;
                                                        retcode = new JSONObject(res).getInt("error_code");
                                                    }
                                                    SDKLog.writeLogTOFile("IabHelper.OnConsumeFinishedListener result is false COMPLETE_GOOGLE_ORDER:{res:" + res + "}", 0);
                                                } catch (IOException e) {
                                                    SDKLog.writeLogToFile("IOException - GooglePlayPurchaseHelper:OnConsumeFinishedListener result is false COMPLETE_GOOGLE_ORDER", 2, e);
                                                    //此处有异常后再调用一次
                                                    try {
                                                        res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                        int retcode = new JSONObject(res).getInt("error_code");
                                                        int loop = 1;
                                                        while (retcode != 0 && loop <= 3) {
                                                            res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                            loop++;
                                                            retcode = new JSONObject(res).getInt("error_code");
                                                        }
                                                    } catch (Exception e1) {
                                                        SDKLog.writeLogToFile("IOException2 - GooglePlayPurchaseHelper:OnConsumeFinishedListener result is false COMPLETE_GOOGLE_ORDER", 2, e);
                                                    }
                                                } catch (JSONException e) {
                                                    SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper:OnConsumeFinishedListener result is false COMPLETE_GOOGLE_ORDER", 2, e);
                                                    //此处有异常后再调用一次
                                                    try {
                                                        res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                        int retcode = new JSONObject(res).getInt("error_code");
                                                        int loop = 1;
                                                        while (retcode != 0 && loop <= 3) {
                                                            res = XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid("complete_google_order"));
                                                            loop++;
                                                            retcode = new JSONObject(res).getInt("error_code");
                                                        }
                                                    } catch (Exception e1) {
                                                        SDKLog.writeLogToFile("JSONException2 - GooglePlayPurchaseHelper:OnConsumeFinishedListener result is false COMPLETE_GOOGLE_ORDER", 2, e);
                                                    }
                                                }
                                                // The empty string if every request threw, otherwise
                                                // the last reply.
                                                return res;
                                            }

                                            @Override
                                            protected void onPostExecute(String result) {
                                                try {
                                                    JSONObject json = new JSONObject(result);
                                                    int retcode = json.getInt("error_code");
                                                    String msg = json.optString("error_msg", XinydUtils.getWords("offerFailed"));

                                                    if (retcode != 0) {
                                                        SDKLog.writeLogTOFile("GooglePlayPurchaseHelper:OnConsumeFinishedListener result is false: COMPLETE_GOOGLE_ORDER{res:" + result + "}", 1);
                                                        XinydPurchaseUtils.complain(activity, msg);

                                                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer failed");
                                                        }
                                                    } else {
                                                        //置为已发奖
                                                        MissingOrderDBManager.getInstance(activity).deletePurchasedInfo(tradeseq1);
                                                        OrderDBManager.updateOrderStatus(activity, orderId1, 3);

                                                        SDKLog.writeLogTOFile("GooglePlayPurchaseHelper:OnConsumeFinishedListener result is false: updateOrderStatus{orderId1:" + orderId1 + "," + "status:3}", 0);

                                                        // 移除首单标记
                                                        if (Constant.first_double_on && goods != null) {
                                                            XinydPurchaseUtils.removeChargeID(goods);
                                                        }

                                                        //刷新首充翻倍
                                                        if (Constant.gppf != null) {
                                                            Constant.gppf.refreshFirstDouble();
                                                        }

                                                        XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerSuccess"));
                                                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(1, "offer success");
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper:OnConsumeFinishedListener updateOrderStatus", 2, e);
                                                    XinydPurchaseUtils.complain(activity, XinydUtils.getWords("offerException"));
                                                    if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                        Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer failed");
                                                    }
                                                } finally {
                                                    if (waitingDialog != null && waitingDialog.isShowing()) {
                                                        waitingDialog.dismiss();
                                                    }
                                                }
                                            }
                                        }.execute();
                                    }
                                    // Runs on both retry counts, so the listener receives -1 for
                                    // each failed consume, and after the second one may also
                                    // receive 1 later from the server task.
                                    if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                        Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "consume failed");
                                    }

                                    if (waitingDialog != null && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }
                                }
                                // Runs right after either branch, including just after the server
                                // task starts, so the dialog can close before the server reply
                                // arrives; that task's onPostExecute checks isShowing before
                                // dismissing.
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                            }
                        }
                    };

                    // Created only after all three listeners are assigned, so the callbacks
                    // triggered by startSetup always find them set.
                    mHelper = new IabHelper(activity, Constant.base64EncodedPublicKey);
                    // Debug logging for IabHelper follows the SDK-wide Constant.isDebugMode
                    // switch.
                    mHelper.enableDebugLogging(Constant.isDebugMode);

                    // Setup success leads to the inventory query; setup failure reports -1, clears
                    // the buying flag and shows the setupFailed message.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                SDKLog.writeLogTOFile("IabHelper.OnIabSetupFinishedListener: IabResult setup fail{result:" + result.toString() + "}", 0);
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper startSetup failed");
                                }

                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                                //出现错误,解锁购买按钮
                                Constant.googleplayBuyingFlag = false;

                                XinydPurchaseUtils.complain(activity, XinydUtils.getWords("setupFailed"));
                            } else if (mHelper == null) {
                                // Reached only if mHelper became null between startSetup and this
                                // callback; it reports -1 and closes the dialog without clearing
                                // the buying flag.
                                SDKLog.writeLogTOFile("IabHelper.OnIabSetupFinishedListener: {result:" + result.toString() + ",mHelper:" + mHelper + "}", 0);
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                }
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                            } else {
                                //售前检查现有购物车没有未消耗的数据
                                try {
                                    // The inventory query is the only way into the purchase or
                                    // consume steps; if it throws, the error is only logged and
                                    // the listener gets no result.
                                    mHelper.queryInventoryAsync(mGotInventoryListener);
                                } catch (Exception e) {
                                    SDKLog.writeLogToFile("Exception - GooglePlayPurchaseHelper:QueryInventoryFinishedListener", 2, e);
                                }
                            }
                        }
                    });
                }
            }
        }
        // On the IabHelper path this is reached right after startSetup, long before the purchase
        // completes, so onPostExecute runs while the callbacks are still pending.
        return null;
    }

    /**
     * On the resend path the task is finished by now; on the IabHelper path this closes the
     * initial dialog early, and the purchase callback shows a new one when it runs on the purchase
     * activity.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        super.onPostExecute(result);
    }

    /**
     * The serial number passed to the constructor; callbacks that work on a leftover purchase use
     * a local copy taken from the payload and leave this field unchanged.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns null until doInBackground reaches the IabHelper path, and stays null on the resend
     * and early-failure paths.
     */
    public IabHelper getmHelper() {
        return mHelper;
    }
}
