// Stand-in for Google Play Billing's Purchase and its PurchasesResult.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only a sku, unlike the library's JSON-backed Purchase.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
