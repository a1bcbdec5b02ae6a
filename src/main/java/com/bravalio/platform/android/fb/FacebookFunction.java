package com.bravalio.platform.android.fb;

import android.app.Activity;

import com.facebook.Session;

/**
 * The Facebook login of the SDK.
 */
public class FacebookFunction {
    private static FacebookFunction instance = null;

    public static synchronized FacebookFunction getInstance(Activity activity) {
        if (instance == null) {
            instance = new FacebookFunction();
        }
        return instance;
    }

    /**
     * Closes the active Facebook session and clears its token. The callback, when given, hears
     * the session close.
     */
    public void logout(Session.StatusCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (callback != null) {
                session.addCallback(callback);
            }
            session.closeAndClearTokenInformation();
        }
    }
}
