/*
 * Stand-in for Google Play in-app billing (see IabHelper): the purchases owned when it was asked.
 */
package com.bravalio.platform.android.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
