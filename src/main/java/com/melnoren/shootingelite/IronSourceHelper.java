/*
 * Shows an ironSource banner in a frame below the Unity game view and reloads it when asked. The
 * first successful showBanner swaps the activity's content to a layout that holds a game container
 * and a banner container. It then moves the UnityPlayer view into the game container, starts the
 * SDK and loads a banner; each later call only reloads. Its static fields are shared with
 * IronSourceBannerListener, which reads mActivity, lastLoadBannerTime and the interval to schedule
 * retries. Every entry point does nothing while UniUtils.inBlacklist() is true.
 */
package com.melnoren.shootingelite;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.unitoolkit.UniUtils;
import com.unity3d.player.UnityPlayer;

public class IronSourceHelper {
  public static String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
  public static IronSourceBannerLayout banner;
  public static UnityPlayerActivity mActivity;
  public static long lastLoadBannerTime;
  /**
   * Minimum gap between banner loads, in milliseconds.
   */
  static final long BANNER_RELOAD_INTERVAL_MILLIS = 5000;

  /**
   * Init the ironSource main
   *
   * @param activity mainActivity
   */
  public static void initIronSource(UnityPlayerActivity activity, UnityPlayer unityPlayer) {
    if (UniUtils.inBlacklist()) {
      return;
    }
    // The layout must be set before the findViewById calls here and in reloadBanner, or they find
    // no containers.
    activity.setContentView(R.layout.activity_main);
    mActivity = activity;
    //init ironSource
    IronSource.init(activity, APP_KEY, IronSource.AD_UNIT.BANNER);

    //UnityPlayer to unityPlayerContainer
    FrameLayout unityPlayerContainer = activity.findViewById(R.id.gameContainer);
    unityPlayerContainer.setBackgroundColor(Color.BLACK);
    unityPlayerContainer.addView(unityPlayer);
  }

  /**
   * Reload the ironSource banner on the ForegroundActivity
   */
  public static void reloadBanner() {
    if (UniUtils.inBlacklist()) {
      return;
    }
    mActivity.runOnUiThread(() -> {
          long currentTimeMillis = System.currentTimeMillis();
          // Runs on the UI thread, so it reads and writes lastLoadBannerTime on one thread; with
          // the last load at 10000 ms, a call at 13000 ms is dropped and one at 15000 ms loads.
          if (currentTimeMillis - lastLoadBannerTime < BANNER_RELOAD_INTERVAL_MILLIS) {
            return;
          }
          lastLoadBannerTime = currentTimeMillis;
          FrameLayout bannerContainer = mActivity.findViewById(R.id.bannerContainer);
          FrameLayout.LayoutParams bannerP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          // The old banner is destroyed before a new one replaces it, so only one banner lives in
          // the container.
          IronSource.destroyBanner(banner);
          banner = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
          banner.setBannerListener(new IronSourceBannerListener());
          bannerContainer.removeAllViews();
          bannerContainer.addView(banner, 0, bannerP);
          //load ad
          IronSource.loadBanner(banner);
        }
    );
  }

  private static boolean isShow;
  public static void showBanner(UnityPlayerActivity activity) {
    if (UniUtils.inBlacklist()) {
      return;
    }
    // Setup runs only once; later calls go straight to the throttled reload.
    if (isShow) {
      IronSourceHelper.reloadBanner();
      return;
    }
    isShow = true;

    activity.runOnUiThread(() -> {
      try {
        IronSourceHelper.initIronSource(activity, activity.mUnityPlayer);
        IronSourceHelper.reloadBanner();
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Error ignored) {
      }
    });
  }
}
