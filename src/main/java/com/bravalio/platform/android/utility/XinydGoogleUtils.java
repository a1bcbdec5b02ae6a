package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

public class XinydGoogleUtils {
    public static void unlockBuyButtons() {
        Constant.googleplayBuyingFlag = false;
    }

    /**
     * Checks the game info of the device's Google account on that server.
     */
    public static void getTpUserGameInfo(String serverId, Xinyd.GetTpUserGameInfoListener listener) {
        Constant.activity.runOnUiThread(new CheckInfoTask(serverId, listener));
    }
}
