/*
 * Checks that the ad provider keeps only its first configuration: after two initAdSDK calls it
 * reports itself initialised, and TTAdSdk.init got only the first appId and appName.
 */
package com.melnoren.shootingelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BytedanceAdProviderTest {
    @Test
    public void initAdSdkTakesTheFirstConfigOnly() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        BytedanceAdProvider.initAdSDK(activity, "5001121", "Shooter");
        BytedanceAdProvider.initAdSDK(activity, "5009999", "Other");
        assertTrue(BytedanceAdProvider.isSdkInitialized());
        // TTAdSdk.init writes one TTAdSdk log line per call, so a single entry shows that the
        // second call never reached it.
        assertEquals(List.of("init appId 5001121, appName Shooter"),
                ShadowLog.getLogsForTag("TTAdSdk").stream().map(item -> item.msg).collect(Collectors.toList()));
    }
}
