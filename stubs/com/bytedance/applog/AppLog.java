// Stand-in for the Rangers AppLog analytics SDK, which is not served here: each call logs what it was given.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class AppLog {
    static final String TAG = "AppLog";

    public static void setEnableLog(boolean enableLog) {
        Log.i(TAG, "setEnableLog " + enableLog);
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void setHeaderInfo(HashMap<String, Object> headerInfo) {
        Log.i(TAG, "setHeaderInfo " + headerInfo);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
    }
}
