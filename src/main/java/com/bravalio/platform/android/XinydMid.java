package com.bravalio.platform.android;

/**
 * Method ids of the platform's requests.
 */
public class XinydMid {
    /**
     * The platform names each method by its action, so the action is the id that a request
     * carries in its mid field.
     */
    public static String mid(String action) {
        return action;
    }
}
