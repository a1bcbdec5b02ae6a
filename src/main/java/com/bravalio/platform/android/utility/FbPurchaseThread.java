/*
 * Logs one purchase through the shared Facebook logger, always in the currency of Locale.US, which
 * is US dollars.
 */
package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.Constant;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

class FbPurchaseThread extends Thread {
    private final BigDecimal purchaseAmount;

    FbPurchaseThread(BigDecimal purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    @Override
    public void run() {
        try {
            // Any exception, such as one from a logger left null, is discarded so the thread ends
            // quietly.
            Constant.fbAppEventsLogger.logPurchase(purchaseAmount, Currency.getInstance(Locale.US));
        } catch (Exception e) {
        }
        super.run();
    }
}
