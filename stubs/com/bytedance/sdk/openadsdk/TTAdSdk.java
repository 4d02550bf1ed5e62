// Stand-in for the Pangle ad network's SDK, which is not rebuilt here: init takes the config and
// logs the app it was given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i("TTAdSdk", "init appId " + config.getAppId() + ", appName " + config.getAppName());
    }
}
