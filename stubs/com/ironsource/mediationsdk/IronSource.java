// Stand-in for the IronSource ad network's SDK, which is not rebuilt here: a banner whose unit was
// initialised loads a plain placeholder; any other load fails, both answered on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Arrays;

public class IronSource {
    private static final String TAG = "IronSource";
    private static boolean bannerInitStarted;

    public enum AD_UNIT { BANNER }

    /**
     * The app key is only logged here, while the SDK validates it; naming BANNER once lets later
     * banner loads succeed.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
        bannerInitStarted |= Arrays.asList(adUnits).contains(AD_UNIT.BANNER);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroyed = true;
            banner.removeAllViews();
        }
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!bannerInitStarted || banner.destroyed) {
                IronSourceError error = new IronSourceError(510,
                        bannerInitStarted ? "banner was destroyed" : "banner unit not initialised");
                Log.i(TAG, "banner load failed: " + error);
                banner.listener.onBannerAdLoadFailed(error);
                return;
            }
            float density = banner.getResources().getDisplayMetrics().density;
            TextView ad = new TextView(banner.getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0, 90, 160));
            banner.addView(ad, new FrameLayout.LayoutParams((int) (banner.size.width * density),
                    (int) (banner.size.height * density), Gravity.CENTER));
            banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.i(TAG, "banner loaded");
                    banner.listener.onBannerAdLoaded();
                }
            });
        });
    }
}
