/*
 * Holds verified purchases keyed by sku: a second purchase of the same sku replaces the first, and
 * getPurchase returns null for an sku not owned.
 */
package com.evvelio.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that Google Play says the user owns, by sku.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
