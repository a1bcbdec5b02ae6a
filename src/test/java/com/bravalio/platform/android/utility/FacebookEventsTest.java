/*
 * Calls XinydUtils.fbLogEvent and fbLogPurchase and finds each event in the log line the Facebook
 * SDK writes when it creates an app event, as captured by ShadowLog.
 */
package com.bravalio.platform.android.utility;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.bravalio.platform.android.Await;
import com.bravalio.platform.android.Constant;
import com.facebook.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.facebook.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;

/** Facebook app events, from their starters, through the Facebook SDK (nothing leaves the machine). */
@RunWith(RobolectricTestRunner.class)
public class FacebookEventsTest {
    @Before
    public void setUp() {
        Constant.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.setApplicationId("1234567890");
        // Debug mode with APP_EVENTS logging makes the SDK write a "Created app event" line per
        // event; EXPLICIT_ONLY keeps events queued until an explicit flush.
        Settings.setIsDebugEnabled(true);
        Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
    }

    private String loggedEvent(String part) throws InterruptedException {
        // A one-element array lets the lambda hand back the match; the loop keeps the last
        // matching line, not the first.
        final String[] found = {null};
        Await.until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("Created app event") && item.msg.contains(part)) {
                    found[0] = item.msg;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void eventIsLoggedWithItsValueAndParameters() throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("stage", "forest");
        XinydUtils.fbLogEvent("level_up", 2.5, parameters);
        String event = loggedEvent("level_up");
        // The value is logged as _valueToSum, and each entry of the Bundle as an event parameter.
        assertTrue(event, event.contains("\"_valueToSum\":2.5"));
        assertTrue(event, event.contains("\"stage\":\"forest\""));
    }

    @Test
    public void purchaseIsLoggedInUsDollars() throws Exception {
        XinydUtils.fbLogPurchase(new BigDecimal("4.99"));
        String event = loggedEvent("fb_mobile_purchase");
        // fbLogPurchase takes only an amount; the currency logged is USD.
        assertTrue(event, event.contains("\"_valueToSum\":4.99"));
        assertTrue(event, event.contains("\"fb_currency\":\"USD\""));
    }
}
