package com.bravalio.platform.android;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: each line goes to the Android log and, once the game has set Constant.activity, to
 * sdk_log.txt in the app's files folder.
 */
public class SDKLog {
    private static final String TAG = "SDKLog";
    private static final String[] LEVELS = {"INFO", "WARN", "ERROR"};

    /**
     * level: 0 info, 1 warning, 2 error.
     */
    public static void writeLogTOFile(String msg, int level) {
        writeLogToFile(msg, level, null);
    }

    public static synchronized void writeLogToFile(String msg, int level, Exception e) {
        Log.println(level == 2 ? Log.ERROR : level == 1 ? Log.WARN : Log.INFO, TAG, e == null ? msg : msg + "\n" + Log.getStackTraceString(e));
        if (Constant.activity == null) {
            return;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(Constant.activity.getFilesDir(), "sdk_log.txt"), true))) {
            out.println(date + " " + LEVELS[level] + " " + msg);
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (IOException io) {
            Log.e(TAG, "can not write the log file", io);
        }
    }
}
