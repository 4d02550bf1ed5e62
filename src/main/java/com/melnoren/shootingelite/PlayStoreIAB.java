/*
 * Wraps the Play Billing client for a Unity game and reports results to Unity as pipe-joined
 * strings. The static init builds one shared instance whose constructor connects the client. On a
 * good connection it runs the SKU details query for three in-app items, then queries owned
 * purchases. Each request goes through executeServiceRequest, which reconnects first if needed.
 * Purchases from the store flow or the owned query pass through handlePurchase, which acknowledges
 * new ones and adds them to mPurchases; the listener built in init then sends the acknowledged
 * SKUs to Unity. Errors go to Unity through onError with one of the ERR_ codes.
 */
package com.melnoren.shootingelite;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayStoreIAB implements PurchasesUpdatedListener {
    private static final String TAG = "PlayStoreIAB";
    /**
     * When true, DebugLog and DebugLogError write to the Android log; when false, they write
     * nothing.
     */
    private static boolean IsDebug = true;

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Created on the first consumeAsync call; tokens are never removed, so each token is consumed
     * at most once per instance.
     */
    private Set<String> mTokensToBeConsumed;
    private BillingClient mBillingClient;

    /**
     * These negative codes are sent to Unity as the first field of an OnError message.
     */
    public static final int ERR_STARTUP = -1;
    public static final int ERR_QUERY_PURCHASED = -2;
    public static final int ERR_PURCHASE = -3;
    public static final int ERR_ACKNOWLEDGED = -4;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 999;
    /**
     * Set true only by a good setup result and false on disconnect; executeServiceRequest reads it
     * to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    /**
     * Starts true, so the first init always builds an instance; the constructor then stores the
     * real Play services check, and later init calls return at once if it failed.
     */
    private static boolean hasGoogleService = true;

    /**
     * Collects every purchase passed to handlePurchase; it is cleared only before an
     * owned-purchases query result is applied, so results from the purchase flow are appended to
     * it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Stays -1 until the first setup callback stores the real response code.
     */
    private int mBillingClientResponseCode = -1;
    /**
     * Filled only by the SKU query in init; initiatePurchaseFlow looks up SKUs here.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    public PlayStoreIAB(
            @NonNull Activity activity,
            @NonNull BillingUpdatesListener billingUpdatesListener) {
        DebugLog("Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;
        // Registering this object as listener routes purchase-flow results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
            .enablePendingPurchases()
            .setListener(this)
            .build();

        // checkPlayServices calls getContext, which returns mActivity, so this must follow the
        // field assignment.
        hasGoogleService = checkPlayServices();

        DebugLog("Starting setup.");
        // The runnable runs only if setup returns OK; the listener callback comes first, so in
        // init the SKU query is issued before the purchases query.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                DebugLog("Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }


    /**
     * Handle a callback that purchases were updated from the Billing library. The BillingUpdatesListener
     * provided by this Activity is notified when purchases are updated.
     * <p>
     * (a)The purchase isn't delivered and acknowledged to user, client should deliver this item to user
     * and acknowledge that purchase has been delivered to user.
     * <p>
     * (b)The purchases is delivered and acknowledged to user, we shouldn't deliver this item again to
     * user unless user consumes it.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        // Handles both live purchase-flow results and owned-purchase query results, since
        // onQueryPurchasesFinished calls it too.
        @BillingResponseCode int resultCode = result.getResponseCode();
        switch (resultCode) {
            case BillingResponseCode.OK:
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                // Passes the whole accumulated list, not only this batch, so the listener in init
                // reports every acknowledged PURCHASED SKU held so far.
                mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
                break;
            case BillingResponseCode.USER_CANCELED:
                DebugLog("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;
            default:
                // Any code other than OK or USER_CANCELED is reported with ERR_QUERY_PURCHASED,
                // including purchase-flow failures.
                onError(ERR_QUERY_PURCHASED, "Error: onPurchasesUpdated resultCode: " + resultCode);
        }
    }

    public void initiatePurchaseFlow(@NonNull final String skuId, final @Nullable String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                DebugLog("Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                SkuDetails skuDetails = null;
                // Details exist only after the init SKU query has succeeded; until then every
                // purchase attempt ends in an ERR_PURCHASE report.
                if (mSkuDetailsMap.containsKey(skuId)) {
                    skuDetails = mSkuDetailsMap.get(skuId);
                }

                if (skuDetails != null) {
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                    // The outcome arrives later through onPurchasesUpdated on this object.
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                } else {
                    onError(ERR_PURCHASE, "No Sku details name: " + skuId);
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Ends the setup process
     */
    public void destroy() {
        DebugLog("Destroying the instance.");
        // The connection is ended and the client cleared only when the client is ready; otherwise
        // the client is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {

        // A null list returns without calling the listener at all.
        if (skuList == null) {
            return;
        }

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // The wrapper forwards the result and list to the caller's listener unchanged.
                mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        }
                    });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Handles the purchase: acknowledges it if needed and adds it to the purchase list.
     *
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are acknowledged; other states, such as pending, are still
        // added to mPurchases below.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            DebugLog("Purchased: " + purchase);

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            DebugLog("Acknowledge purchase: " + purchase);
                            // A good acknowledgement reports this single SKU straight to Unity,
                            // apart from the listener path.
                            onPurchased(Arrays.asList(purchase.getSku()));
                        } else {
                            onError(ERR_ACKNOWLEDGED, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
                        }
                    }
                });
            }
        }

        // Added at once, before the async acknowledgement returns, so the list sent to the
        // listener at the end of onPurchasesUpdated still shows a new purchase as unacknowledged,
        // and the listener's filter skips it there.
        mPurchases.add(purchase);
    }

    public void consumeAsync(final String purchaseToken) {
        // A repeated token is skipped before any request is made.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            DebugLog("Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                // Forwards the consume result to the owner's listener; the one built in init
                // ignores it.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, result);
            }
        };

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
            onError(ERR_QUERY_PURCHASED, "Billing client was null or result code (" + result.getResponseCode()
                + ") was bad - quitting");
            return;
        }

        DebugLog("Query inventory was successful.");

        // Update the purchases inventory with new list of purchases
        mPurchases.clear();
        // Reuses the purchase-update path, so each owned purchase is handled and acknowledged if
        // needed.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            DebugLog("areSubscriptionsSupported() got an error response: " + responseCode);
        }
        // True only for an OK response; any other code is logged and treated as unsupported.
        return responseCode == BillingResponseCode.OK;
    }


    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Queries owned in-app purchases synchronously from the request runnable.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                DebugLog("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                    + "ms");

                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    // These defaults stand when isHuaWeiPhone is true: the subscription query is
                    // skipped and treated as OK with no items.
                    int subResult = BillingResponseCode.OK;
                    List<Purchase> subPurchases = Collections.emptyList();
                    if (!isHuaWeiPhone()) {
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (subscriptionResult != null) {
                            subResult = subscriptionResult.getResponseCode();
                            subPurchases = subscriptionResult.getPurchasesList();
                        }

                        // A null list from the result is replaced by an empty one, so the size
                        // check below is safe.
                        if (subPurchases == null) {
                            subPurchases = Collections.emptyList();
                        }
                    }

                    DebugLog("Querying purchases and subscriptions elapsed time: "
                        + (System.currentTimeMillis() - time) + "ms");
                    DebugLog("Querying subscriptions result code: " + subResult + " res: " + subPurchases.size());

                    if (subResult == BillingResponseCode.OK) {
                        if (subPurchases.size() > 0) {
                            // Subscription purchases are appended to the in-app result, so one
                            // list reaches onQueryPurchasesFinished.
                            purchasesResult.getPurchasesList().addAll(subPurchases);
                        }
                    } else {
                        DebugLogError("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
                    DebugLog("Skipped subscription purchases query since they are not supported");
                } else {
                    DebugLog("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call starts a new connection attempt on the client.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                DebugLog("Setup finished. Response code: " + responseCode);
                if (responseCode == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    // A null runnable makes this a plain connect with no follow-up request.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    // On failure the runnable is dropped and Unity gets ERR_STARTUP, so a queued
                    // request is lost rather than retried.
                    onError(ERR_STARTUP, "Setup finished. Response code: " + responseCode);
                }
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; the next executeServiceRequest reconnects.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Checks if service is connected
     *
     * @param runnable Runnable to execute on successful request
     */
    private void executeServiceRequest(Runnable runnable) {
        // When disconnected, the request runs once after a good reconnect, or not at all if setup
        // fails.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Shared instance used by the static entry points and by the SKU response callback.
     */
    private static PlayStoreIAB instance;

    /**
     * The first call builds the instance, whose setup callback runs the SKU query; later calls
     * rerun the SKU query and the owned-purchases query directly, each through
     * executeServiceRequest.
     */
    public static void init(final Activity activity) {
        if (!hasGoogleService)
            return;
        Runnable querySkuDetailsAction = new Runnable() {
            @Override
            public void run() {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("com.bello.se.coin1");
                skuList.add("com.bello.se.coin2");
                skuList.add("com.bello.se.coin3");
                if (instance != null) {
                    instance.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> skuDetailsList) {
                                // On OK the map is cleared and refilled, keyed by SKU; on any
                                // other code the old map is kept and ERR_QUERY_PURCHASED is sent.
                                if (result.getResponseCode() == BillingResponseCode.OK && instance.mSkuDetailsMap != null) {
                                    instance.mSkuDetailsMap.clear();
                                    DebugLog("onSkuDetailsResponse: size " + skuDetailsList.size());
                                    for (SkuDetails details : skuDetailsList) {
                                        instance.mSkuDetailsMap.put(details.getSku(), details);
                                        DebugLog("onSkuDetailsResponse: " + details.getSku());
                                    }
                                } else {
                                    onError(ERR_QUERY_PURCHASED, "onSkuDetailsResponse: code " + result.getResponseCode());
                                }
                            }
                        });
                }
            }
        };

        if (instance == null) {
            instance = new PlayStoreIAB(activity, new BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    querySkuDetailsAction.run();
                }

                @Override
                public void onPurchasesUpdated(List<Purchase> purchases) {
                    List<String> purchaseSkuList = new ArrayList<String>();
                    for (Purchase purchase : purchases) {
                        // Only purchases that are both PURCHASED and already acknowledged count,
                        // so pending ones and newly bought, unacknowledged ones are left out here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged())
                            purchaseSkuList.add(purchase.getSku());
                    }

                    DebugLog("onPurchasesUpdated purchases: " + purchaseSkuList.size() + "/" + purchases.size());
                    // An empty list sends nothing to Unity.
                    if (purchaseSkuList.size() > 0) {
                        onPurchased(purchaseSkuList);
                    }
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {
                }
            });
        } else {
            querySkuDetailsAction.run();
            instance.queryPurchases();
        }
    }

    public static void startPurchaseFlow(final String sku) {
        DebugLog("startPurchaseFlow: " + sku);
        // Does nothing before init has built an instance; otherwise the flow starts on the UI
        // thread.
        if (instance != null && instance.mActivity != null) {
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
                }
            });
        }
    }

    public static void onPurchased(List<String> skus) {
        // Each SKU becomes its own field, such as IAPManager|OnPurchasesUpdated|skuA|skuB.
        invokeUnity("OnPurchasesUpdated", skus.toArray(new String[0]));
    }

    public static void onError(int code, String error) {
        // Any exception from invokeUnity is swallowed, so reporting an error never throws into a
        // billing callback.
        try {
            invokeUnity("OnError", String.valueOf(code), error);
        } catch (Exception ex) {
        }
    }

    /**
     * Joins the fields with '|' after the IAPManager prefix; for example, onError(-3, "x") builds
     * IAPManager|OnError|-3|x.
     */
    public static void invokeUnity(final String method, final String... paramStrs) {
        final StringBuilder sb = new StringBuilder();
        sb.append("IAPManager");
        sb.append('|').append(method);
        for (String p : paramStrs) {
            sb.append('|').append(p);
        }

        if (instance.mActivity == null)
            return;
        // The message is sent on the UI thread to the OnNativeCall method of the Unity object
        // _NATIVE_INTERFACE_.
        instance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                DebugLogError("invokeUnity: " + sb.toString());
                UnityPlayer.UnitySendMessage("_NATIVE_INTERFACE_", "OnNativeCall", sb.toString());
            }
        });
    }

    private String getPhoneModel() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        DebugLog("手机型号：" + brand + " " + model + " " + manufacturer);
        // Joins brand, model, manufacturer and device, separated by spaces.
        return brand + " " + model + " " + manufacturer + " " + Build.DEVICE;
    }

    private boolean isHuaWeiPhone() {
        // The joined model string is upper-cased, then searched for each listed entry as a
        // substring; the first hit returns true.
        String model = getPhoneModel().toUpperCase();
        String[] phoneModels = new String[] {"Y5", "Y6", "Galaxy A10", "Honor 7A", "HWDRA-MG", "HWATU-QG", "S10", "J7"};
        boolean ret = false;
        for (int i = 0; i < phoneModels.length; i++) {
            if (model.indexOf(phoneModels[i]) >= 0) {
                ret = true;
                break;
            }
        }

        return ret;
    }

  private boolean checkPlayServices() {
    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
        getContext());

      // Any status other than SUCCESS counts as Play services being unavailable.
      if (status != ConnectionResult.SUCCESS) {
          return false;
    }

    return true;
  }

    /**
     * Callbacks that PlayStoreIAB makes to its owner for setup, purchase updates and consume
     * results.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public static void DebugLog(String message) {
        if (IsDebug) {
            Log.i(TAG, message);
        }
    }

    public static void DebugLogError(String error) {
        if (IsDebug) {
            Log.e(TAG, error);
        }
    }
}
