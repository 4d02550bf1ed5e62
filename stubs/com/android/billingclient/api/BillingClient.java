// Stand-in for the Play Store's billing service (Play Billing library 3.x), which is not served here:
// the account's owned purchases are kept in memory, each answer is posted to the main looper, and a
// billing flow ends unpaid unless a test has called payNextFlow().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final String TAG = "BillingClient";
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static boolean payNextFlow;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the library uses it to reach the Play Store app.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Only for tests: the next billing flow buys its SKU instead of ending unpaid. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /**
     * Setup always ends OK here and onBillingServiceDisconnected is never called, while the
     * library's connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature is OK here, while the library answers FEATURE_NOT_SUPPORTED for one the store
     * lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Any SKU string gets details here, while the library leaves out products not set up for the
     * app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku, params.skuType));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * No call here checks ready, while the library answers SERVICE_DISCONNECTED before a
     * connection is made.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.skuType.equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.skuDetails;
        if (!payNextFlow) {
            Log.i(TAG, "billing flow for " + skuDetails.getSku() + " ended unpaid");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            payNextFlow = false;
            Purchase purchase = new Purchase(skuDetails.getSku(), skuDetails.skuType, UUID.randomUUID().toString(), false);
            ownedPurchases.add(purchase);
            Log.i(TAG, "billing flow bought " + purchase);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int index = ownedIndex(params.purchaseToken);
        if (index >= 0) {
            Purchase purchase = ownedPurchases.get(index);
            ownedPurchases.set(index, new Purchase(purchase.getSku(), purchase.skuType, purchase.getPurchaseToken(), true));
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(index)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int index = ownedIndex(params.purchaseToken);
        if (index >= 0) {
            ownedPurchases.remove(index);
        }
        mainHandler.post(() -> listener.onConsumeResponse(result(index), params.purchaseToken));
    }

    private static int ownedIndex(String purchaseToken) {
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedPurchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    private static BillingResult result(int ownedIndex) {
        return new BillingResult(ownedIndex >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    public static class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Nothing is checked here, while the library's build throws without a listener or
         * enablePendingPurchases().
         */
        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }
}
