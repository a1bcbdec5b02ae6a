/*
 * Parses a platform answer once, in the constructor. A missing error_code throws JSONException, a
 * missing error_msg becomes an empty string, and a missing extras stays null.
 */
package com.bravalio.platform.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the platform: {"error_code":0,"error_msg":"","extras":...}.
 */
public class XinydResponse {
    private final int errorCode;
    private final String msg;
    private final String extras;

    public XinydResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        errorCode = object.getInt("error_code");
        msg = object.optString("error_msg");
        extras = object.optString("extras", null);
    }

    public int getShortErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getExtras() {
        return extras;
    }
}
