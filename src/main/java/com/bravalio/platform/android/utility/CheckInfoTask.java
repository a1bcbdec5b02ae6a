/*
 * Logs out of Facebook and then starts a Google login check for one server id, with results
 * reaching the caller's listener through CheckInfoListener. Logout runs first, and its failures
 * are only printed, so they never block the Google check.
 */
package com.bravalio.platform.android.utility;

import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;

import java.util.concurrent.Executors;

class CheckInfoTask implements Runnable {
    private final String serverId;
    private final Xinyd.GetTpUserGameInfoListener listener;

    CheckInfoTask(String serverId, Xinyd.GetTpUserGameInfoListener getTpUserGameInfoListener) {
        this.serverId = serverId;
        this.listener = getTpUserGameInfoListener;
    }

    @Override
    public void run() {
        // Log out of both Facebook sessions before the Google account check
        try {
            FacebookFunction.getInstance(Constant.activity).logout(null);
            NewFBFunction.getInstance(Constant.activity).logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If getNewInstance returns null, nothing runs and this code never calls the listener.
        GoogleLoginHelper googleLoginHelper = GoogleLoginHelper.getNewInstance(Constant.activity, "check_info", new CheckInfoListener(listener));
        if (googleLoginHelper != null) {
            googleLoginHelper.setServerId(serverId);
            // From Honeycomb on, the helper runs on a new cached thread pool created for each
            // check; earlier platforms use plain execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                googleLoginHelper.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                googleLoginHelper.execute();
            }
        }
    }
}
