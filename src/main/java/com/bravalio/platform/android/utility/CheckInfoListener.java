/*
 * Turns Google login callbacks into the three outcomes of the game-info listener. An exception
 * goes to onException. A failure without an exception goes to onFailed with no payload. A
 * completed response goes to onFailed or onSuccess, chosen by its short error code, and both carry
 * the response extras. If the wrapped listener is null, every callback is dropped.
 */
package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

class CheckInfoListener implements GoogleLoginHelper.GoogleLoginListener {
    private final Xinyd.GetTpUserGameInfoListener listener;

    CheckInfoListener(Xinyd.GetTpUserGameInfoListener getTpUserGameInfoListener) {
        listener = getTpUserGameInfoListener;
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Exception exception) {
        // An exception takes precedence, so when one is present the error code and message are not
        // forwarded.
        if (exception != null) {
            if (listener != null) {
                listener.onException(exception);
            }
        } else if (listener != null) {
            listener.onFailed(null, errorCode, errorMsg);
        }
    }

    @Override
    public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
        // Any exception thrown while reading the response, including a null response, is reported
        // through onException and does not escape the callback.
        try {
            String res = xinydResponse.getExtras();
            int errorCode = xinydResponse.getShortErrorCode();
            String errorMsg = xinydResponse.getMsg();
            XinydUtils.logE("google check Info errorCode: " + errorCode + " , errorMsg: " + errorMsg);
            // A nonzero code is a failure and code 0 a success, whatever the message.
            if (listener != null && errorCode != 0) {
                listener.onFailed(res, errorCode, errorMsg);
            }
            // Only one branch fires per response; for example, code 0 calls only onSuccess(res),
            // and code 5 calls only onFailed(res, 5, msg).
            if (listener != null && errorCode == 0) {
                listener.onSuccess(res);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onException(e);
            }
        }
    }
}
