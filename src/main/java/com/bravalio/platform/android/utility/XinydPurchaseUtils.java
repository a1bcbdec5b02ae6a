package com.bravalio.platform.android.utility;

import android.app.Activity;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;

public class XinydPurchaseUtils {
    /**
     * Shows the message to the user. Callers run on any thread, so it goes to the UI thread.
     */
    public static void complain(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XinydToastUtil.showMessage(activity, msg);
            }
        });
    }

    /**
     * The goods is no longer a first charge.
     */
    public static void removeChargeID(Goods goods) {
        Constant.chargeIDs.remove(goods.getProduct_id());
    }
}
