/*
 * Creates a fresh shared Facebook logger for the current activity, then passes the purchase amount
 * to a new FbPurchaseThread, which reads that logger.
 */
package com.bravalio.platform.android.utility;

import com.facebook.AppEventsLogger;
import com.bravalio.platform.android.Constant;

import java.math.BigDecimal;

class FbPurchaseTask implements Runnable {
    private final BigDecimal purchaseAmount;

    FbPurchaseTask(BigDecimal purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    @Override
    public void run() {
        Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
        new FbPurchaseThread(purchaseAmount).start();
    }
}
