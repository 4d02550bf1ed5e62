// Stand-in for the Pangle ad network's SDK, which is not rebuilt here: init takes the config and
// logs the app it was given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    public static void init(Context context, TTAdConfig adConfig) {
        Log.i("TTAdSdk", "init appId " + adConfig.getAppId() + ", appName " + adConfig.getAppName());
    }
}
