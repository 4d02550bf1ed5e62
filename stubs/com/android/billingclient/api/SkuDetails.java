// Stand-in for the Play Billing library's product details (see BillingClient.java).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String skuType;

    SkuDetails(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }
}
