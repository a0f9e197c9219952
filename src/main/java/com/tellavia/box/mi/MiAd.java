/*
 * Wraps the Mimo ad SDK for banner, interstitial, float, splash and rewarded video ads, keeping
 * one worker per kind in static fields. init starts the SDK. onCreate stores the activity and
 * listener, replaces the default ad ids with any found in a JSON string, then polls on a Timer
 * until the SDK is ready and builds the banner, interstitial, float and video workers. The has and
 * show methods read those fields: they report false or do nothing while a worker is still null.
 * Each worker call sits in a try block whose exceptions are logged or ignored. onDestroy stops the
 * poll and recycles the workers that exist.
 */
package com.tellavia.box.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.FloatAd;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MiAd {
    public static final String TAG = "AdPlugin Mi";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_TOKEN = "YOUR_APP_TOKEN";
    private static Activity mActivity;
    private static SDKListener mListener;

    private static IAdWorker mBannerWorker;
    private static ViewGroup mBannerView;
    private static IAdWorker mSplashWorker;
    private static IAdWorker mInterstitialWorker;
    private static IRewardVideoAdWorker mVideoWorker;
    private static IAdWorker mFloatWorker;
    private static Timer timer;

    /**
     * initAd replaces only the banner, splash, interstitial, video and float ids; the others keep
     * these values.
     */
    private static String mBannerId = "YOUR_BANNER_ID";
    private static String mStimulateId = "YOUR_STIMULATE_ID";
    private static String mInterstitialId = "YOUR_INTERSTITIAL_ID";
    private static String mVideoId = "YOUR_VIDEO_ID";
    private static String mSplashId = "YOUR_SPLASH_ID";
    private static String mNewsFeedId = "YOUR_NEWS_FEED_ID";
    private static String mFloatId = "YOUR_FLOAT_ID";

    /**
     * Only starts the SDK; readiness arrives later through the listener. Nothing here waits for
     * it, which is why onCreate polls.
     */
    public static void init(Context context) {
        MimoSdk.setEnableUpdate(true);
        MimoSdk.init(context, APP_ID, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitFailed() {
                Log.e(TAG, "Sdk init failed!");
            }

            @Override
            public void onSdkInitSuccess() {
                Log.d(TAG, "Sdk init success!");
            }
        });
    }

    /**
     * Must run after init, since the poll waits on the SDK that init started. The ids are parsed
     * first so the workers the poll builds use them.
     */
    public static void onCreate(Activity activity, SDKListener listener, String param) {

        mActivity = activity;
        mListener = listener;
        initAd(param);

        // Poll until the SDK is ready, then set up all ad workers once. A cancelled Timer cannot be
        // scheduled again, so each onCreate gets its own.
        timer = new Timer();
        // Checks first after 100 ms and then every 100 ms. The task runs on the Timer's own
        // thread, which is why initBanner posts its view changes to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MimoSdk.isSdkReady()) {
                    Log.d(TAG, "Sdk is ready!");
                    initBanner();
                    initInterstitial();
                    initFloat();
                    initVideo();
                    timer.cancel();
                }
            }
        }, 100, 100);


    }


    /**
     * param comes from AdPlugin's "xiaomi_ad" value. For example, {"banner":"b1","video":"v1"}
     * sets mBannerId to "b1" and mVideoId to "v1" and leaves the other ids as they were. "none" in
     * any case skips parsing, and malformed JSON fails in the constructor and keeps every default.
     */
    public static void initAd(String param) {
        if (!param.equalsIgnoreCase("none")) {
            try {
                JSONObject joAD = new JSONObject(param);
                if (joAD.has("banner"))
                    mBannerId = joAD.getString("banner");

                if (joAD.has("splash"))
                    mSplashId = joAD.getString("splash");

                if (joAD.has("interstitial"))
                    mInterstitialId = joAD.getString("interstitial");

                if (joAD.has("video"))
                    mVideoId = joAD.getString("video");

                if (joAD.has("float"))
                    mFloatId = joAD.getString("float");


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private static void initBanner() {
        // The FrameLayout is the SDK's banner container. It sits inside a full-screen
        // RelativeLayout laid over the activity's content, so setBannerGravity can use
        // RelativeLayout rules to pin it to the top or bottom edge.
        mBannerView = new FrameLayout(mActivity);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout rl = new RelativeLayout(mActivity);
                rl.addView(mBannerView);
                mActivity.addContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        });

        // The banner is not loaded here; showBanner loads and shows one on each call.
        try {
            mBannerWorker = AdWorkerFactory.getAdWorker(mActivity, mBannerView, new MimoAdListener() {

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "banner onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "banner onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "banner onAdDismissed");
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "banner onAdFailed:" + s);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d(TAG, "banner onAdLoaded");
                }

                @Override
                public void onStimulateSuccess() {
                }
            }, AdType.AD_BANNER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initInterstitial() {
        try {
            // The interstitial uses the window's decor view as its container and is loaded right
            // away, so a later showInterstitial can show it without starting a load first.
            mInterstitialWorker = AdWorkerFactory.getAdWorker(mActivity, (ViewGroup) mActivity.getWindow().getDecorView(), new MimoAdListener() {

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "Interstitial onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "Interstitial onAdClick");
                }

                // Loading the next interstitial on dismissal keeps one ready for the following
                // showInterstitial.
                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "Interstitial onAdDismissed");
                    try {
                        mInterstitialWorker.load(mInterstitialId);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "Interstitial onAdFailed:" + s);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d(TAG, "Interstitial onAdLoaded");
                }

                @Override
                public void onStimulateSuccess() {
                    Log.d(TAG, "Interstitial onStimulateSuccess");
                }
            }, AdType.AD_INTERSTITIAL);
            mInterstitialWorker.load(mInterstitialId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initFloat() {
        try {
            // Like the interstitial, the float ad uses the decor view; the new worker is loaded
            // and shown at once through showFloatAd.
            mFloatWorker = AdWorkerFactory.getAdWorker(mActivity, (ViewGroup) mActivity.getWindow().getDecorView(), new MimoAdListener() {

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "Float onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "Float onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "Float onAdDismissed");
                    // A dismissed float ad's worker is recycled and replaced by a new worker, which
                    // shows again at once through showFloatAd.
                    try {
                        mFloatWorker.recycle();
                    } catch (Exception e) {
                    }
                    initFloat();
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "Float onAdFailed:" + s);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d(TAG, "Float onAdLoaded");
                }

                @Override
                public void onStimulateSuccess() {
                    Log.d(TAG, "Float onStimulateSuccess");
                }
            }, AdType.AD_FLOAT_AD);
            showFloatAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initVideo() {
        try {
            // Unlike the other workers, the video worker takes its id when created; load and show
            // take none.
            mVideoWorker = AdWorkerFactory.getRewardVideoAdWorker(mActivity, mVideoId, AdType.AD_REWARDED_VIDEO);
            mVideoWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onVideoStart() {
                    Log.d(TAG, "Video onVideoStart");
                    if (mListener != null)
                        mListener.onVideoAdStart();
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "Video onVideoPause");
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "Video onVideoComplete");
                }

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "Video onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "Video onAdClick");
                }

                // The next video starts loading before the game is told. onVideoAdFinished fires
                // on every dismissal, whether or not onVideoComplete came first.
                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "Video onAdDismissed");
                    loadVideo();
                    if (mListener != null)
                        mListener.onVideoAdFinished();
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "Video onAdFailed:" + s);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d(TAG, "Video onAdLoaded");
                }

                @Override
                public void onStimulateSuccess() {
                    Log.d(TAG, "Video onStimulateSuccess");
                }
            });

            loadVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new splash worker in the given container and keeps it in mSplashWorker so
     * onDestroy can recycle it.
     */
    public static void showSplashAd(Activity activity, ViewGroup viewGroup) {

        try {
            mSplashWorker = AdWorkerFactory.getAdWorker(activity, viewGroup, new MimoAdListener() {

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "Splash onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "Splash onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "Splash onAdDismissed");
                }

                // On a failed load, or an exception below, the container is set GONE so it takes
                // no space.
                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "Splash onAdFailed:" + s);
                    viewGroup.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d(TAG, "Splash onAdLoaded");
                    }


                @Override
                public void onStimulateSuccess() {
                    Log.d(TAG, "Splash onStimulateSuccess");
                }
            }, AdType.AD_SPLASH);

            mSplashWorker.loadAndShow(mSplashId);
        } catch (Exception e) {
            e.printStackTrace();
            viewGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing until initFloat has made a worker. The load runs on the UI thread, and its
     * errors are ignored.
     */
    public static void showFloatAd() {
        if (mFloatWorker != null) {
            FloatAd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFloatWorker.loadAndShow(mFloatId);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Reports false while the banner worker is missing or the SDK throws.
     */
    public static boolean hasBanner() {
        if (mBannerWorker != null) {
            try {
                return mBannerWorker.isReady();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The container is positioned and made visible before loadAndShow, and each call requests a
     * fresh banner for mBannerId. hideBanner only hides the container and leaves the worker in
     * place.
     */
    public static void showBanner(boolean isTop) {
        if (mBannerWorker != null) {
            setBannerGravity(isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            mBannerView.setVisibility(View.VISIBLE);
            try {
                mBannerWorker.loadAndShow(mBannerId);
            } catch (Exception e) {
            }
        }
    }

    public static void hideBanner() {
        if (mBannerView != null)
            mBannerView.setVisibility(View.INVISIBLE);
    }

    /**
     * gravity is a RelativeLayout rule such as ALIGN_PARENT_TOP. New params replace the old ones
     * each time, so the previous vertical rule is dropped, and CENTER_HORIZONTAL keeps the banner
     * centred.
     */
    public static void setBannerGravity(int gravity) {
        if (mBannerView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(gravity);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBannerView.setLayoutParams(params);
        }
    }

    public static boolean hasInterstitial() {
        if (mInterstitialWorker != null) {
            try {
                return mInterstitialWorker.isReady();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * When no interstitial is ready, the call shows nothing and only starts a load, so a later
     * call can show it.
     */
    public static void showInterstitial() {
        if (mInterstitialWorker != null) {
            try {
                if (mInterstitialWorker.isReady()) {
                    mInterstitialWorker.show();
                } else {
                    mInterstitialWorker.load(mInterstitialId);
                }
            } catch (Exception e) {
            }
        }
    }



    /**
     * Skips the load when a video is already ready. Before initVideo the worker is null, and the
     * resulting exception is only printed.
     */
    public static void loadVideo() {
        try {
            if (!mVideoWorker.isReady())
                mVideoWorker.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the SDK is ready mVideoWorker is null; the exception is caught and the method reports
     * false.
     */
    public static boolean hasVideo() {
        try {
            return mVideoWorker.isReady();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Follows the same pattern as showInterstitial: shows a ready video, otherwise starts a load
     * and shows nothing this time.
     */
    public static void showVideo() {
        try {
            if (mVideoWorker.isReady())
                mVideoWorker.show();
            else
                loadVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDestroy() {
        // A poll still waiting for the SDK stops here.
        if (timer != null)
            timer.cancel();
        // All recycles share one try block, so an exception from one skips the workers after it;
        // the fields keep their references afterwards.
        try {
            if (mBannerWorker != null)
                mBannerWorker.recycle();
            if (mInterstitialWorker != null)
                mInterstitialWorker.recycle();
            if(mFloatWorker != null)
                mFloatWorker.recycle();
            if(mSplashWorker != null)
                mSplashWorker.recycle();
            if(mVideoWorker != null)
                mVideoWorker.recycle();
        } catch (Exception e) {
        }

    }
}
