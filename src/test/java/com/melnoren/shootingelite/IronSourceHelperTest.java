/*
 * Drives IronSourceHelper.showBanner in a Robolectric activity and checks the view tree it leaves
 * behind. It covers four cases: the game moved above a loaded banner, a repeat within five seconds
 * keeping the same banner, a failed load replaced after five seconds, and a listed device model
 * left as it was. Banner loads are answered on the main looper, so each test calls idle() before
 * it asserts.
 */
package com.melnoren.shootingelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class IronSourceHelperTest {
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The helper's state is static and outlives each test: start every test from a first call.
        Field isShow = IronSourceHelper.class.getDeclaredField("isShow");
        isShow.setAccessible(true);
        isShow.set(null, false);
        IronSourceBannerListener.initFlag = false;
        // Zero puts the last load far in the past, so the first showBanner of each test never
        // falls inside the five-second window.
        IronSourceHelper.lastLoadBannerTime = 0;
        // visible() attaches the window so layout runs, and IronSource.loadBanner here reports a
        // load only at the banner's first global layout.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().visible().get();
    }

    @Test
    public void showBannerMovesTheGameAboveALoadedBanner() {
        IronSourceHelper.showBanner(activity);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout gameContainer = activity.findViewById(R.id.gameContainer);
        FrameLayout bannerContainer = activity.findViewById(R.id.bannerContainer);
        assertSame(content, gameContainer.getParent());
        assertSame(gameContainer, activity.mUnityPlayer.getParent());
        assertSame(bannerContainer, IronSourceHelper.banner.getParent());
        // ISBannerSize.BANNER is 50 dp high, which is 50 px at Robolectric's default density of 1,
        // and the game container is expected to be 25 px, half of that, shorter than the content.
        assertEquals(50, bannerContainer.getHeight());
        assertEquals(content.getHeight() - 25, gameContainer.getHeight());
    }

    @Test
    public void secondShowWithinFiveSecondsKeepsTheBanner() {
        IronSourceHelper.showBanner(activity);
        idle();
        IronSourceBannerLayout first = IronSourceHelper.banner;
        IronSourceHelper.showBanner(activity);
        idle();
        assertSame(first, IronSourceHelper.banner);
    }

    @Test
    public void failedLoadReloadsOnceFiveSecondsHavePassed() {
        IronSourceHelper.showBanner(activity);
        idle();
        IronSourceBannerLayout first = IronSourceHelper.banner;
        // Destroying and then reloading the same banner makes the load fail with "banner was
        // destroyed", which goes to the banner's failure listener.
        IronSource.destroyBanner(first);
        IronSource.loadBanner(first);
        idle();
        assertSame(first, IronSourceHelper.banner);

        // five seconds pass, on the helper's wall clock and on the main looper's
        IronSourceHelper.lastLoadBannerTime -= 5000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(first, IronSourceHelper.banner);
        assertSame(activity.findViewById(R.id.bannerContainer), IronSourceHelper.banner.getParent());
    }

    @Test
    public void blacklistedDeviceKeepsTheGameAsItIs() {
        // Robolectric resets ShadowBuild after each test, so this model does not carry into the
        // other tests.
        ShadowBuild.setModel("Redmi Go");
        IronSourceHelper.showBanner(activity);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertNull(activity.findViewById(R.id.gameContainer));
    }

    /**
     * Runs every task already due on the paused main looper, where banner loads and their
     * callbacks are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
