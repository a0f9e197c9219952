/*
 * Decides once per launch whether this run shows ads, and passes ad calls on to MiAd only when it
 * does. setListener and init must come before onCreate. onCreate starts MTA statistics and reads
 * the remote "scale" and "xiaomi_ad" values, caching them in the "OnlineParam" preferences. It
 * then rolls a random number against the scale; when the run lands in the ad group, it hands the
 * ad ids to MiAd. The static mIsAgent flag set there gates every banner, interstitial and video
 * call afterwards.
 */
package com.tellavia.box.mi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Random;

public class AdPlugin {
    /**
     * True only when this launch's roll in onCreate put it in the ad group; each onCreate first
     * resets it to false.
     */
    static boolean mIsAgent;
    private static Activity mActivity;
    private static boolean isAd = false;
    private static SDKListener sdkListener;
    private static Context mContext;

    public static void setListener(SDKListener listener) {
        sdkListener = listener;
    }

    public static void init(Context context) {
        mContext = context;
        MiAd.init(context);
    }

    public static void onCreate(Activity activity) {
        mActivity = activity;
        mIsAgent = false;
        StatService.registerActivityLifecycleCallbacks(activity.getApplication());
        StatConfig.init(mActivity);

        // A remote scale of -1 is the default when no value was delivered; the cached value is
        // then used, or 0 if none was ever stored.
        int scale = Integer.parseInt(StatConfig.getCustomProperty("scale", "-1"));
        SharedPreferences sp = mActivity.getSharedPreferences("OnlineParam", Context.MODE_PRIVATE);
        int scale_local = sp.getInt("scale", 0);
        if (scale > -1 && scale != scale_local) {
            scale_local = scale;
            SaveOnlineParam("scale", scale_local);
        }
        // r falls in 1..100, so scale_local is the percentage of launches kept out of ads. With
        // scale 30, r must be 31..100, so 70 of 100 rolls enter the ad group; 0 puts every launch
        // in it, and 100 puts none.
        int r = new Random().nextInt(100) + 1;
        if (r > scale_local) {
            mIsAgent = true;
            String ad_param = GetOnlineParam("xiaomi_ad");
            MiAd.onCreate(mActivity, sdkListener, ad_param);
        }

        try {

            StatService.startStatService(mActivity, null, "3.4.7");
            Log.d("MTA", "MTA初始化成功");
        } catch (MtaSDkException e) {
            //MTA初始化失败
            Log.d("MTA", "MTA初始化失败" + e);
        }
    }

    private static void SaveOnlineParam(String key, String value) {
        SharedPreferences sp = mActivity.getSharedPreferences("OnlineParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void SaveOnlineParam(String key, int value) {

        SharedPreferences sp = mActivity.getSharedPreferences("OnlineParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The remote value wins only when it is present (not "none", in any case) and differs from the
     * cached one; it is then cached so later launches without a remote value reuse it. With
     * neither value, "none" comes back and MiAd keeps its built-in ids.
     */
    private static String GetOnlineParam(String key) {
        SharedPreferences sp = mActivity.getSharedPreferences("OnlineParam", Context.MODE_PRIVATE);
        String value = sp.getString(key, "none");
        String remoteValue = StatConfig.getCustomProperty(key, "none");
        if (!remoteValue.equalsIgnoreCase("none") && !remoteValue.equalsIgnoreCase(value)) {
            value = remoteValue;
            SaveOnlineParam(key, value);
        }
        return value;
    }

    /**
     * Splash requests skip the mIsAgent gate, so they reach MiAd in every launch.
     */
    public static void showSplashAd(Activity activity, ViewGroup viewGroup) {
        MiAd.showSplashAd(activity, viewGroup);
    }

    public static boolean hasBanner() {
        if (mIsAgent)
            return MiAd.hasBanner();
        return false;
    }

    public static void showBanner(boolean isTop) {
        if (mIsAgent)
            MiAd.showBanner(isTop);
    }

    public static void hideBanner() {
        if (mIsAgent)
            MiAd.hideBanner();
    }

    public static void showInterstitial() {
        if (mIsAgent)
            MiAd.showInterstitial();
    }

    public static boolean hasVideo() {
        if (mIsAgent)
            return MiAd.hasVideo();
        return false;
    }

    public static void showVideo() {
        if (!hasVideo())
            return;
        if (mIsAgent)
            MiAd.showVideo();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * Only runs in the ad group created ad workers, and only the activity that created them
     * releases them.
     */
    public static void onDestroy(Activity activity) {
        if (mIsAgent && activity == mActivity)
            MiAd.onDestroy();
    }
}
