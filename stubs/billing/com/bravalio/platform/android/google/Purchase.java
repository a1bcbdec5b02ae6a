/*
 * Stand-in for Google Play in-app billing (see IabHelper): a purchase, with the JSON that the
 * store signs for it.
 */
package com.bravalio.platform.android.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final int purchaseState;
    private final String originalJson;

    /**
     * Built from four fields, with the JSON generated from them. The billing sample's Purchase
     * instead parses the JSON the store returns and keeps its signature, token, package name and
     * purchase time, none of which exist here.
     */
    Purchase(String orderId, String sku, String developerPayload, int purchaseState) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseState", purchaseState).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        // The billing sample's toString also names the item type, which this class does not have.
        return "PurchaseInfo:" + originalJson;
    }
}
