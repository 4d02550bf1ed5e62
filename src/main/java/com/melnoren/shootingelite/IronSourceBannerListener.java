package com.melnoren.shootingelite;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Add banner listener
 */
class IronSourceBannerListener implements BannerListener {
  public static boolean initFlag;
  /**
   * Invoked when an ad has successfully loaded.
   */
  @Override
  public void onBannerAdLoaded() {
    if (initFlag) {
      return;
    }
    initFlag = true;
    IronSourceHelper.mActivity.runOnUiThread(() -> {
      try {
        FrameLayout gameContainer = IronSourceHelper.mActivity.findViewById(R.id.gameContainer);
        FrameLayout bannerContainer = IronSourceHelper.mActivity.findViewById(R.id.bannerContainer);
        ViewGroup.LayoutParams params = gameContainer.getLayoutParams();
        params.height = gameContainer.getHeight() - (bannerContainer.getHeight() / 2);
        gameContainer.setLayoutParams(params);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  /**
   * Invoked when an ad loading fails to complete.
   *
   * @param ironSourceError the error describing the failure
   */
  @Override
  public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
    //retry once the throttle of reloadBanner lets it through
    long wait = Math.max(0, IronSourceHelper.lastLoadBannerTime + IronSourceHelper.BANNER_RELOAD_INTERVAL_MILLIS - System.currentTimeMillis());
    new Handler(Looper.getMainLooper()).postDelayed(IronSourceHelper::reloadBanner, wait);
  }

  /**
   * Invoked after a banner ad is clicked.
   */
  @Override
  public void onBannerAdClicked() {

  }

  /**
   * Invoked when the user leaves the app.
   */
  @Override
  public void onBannerAdLeftApplication() {

  }

  /**
   * Invoked when the Screen is about to be presented modally.
   */
  @Override
  public void onBannerAdScreenPresented() {

  }

  /**
   * Invoked when the ad is closed and the user is about to return to the application.
   */
  @Override
  public void onBannerAdScreenDismissed() {

  }
}
