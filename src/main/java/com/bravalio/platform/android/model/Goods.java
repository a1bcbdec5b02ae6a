package com.bravalio.platform.android.model;

/**
 * An item of the game's shop. extra is its Google Play SKU.
 */
public class Goods {
    private final int product_id;
    private final String extra;

    public Goods(int product_id, String extra) {
        this.product_id = product_id;
        this.extra = extra;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getExtra() {
        return extra;
    }
}
