/*
 * Logs one Facebook app event through the shared logger in Constant, which must already be set, as
 * FbLogEventTask does before starting it.
 */
package com.bravalio.platform.android.utility;

import android.os.Bundle;

import com.bravalio.platform.android.Constant;

class FbLogEventThread implements Runnable {
    private final String eventName;
    private final double valueToSum;
    private final Bundle parameters;

    FbLogEventThread(String eventName, double valueToSum, Bundle parameters) {
        this.eventName = eventName;
        this.valueToSum = valueToSum;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        Constant.fbAppEventsLogger.logEvent(eventName, valueToSum, parameters);
    }
}
