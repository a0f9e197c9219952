/*
 * Tests AppActivity under Robolectric, with its static game callback replaced by a counting
 * shadow. Each test calls launch, which writes the remote scale and slot-id JSON into the store
 * the MTA stub reads and then sets up a fresh activity. For scale "0", launch also drains the main
 * looper until the float ad appears and a video load result is logged. Assertions read the decor
 * view, the banner container, the OnlineParam preferences, ShadowLog and ShadowToast. The static
 * callback counter is never reset between tests, so tests compare it with a value read beforehand.
 */
package com.tellavia.box.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatConfig;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.ad.common.pojo.AdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Launches AppActivity as the game does and drives it through its static calls. AdPlugin's and
 * MiAd's statics outlive each test, so each test starts from the same slot ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowAppActivity.class)
public class AppActivityTest {
    /**
     * Each ad type gets a one-letter slot id, and a placeholder's text is its type and slot id, so
     * a banner shown with these ids reads "AD_BANNER B".
     */
    private static final String IDS = "{\"banner\":\"B\",\"splash\":\"S\",\"interstitial\":\"I\",\"video\":\"V\",\"float\":\"F\"}";

    /**
     * Stands for the game's native side.
     */
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        /**
         * Static and never reset, so a test reads it before acting and checks the difference.
         */
        static int videoCallbacks;

        /**
         * Robolectric runs this body in place of AppActivity's own static method for every call
         * during a test.
         */
        @Implementation
        protected static void videoCompletedCallBackGame() {
            videoCallbacks++;
        }
    }

    @Before
    public void setSlotIds() {
        MiAd.initAd(IDS);
    }

    @Test
    public void launchStartsTheSdksAndBuildsTheWorkersOnce() {
        // Scale "0" puts the activity in the ad group, so launch waits until the workers exist.
        AppActivity activity = launch("0", null).get();

        // logged matches by prefix, so "page start" matches the stub's "page start: " line written
        // on resume.
        assertTrue(logged("MTA", "MTA初始化成功"));
        assertTrue(logged("MTA", "page start"));
        assertTrue(logged(MiAd.TAG, "Sdk init success!"));
        assertTrue(UMConfigure.getInitStatus());
        assertNotNull(banner(activity));
        assertTrue(MiAd.hasInterstitial());
        assertTrue(AppActivity.isReadyVideo());
        // Waits again so that a second float ad added late would be counted; count looks only at
        // the decor's direct children.
        idle(300);
        assertEquals(1, count(decor(activity), AdType.AD_FLOAT_AD));
    }

    @Test
    public void onlyTheTaskRootSetsUpAndALaunchAfterDestroySetsUpAgain() {
        ActivityController<AppActivity> root = launch("0", null);
        // Stores scale 7, which the activity below would read and keep if it set itself up.
        remote("7", null);
        ActivityController<AppActivity> notRoot = Robolectric.buildActivity(AppActivity.class);
        shadowOf(notRoot.get()).setIsTaskRoot(false);
        notRoot.setup().pause().stop().destroy();
        // No "scale" in OnlineParam shows the non-root activity skipped setup, and its destroy
        // left the root's ads in place.
        assertFalse(onlineParams().contains("scale"));
        assertNotNull(floatAd(root.get()));
        assertTrue(MiAd.hasInterstitial());

        root.pause().stop().destroy();
        // A launch after the root is destroyed builds the float ad again.
        assertNotNull(floatAd(launch("0", null).get()));
    }

    @Test
    public void scaleIsStoredAndOutsideTheAdGroupEveryAdCallDoesNothing() {
        AppActivity inGroup = launch("0", null).get();
        AppActivity.showBanner(true);

        // "100" is not "0", so launch does not wait here.
        AppActivity outside = launch("100", null).get();
        assertEquals(100, onlineParams().getInt("scale", 0));
        // MiAd still holds inGroup's workers, while AdPlugin reports none, so the calls below must
        // leave inGroup's views untouched.
        assertTrue(MiAd.hasBanner() && MiAd.hasVideo());
        assertFalse(AdPlugin.hasBanner());
        assertFalse(AdPlugin.hasVideo());
        AppActivity.hideBanner();
        AppActivity.showInterstitial();
        AppActivity.showVideo();
        AdPlugin.onDestroy(outside);
        assertEquals(View.VISIBLE, banner(inGroup).getVisibility());
        assertNull(decor(inGroup).findViewWithTag(AdType.AD_INTERSTITIAL));
        assertNull(decor(inGroup).findViewWithTag(AdType.AD_REWARDED_VIDEO));
        assertNotNull(floatAd(inGroup));

        // With no remote value the stored 100 still holds.
        launch(null, null);
        // launch(null, null) removes both keys from the store, so scale falls back to what
        // OnlineParam kept.
        assertFalse(AdPlugin.hasVideo());
    }

    @Test
    public void remoteSlotIdsReplaceTheirIdsAndAreStoredForLaterRuns() {
        launch("0", "{\"banner\":\"B1\",\"interstitial\":\"I1\"}");
        // Only the banner id changes; the stored value is the latest raw JSON, not a merge.
        launch("0", "{\"banner\":\"B2\"}");
        assertEquals("{\"banner\":\"B2\"}", onlineParams().getString("xiaomi_ad", null));
        launch("0", null);
        // Malformed JSON is expected to leave B2 and I1 as they were.
        AppActivity activity = launch("0", "{\"banner\":").get();

        AppActivity.showBanner(true);
        AppActivity.showInterstitial();
        assertEquals("AD_BANNER B2", text(banner(activity), AdType.AD_BANNER));
        // I1 survives because the last stored JSON names no interstitial and MiAd's ids persist.
        assertEquals("AD_INTERSTITIAL I1", text(decor(activity), AdType.AD_INTERSTITIAL));
    }

    @Test
    public void bannerShowsAtTheTopOrBottomCentredAndHides() {
        AppActivity activity = launch("0", null).get();
        ViewGroup banner = banner(activity);

        AppActivity.showBanner(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals("AD_BANNER B", text(banner, AdType.AD_BANNER));
        assertTrue(AdPlugin.hasBanner());

        AppActivity.showBanner(false);
        params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // A rule of 0 means ALIGN_PARENT_TOP was removed when moving to the bottom.
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));

        AppActivity.hideBanner();
        // INVISIBLE, not GONE, is what hiding is expected to set.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialLoadsWhenNoneIsReadyShowsAReadyOneAndReloadsWhenDismissed() {
        // An empty slot id makes the placeholder's load fail, so no interstitial is ready.
        AppActivity activity = launch("0", "{\"interstitial\":\"\"}").get();
        assertFalse(MiAd.hasInterstitial());
        // Changes the id directly, with no relaunch.
        MiAd.initAd("{\"interstitial\":\"I6\"}");

        AppActivity.showInterstitial();
        // With none ready, the first show only loads and adds no view.
        assertNull(decor(activity).findViewWithTag(AdType.AD_INTERSTITIAL));
        assertTrue(MiAd.hasInterstitial());

        AppActivity.showInterstitial();
        assertEquals("AD_INTERSTITIAL I6", text(decor(activity), AdType.AD_INTERSTITIAL));
        // The click closes the ad; its dismissal is expected to load the next one, so one is ready
        // again.
        decor(activity).findViewWithTag(AdType.AD_INTERSTITIAL).performClick();
        assertNull(decor(activity).findViewWithTag(AdType.AD_INTERSTITIAL));
        assertTrue(MiAd.hasInterstitial());
    }

    @Test
    public void videoShowsOnlyWhenReadyAndItsDismissalTellsTheGameAndLoadsTheNext() throws Exception {
        // An empty video id fails to load, so showVideo adds nothing.
        AppActivity activity = launch("0", "{\"video\":\"\"}").get();
        assertFalse(AppActivity.isReadyVideo());
        AppActivity.showVideo();
        assertNull(decor(activity).findViewWithTag(AdType.AD_REWARDED_VIDEO));

        activity = launch("0", "{\"video\":\"V\"}").get();
        // The game asks from its own thread.
        FutureTask<Boolean> ask = new FutureTask<>(AppActivity::isReadyVideo);
        new Thread(ask).start();
        // Polls rather than blocking on get(), so the main looper keeps being drained while the
        // other thread waits.
        waitUntil(ask::isDone);
        assertTrue(ask.get());
        int calls = ShadowAppActivity.videoCallbacks;
        AppActivity.showVideo();
        // Closing a video calls onVideoComplete, then onAdDismissed; the game callback must run
        // exactly once.
        decor(activity).findViewWithTag(AdType.AD_REWARDED_VIDEO).performClick();
        assertEquals(calls + 1, ShadowAppActivity.videoCallbacks);
        assertNull(decor(activity).findViewWithTag(AdType.AD_REWARDED_VIDEO));
        assertTrue(AppActivity.isReadyVideo());
    }

    @Test
    public void floatAdShowsLeftCentredAndComesBackWhenDismissed() {
        AppActivity activity = launch("0", null).get();
        View ad = floatAd(activity);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);

        // No idling follows the click, so the replacement is added during it; assertNotSame proves
        // it is a new view.
        ad.performClick();
        View next = floatAd(activity);
        assertNotNull(next);
        assertNotSame(ad, next);
    }

    @Test
    public void splashShowsInTheCallersContainerAndHidesItWhenItFails() {
        AppActivity activity = launch("0", null).get();
        FrameLayout container = new FrameLayout(activity);
        AdPlugin.showSplashAd(activity, container);
        assertEquals("AD_SPLASH S", text(container, AdType.AD_SPLASH));

        // Relaunching with an empty splash id makes the next splash fail.
        launch("0", "{\"splash\":\"\"}");
        AdPlugin.showSplashAd(activity, container);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void showMessageShowsAShortToast() {
        // Outside the ad group, messages still show.
        launch("100", null);
        AppActivity.showMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void destroyRecyclesEveryAdWorker() {
        ActivityController<AppActivity> controller = launch("0", null);
        AppActivity activity = controller.get();
        AppActivity.showBanner(false);
        AppActivity.showInterstitial();

        // Every worker is expected to be recycled on destroy, so no placeholder stays and MiAd
        // reports no worker.
        controller.pause().stop().destroy();
        assertNull(floatAd(activity));
        assertNull(banner(activity).findViewWithTag(AdType.AD_BANNER));
        assertNull(decor(activity).findViewWithTag(AdType.AD_INTERSTITIAL));
        assertFalse(MiAd.hasBanner() || MiAd.hasInterstitial() || MiAd.hasVideo());
    }

    /**
     * Puts the remote values in the MTA stand-in's store (null for none), then launches; in the ad
     * group it waits until MiAd's Timer has built the workers: the float ad shows and a video
     * loads or fails.
     */
    private static ActivityController<AppActivity> launch(String scale, String xiaomiAd) {
        // Written before the activity is built so its onCreate reads them.
        remote(scale, xiaomiAd);
        // ShadowLog keeps earlier launches' lines, so only results beyond this count belong to
        // this launch.
        int before = videoLogs();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Only "0" waits; null and any other scale return at once.
        if ("0".equals(scale))
            waitUntil(() -> videoLogs() > before && floatAd(controller.get()) != null);
        return controller;
    }

    private static void remote(String scale, String xiaomiAd) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(StatConfig.STORE, Context.MODE_PRIVATE).edit();
        // A null value removes the key; commit writes at once, before the activity is built.
        editor.putString("scale", scale).putString("xiaomi_ad", xiaomiAd).commit();
    }

    /**
     * The activity's own store for values kept for later runs, such as scale and xiaomi_ad.
     */
    private static SharedPreferences onlineParams() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("OnlineParam", Context.MODE_PRIVATE);
    }

    /**
     * A load that succeeds and one that fails both count, so the wait ends either way.
     */
    private static int videoLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MiAd.TAG))
            if (item.msg.startsWith("Video onAdLoaded") || item.msg.startsWith("Video onAdFailed"))
                count++;
        return count;
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(start))
                return true;
        return false;
    }

    private static void waitUntil(BooleanSupplier condition) {
        // At most 100 rounds of 50 ms sleep plus a looper drain, about 5 seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            idle(50);
        // Checks once more so a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        try {
            // Gives other threads time to post work before the main looper is drained.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what the placeholder workers posted to the main thread from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup decor(AppActivity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static View floatAd(AppActivity activity) {
        return decor(activity).findViewWithTag(AdType.AD_FLOAT_AD);
    }

    /**
     * MiAd's banner container, inside the RelativeLayout added last over the content.
     */
    private static ViewGroup banner(AppActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the banner's RelativeLayout being the content's last child; a view added after
        // it would break this.
        return (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    private static String text(ViewGroup container, AdType type) {
        // findViewWithTag also checks the container itself and returns null when nothing matches,
        // which makes this line throw.
        return ((TextView) container.findViewWithTag(type)).getText().toString();
    }

    private static int count(ViewGroup container, AdType type) {
        int count = 0;
        // Only direct children are checked, so duplicates show, unlike findViewWithTag, which
        // stops at the first.
        for (int i = 0; i < container.getChildCount(); i++)
            if (type.equals(container.getChildAt(i).getTag()))
                count++;
        return count;
    }
}
