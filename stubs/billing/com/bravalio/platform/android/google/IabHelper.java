/*
 * Stand-in for Google Play in-app billing, which can't run here: a plain in-memory store with
 * only what GooglePlayPurchaseHelper calls. Setup always succeeds; the inventory holds what was
 * bought and not yet consumed; a purchase is unpaid unless a test of this package sets paying.
 * Answers come on the main looper, as the service's do.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** Set by tests only: whether the next purchases are paid. */
    static boolean paying = false;
    /** Set by tests only: how many of the next consumes fail. */
    static int consumeFailures = 0;
    /** Purchases bought and not yet consumed, by SKU. */
    static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static int lastOrderNumber = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer("setup", new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(owned);
        }
        answer("inventory", new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        answer("purchase " + sku, new Runnable() {
            public void run() {
                if (!paying) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                    return;
                }
                Purchase purchase;
                synchronized (owned) {
                    purchase = new Purchase("GPA.0000-" + (++lastOrderNumber), sku, extraData, 0);
                    owned.put(sku, purchase);
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer("consume " + purchase.getSku(), new Runnable() {
            public void run() {
                IabResult result;
                synchronized (owned) {
                    if (consumeFailures > 0) {
                        consumeFailures--;
                        result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku());
                    } else {
                        owned.remove(purchase.getSku());
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                    }
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void answer(String what, Runnable answer) {
        if (debug) {
            Log.d("IabHelper", what);
        }
        main.post(answer);
    }
}
