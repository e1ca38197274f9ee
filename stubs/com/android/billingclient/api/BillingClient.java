// Stand-in for Google Play Billing's BillingClient: a store where nothing is owned or listed unless a
// test records it with setOwnedPurchases or setSkuPrice. Every answer is posted to the main looper
// (0 is OK).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<String>> ownedSkus = new HashMap<>();
    private static final Map<String, String> skuPrices = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: replaces the owned purchases of this type; no skus clears them. */
    public static void setOwnedPurchases(String skuType, String... skus) {
        ownedSkus.put(skuType, Arrays.asList(skus));
    }

    /** For tests only: lists the sku of this type at the price; a null price takes it off the store. */
    public static void setSkuPrice(String skuType, String sku, String price) {
        skuPrices.put(skuType + "/" + sku, price);
    }

    /**
     * The context is ignored, unlike Play Billing, which uses it to bind the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports 0 without binding a service; onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(0);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        List<String> skus = ownedSkus.get(skuType);
        if (skus != null) {
            for (String sku : skus) {
                purchases.add(new Purchase(sku));
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            String price = skuPrices.get(params.type + "/" + sku);
            if (price != null) {
                details.add(new SkuDetails(sku, price));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(0, details);
            }
        });
    }

    /** The flow always ends unpaid: 1 (user cancelled) and no purchases. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(1, null);
            }
        });
        return 1;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
