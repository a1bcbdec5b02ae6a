package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;
import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared state of the SDK. The game sets the public fields before it calls the SDK.
 */
public class Constant {
    public static Activity activity = null;
    public static Activity purchaseActivity = null;

    public static String resPackageName = "";
    public static String packageName = "";
    public static String platformURL = "";
    public static String base64EncodedPublicKey = "";

    public static boolean isDebugMode = false;
    public static boolean googleplayBuyingFlag = false;
    public static boolean first_double_on = false;

    public static XinydUser CURRENT_USER = null;

    public static List<GooglePlayPurchaseHelper> GooglePlayPurchaseHelpers = new ArrayList<GooglePlayPurchaseHelper>();
    public static Xinyd.GooglePlayPurchaseListener mXinydGooglePlayPurchaseListener = null;
    public static Xinyd.FirstDoubleScreen gppf = null;

    public static AppEventsLogger fbAppEventsLogger = null;

    /**
     * Product ids of the goods that still carry the first-charge mark.
     */
    public static Set<Integer> chargeIDs = new HashSet<Integer>();
}
