/*
 * Shows the message as a short toast; complain calls it on the UI thread.
 */
package com.bravalio.platform.android.utility;

import android.content.Context;
import android.widget.Toast;

public class XinydToastUtil {
    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
