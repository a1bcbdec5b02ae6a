package com.bravalio.platform.android.fb;

import android.app.Activity;

/**
 * The newer Facebook login of the SDK. It shares the Facebook session of FacebookFunction.
 */
public class NewFBFunction {
    private static NewFBFunction instance = null;
    private final Activity activity;

    private NewFBFunction(Activity activity) {
        this.activity = activity;
    }

    public static synchronized NewFBFunction getInstance(Activity activity) {
        if (instance == null) {
            instance = new NewFBFunction(activity);
        }
        return instance;
    }

    public void logout() {
        FacebookFunction.getInstance(activity).logout(null);
    }
}
