/*
 * Initializes the ad SDK once and forwards registration and custom analytics events from the game
 * to the AppLog SDK, with a helper that sends messages back to Unity. initAdSDK stores the
 * activity in shared static state, and every later call posts its work to the UI thread through
 * that activity, so initAdSDK must run first. The analytics methods and the Unity sender all
 * return at once while EnableRangersAppLog is false, which is its initial value.
 */
package com.melnoren.shootingelite;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BytedanceAdProvider{

    /**
     * Set only after TTAdSdk.init returns, so a later initAdSDK call does nothing, even one with a
     * different activity or app id.
     */
    private static boolean _sdkInitialized = false;
    private static boolean EnableRangersAppLog = false;
    /**
     * Activity kept from initAdSDK; each runOnUiThread call in this class goes through it.
     */
    private static Activity _context = null;

    public static boolean isSdkInitialized() {
        return _sdkInitialized;
    }


    public static void initAdSDK(Activity context,String appId,String name){
        if(isSdkInitialized() == true){
            return;
        }

        _context = context;

        TTAdSdk.init(_context,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(true) //默认使用TextureView播放视频素材。非全面屏设备请勿修改该配置。
                        .appName(name)
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .build());

        _sdkInitialized = true;
    }

    public static void initRangersAppLog(String appId,String channel){
        if(EnableRangersAppLog == false){
            return;
        }

        // AppLog is initialized on the UI thread, like every event call below.
        _context.runOnUiThread(new Runnable() {
            public void run() {
                // 游戏在联运的情况，需要设置分包的渠道
                InitConfig config = new InitConfig(appId, channel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                AppLog.setEnableLog(false);

                AppLog.init(_context, config);
            }
        });
    }

    public static void reg(){
        if(EnableRangersAppLog == false){
            return;
        }

        _context.runOnUiThread(new Runnable() {
            public void run() {
                GameReportHelper.onEventRegister("auto",true);
            }
        });
    }

    public static void customEvt(final int level,final String evtName,final JSONObject evtParams) {
        if(EnableRangersAppLog == false){
            return;
        }

        _context.runOnUiThread(new Runnable() {
            public void run() {
                // The header is set in the same runnable just before onEventV3, so the level is in
                // place when this event is sent.
                AppLog.setHeaderInfo(new HashMap<String, Object>() {{ put("level", level); }});
                AppLog.onEventV3(evtName, evtParams);
            }
        });
    }

    public static void customEvtWithJson(final int level,final String evtName,final String evtParamsJson) {
        if(EnableRangersAppLog == false){
            return;
        }

        // A null JSON string passes null params through to customEvt. Malformed JSON prints the
        // stack trace and drops the event.
        JSONObject tempParam = null;
        if (evtParamsJson != null) {
            try {
                tempParam = new JSONObject(evtParamsJson);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        customEvt(level,evtName,tempParam);
    }

    private static void fireEvent2Unity(final String evtFuncName,final String fmtParams) {
        if(EnableRangersAppLog == false){
            return;
        }

        _context.runOnUiThread(new Runnable() {
            public void run() {
                // The target object "_NATIVE_INTERFACE_" receives OnNativeCall with one
                // pipe-joined string. For example, evtFuncName "OnReward" with fmtParams "1" gives
                // "BytedanceAdProvider|OnReward|1".
                UnityPlayer.UnitySendMessage("_NATIVE_INTERFACE_", "OnNativeCall", "BytedanceAdProvider" + '|' + evtFuncName + '|' + fmtParams);
            }
        });
    }

    private static void log(String info) {
        // The tag is the class's simple name, so these messages can be filtered by it.
        Log.i(BytedanceAdProvider.class.getSimpleName(), info);
    }

    private static void logError(String info) {
        Log.e(BytedanceAdProvider.class.getSimpleName(), info);
    }
}
