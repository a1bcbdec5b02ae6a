/*
 * Holds one local Google Play order in the form of an OrderDBManager row. Status, purchase data
 * and tradeseq change as a purchase advances, and the other fields are fixed at construction.
 */
package com.bravalio.platform.android.model;

/**
 * A local Google Play order. Status: 0 new, 1 paid, 2 consumed and not yet delivered,
 * 3 delivered, 4 nothing bought.
 */
public class Order {
    private final String userId;
    private final String orderSn;
    private int orderStatus;
    private final int productId;
    private String purchaseData;
    private String tradeseq;
    private final String sku;

    /**
     * A new order starts at status 0 with empty purchase data and an empty tradeseq.
     */
    public Order(String userId, String orderSn, int productId, String sku) {
        this(userId, orderSn, 0, productId, "", "", sku);
    }

    public Order(String userId, String orderSn, int orderStatus, int productId, String purchaseData, String tradeseq, String sku) {
        this.userId = userId;
        this.orderSn = orderSn;
        this.orderStatus = orderStatus;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.tradeseq = tradeseq;
        this.sku = sku;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Any int is accepted, and nothing here keeps the status within 0 to 4.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public void setTradeseq(String tradeseq) {
        this.tradeseq = tradeseq;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        // Joins every field as key:value pairs separated by commas, with the key names of the
        // table's columns.
        return "user_id:" + userId + ",order_sn:" + orderSn + ",status:" + orderStatus + ",product_id:" + productId
                + ",purchase_data:" + purchaseData + ",tradeseq:" + tradeseq + ",sku:" + sku;
    }
}
