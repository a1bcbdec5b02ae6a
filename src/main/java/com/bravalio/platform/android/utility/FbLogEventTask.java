/*
 * Replaces the shared Facebook events logger with one for the current activity, then logs one
 * event on a separate thread.
 */
package com.bravalio.platform.android.utility;

import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.bravalio.platform.android.Constant;

class FbLogEventTask implements Runnable {
    private final String eventName;
    private final double valueToSum;
    private final Bundle parameters;

    FbLogEventTask(String eventName, double valueToSum, Bundle parameters) {
        this.eventName = eventName;
        this.valueToSum = valueToSum;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        // FbLogEventThread reads this shared field, so it must be assigned before that thread
        // starts.
        Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
        new Thread(new FbLogEventThread(eventName, valueToSum, parameters)).start();
    }
}
