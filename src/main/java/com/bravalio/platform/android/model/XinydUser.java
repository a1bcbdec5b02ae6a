package com.bravalio.platform.android.model;

/**
 * The platform user that is logged in.
 */
public class XinydUser {
    private final String userId;

    public XinydUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
