package util;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that the billing service reported, by sku.
 */
public class Lost_Inventory {

    private Map<String, Lost_Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Lost_Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
