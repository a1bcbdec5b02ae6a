/*
 * Posts the device's first Google account and a server id to the platform under the action's mid
 * on a background thread, then reports on the UI thread. Callers build it with getNewInstance, may
 * call setServerId, then execute it. doInBackground stores any exception in a field, and
 * onPostExecute reads that field to choose between onFailed with code -1 and onComplete with the
 * parsed answer and Constant.CURRENT_USER.
 */
package com.bravalio.platform.android.google.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.AsyncTask;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's Google account to the platform for an action, off the UI thread, and hands
 * the platform's answer to the listener on the UI thread.
 */
public class GoogleLoginHelper extends AsyncTask<Void, Void, XinydResponse> {
    public interface GoogleLoginListener {
        void onFailed(int errorCode, String errorMsg, Exception exception);

        void onComplete(XinydResponse xinydResponse, XinydUser xinydUser);
    }

    private final String action;
    private final String account;
    private final GoogleLoginListener listener;
    /**
     * Defaults to empty, so the payload always carries a server_id field.
     */
    private String serverId = "";
    private Exception exception = null;

    private GoogleLoginHelper(String action, String account, GoogleLoginListener listener) {
        this.action = action;
        this.account = account;
        this.listener = listener;
    }

    /**
     * Returns null when there is no activity or no Google account on the device.
     */
    public static GoogleLoginHelper getNewInstance(Activity activity, String action, GoogleLoginListener listener) {
        if (activity == null) {
            return null;
        }
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return null;
        }
        // When several Google accounts exist, only the first one returned is sent.
        return new GoogleLoginHelper(action, accounts[0].name, listener);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    protected XinydResponse doInBackground(Void... params) {
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("account", account);
        payload.put("server_id", serverId);
        try {
            // Network failures, a body that is not JSON and a missing error_code all end in the
            // catch below.
            return new XinydResponse(XinydUtils.makeRequest(Constant.platformURL, payload, XinydMid.mid(action)));
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(XinydResponse response) {
        if (exception != null) {
            listener.onFailed(-1, exception.getMessage(), exception);
        } else {
            // A non-zero error_code from the platform still arrives here, so the listener must
            // check getShortErrorCode.
            listener.onComplete(response, Constant.CURRENT_USER);
        }
    }
}
