package com.bravalio.platform.android;

/**
 * Callbacks that the game hands in to the SDK.
 */
public class Xinyd {
    public interface GetTpUserGameInfoListener {
        void onSuccess(String res);

        void onFailed(String res, int errorCode, String errorMsg);

        void onException(Exception e);
    }

    public interface GooglePlayPurchaseListener {
        void onGooglePlayPurchaseComplete(int code, String msg);
    }

    /**
     * The purchase screen, told to redraw its first-charge marks after a delivery.
     */
    public interface FirstDoubleScreen {
        void refreshFirstDouble();
    }
}
