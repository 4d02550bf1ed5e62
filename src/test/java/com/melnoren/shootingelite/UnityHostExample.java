package com.melnoren.shootingelite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the part of Unity, the host that loads this plugin: launches the game's activity and makes the
 * calls that the game's scripts make. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        IronSourceHelper.showBanner(activity);
        idle();
        PlayStoreIAB.init(activity);
        idle();
        PlayStoreIAB.startPurchaseFlow("com.bello.se.coin1");
        idle();
        PlayStoreIAB.startPurchaseFlow("com.bello.se.unsold");
        idle();
        BytedanceAdProvider.initAdSDK(activity, "5001121", "Example");
        idle();
        System.out.println("CallJavaMethed answered \"" + JavaInterface.CallJavaMethed("example") + "\"");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
