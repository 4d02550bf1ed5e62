/*
 * Drives PlayStoreIAB through the in-memory BillingClient and checks what reaches the game, which
 * is read back as log lines under tag Unity. setUp makes Play services available, runs init and
 * clears the log. Each test starts flows or consumes, then calls idle() so the posted billing
 * answers run. Owned purchases stay in BillingClient's static list, so a later init or a new
 * PlayStoreIAB sees earlier purchases.
 */
package com.melnoren.shootingelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreIABTest {
    private static final String COIN1 = "com.bello.se.coin1";
    private static final String COIN2 = "com.bello.se.coin2";
    private static final String COIN3 = "com.bello.se.coin3";
    /**
     * Every message sent to the game appears in the Unity log with this prefix, and sentToGame
     * compares the whole line.
     */
    private static final String TO_GAME = "UnitySendMessage _NATIVE_INTERFACE_.OnNativeCall: ";

    private UnityPlayerActivity activity;
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<String> consumed = new ArrayList<>();
    /**
     * Records each consume result as "token code" and gathers every purchase update, so tests can
     * read tokens and results back.
     */
    private final PlayStoreIAB.BillingUpdatesListener listener = new PlayStoreIAB.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
            consumed.add(token + " " + result.getResponseCode());
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> updated) {
            purchases.addAll(updated);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing this package name makes GoogleApiAvailability.isGooglePlayServicesAvailable
        // answer SUCCESS instead of SERVICE_MISSING.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        PlayStoreIAB.init(activity);
        idle();
        // Clearing the log after the connection has settled leaves only the messages caused by the
        // test body.
        ShadowLog.clear();
    }

    @Test
    public void purchaseEndsUnpaidUnlessTheStoreIsPaid() {
        PlayStoreIAB.startPurchaseFlow(COIN1);
        idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        // The flow that payNextFlow pays for also clears it, so only this second flow buys COIN1;
        // the first one ended with USER_CANCELED and sent nothing.
        BillingClient.payNextFlow();
        PlayStoreIAB.startPurchaseFlow(COIN1);
        idle();
        assertTrue(sentToGame("IAPManager|OnPurchasesUpdated|" + COIN1));
    }

    @Test
    public void unknownSkuSendsError() {
        PlayStoreIAB.startPurchaseFlow("com.bello.se.unsold");
        idle();
        assertTrue(sentToGame("IAPManager|OnError|-3|No Sku details name: com.bello.se.unsold"));
    }

    @Test
    public void failedPurchaseUpdateSendsError() {
        // Called directly with a failed result and a null purchase list; the expected message
        // carries that response code after -2.
        new PlayStoreIAB(activity, listener).onPurchasesUpdated(new BillingResult(6), null);
        idle();
        assertTrue(sentToGame("IAPManager|OnError|-2|Error: onPurchasesUpdated resultCode: 6"));
    }

    @Test
    public void laterInitSendsOwnedAcknowledgedPurchases() {
        BillingClient.payNextFlow();
        PlayStoreIAB.startPurchaseFlow(COIN3);
        idle();
        ShadowLog.clear();

        // A second init reconnects and queries owned purchases, which still hold COIN3 from the
        // flow above.
        PlayStoreIAB.init(activity);
        idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(item ->
                item.msg.startsWith(TO_GAME + "IAPManager|OnPurchasesUpdated|") && item.msg.contains("|" + COIN3)));
    }

    @Test
    public void consumeReportsTheTokenOnce() {
        BillingClient.payNextFlow();
        PlayStoreIAB.startPurchaseFlow(COIN2);
        idle();
        PlayStoreIAB iab = new PlayStoreIAB(activity, listener);
        // Running the looper lets this instance's purchase query reach
        // listener.onPurchasesUpdated, which fills purchases; the token is taken from there.
        idle();
        String token = purchases.stream().filter(p -> p.getSku().equals(COIN2)).findFirst().get().getPurchaseToken();

        iab.consumeAsync(token);
        // BillingClient removes the purchase on the first consume and answers the second with
        // ITEM_NOT_OWNED, yet consumed must hold only the single OK entry.
        iab.consumeAsync(token);
        idle();
        assertEquals(List.of(token + " " + BillingClient.BillingResponseCode.OK), consumed);
    }

    private static boolean sentToGame(String message) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals(TO_GAME + message));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
