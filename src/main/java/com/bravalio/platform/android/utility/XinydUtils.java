/*
 * Holds small SDK helpers. They cover screen size and dp or sp to pixel sums, a loading dialog
 * built in code, string lookup by resource name, a blocking form POST to the platform, and
 * Facebook logging handed to the UI thread. makeRequest blocks, so it must run off the UI thread.
 * getWords, fbLogEvent and fbLogPurchase read Constant.activity, which must be set first.
 */
package com.bravalio.platform.android.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class XinydUtils {
    private static final String TAG = "XinydUtils";

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 20 dp at density 1.5 gives
        // 30.5, so 30, and at density 1.33 gives 27.1, so 27.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * A dialog with a spinner and the text beside it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dip2px(context, 20), dip2px(context, 15), dip2px(context, 20), dip2px(context, 15));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(dip2px(context, 15), 0, 0, 0);

        layout.addView(new ProgressBar(context));
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        // Back cannot dismiss it, so the caller must dismiss the dialog itself.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * The string resource of that name, in the words of the device's language.
     */
    public static String getWords(String key) {
        Context context = Constant.activity;
        // An unknown name gives identifier 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    /**
     * Posts the payload and the method id as a form and returns the answer's body.
     */
    public static String makeRequest(String url, Map<String, String> payload, String mid) throws IOException {
        // Works on a copy, so the caller's map is untouched, and mid overwrites any mid key
        // already in the payload.
        Map<String, String> form = new HashMap<String, String>(payload);
        form.put("mid", mid);
        StringBuilder body = new StringBuilder();
        // Fields follow HashMap iteration order, not the order in which they were put.
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded, so "a b" becomes "a+b", and a null value is sent as
            // empty.
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A stalled server ends in SocketTimeoutException, an IOException, after 15 seconds
            // instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // An HTTP error status makes getInputStream throw IOException, so the caller sees an
            // exception rather than the error body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            // Disconnects on every path, including a failed write or read.
            connection.disconnect();
        }
    }

    /**
     * Logs a Facebook app event.
     */
    public static void fbLogEvent(String eventName, double valueToSum, Bundle parameters) {
        // Hands the event to the UI thread through Constant.activity, so this method returns
        // before the event is logged.
        Constant.activity.runOnUiThread(new FbLogEventTask(eventName, valueToSum, parameters));
    }

    /**
     * Logs a Facebook purchase, in US dollars.
     */
    public static void fbLogPurchase(BigDecimal purchaseAmount) {
        Constant.activity.runOnUiThread(new FbPurchaseTask(purchaseAmount));
    }
}
