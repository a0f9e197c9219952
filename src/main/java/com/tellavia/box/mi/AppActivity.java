/*
 * A Cocos2d-x game activity that wires AdPlugin and Umeng analytics into its lifecycle and exposes
 * static ad calls for the game. The static methods post their work to the UI thread through the
 * most recently created activity. A dismissed rewarded video reaches the game through the native
 * videoCompletedCallBackGame.
 */
package com.tellavia.box.mi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.concurrent.FutureTask;

public class AppActivity extends Cocos2dxActivity {
    private static Activity mActivity;
    private static Context mContext;
    private static boolean hasVideo;

    /**
     * Only the video-finished event is acted on: MiAd calls onVideoAdFinished on every video ad
     * dismissal, and this forwards it to the game through the native callback. The other two
     * events are ignored.
     */
    private SDKListener mListener = new SDKListener() {
        @Override
        public void onAdLoaded(int count) {

        }

        @Override
        public void onVideoAdStart() {

        }

        @Override
        public void onVideoAdFinished() {
            videoCompletedCallBackGame();
        }
    };

    public static void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // These statics are set before the task-root check, so the static methods always use the
        // newest instance, even one that skips setup.
        mContext = this;
        mActivity = this;

        // An instance that is not the root of its task returns here, so the ad plugin, MTA and
        // Umeng are set up only by the root activity.
        if (!isTaskRoot()) {
            return;
        }

        // The listener must be set before AdPlugin.onCreate, which passes it on to MiAd.
        AdPlugin.setListener(mListener);
        AdPlugin.init(this);
        AdPlugin.onCreate(this);


        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
    }


    public static void showBanner(boolean isTop) {
        Log.e("Main", "show Banner!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdPlugin.showBanner(isTop);
            }
        });

    }

    public static void hideBanner() {
        AdPlugin.hideBanner();
    }

    public static void showInterstitial() {
        Log.e("Main", "show Interstitial!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdPlugin.showInterstitial();
            }
        });
    }

    /**
     * Waits for the check on the UI thread, so the answer is current when the game asks from its
     * own thread.
     */
    public static boolean isReadyVideo() {
        FutureTask<Void> check = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                hasVideo = AdPlugin.hasVideo();
            }
        }, null);
        // When called on the UI thread itself, runOnUiThread runs the task at once, so get does
        // not wait forever. If get throws, the previously stored hasVideo value is returned.
        mActivity.runOnUiThread(check);
        try {
            check.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasVideo;
    }

    public static void showVideo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdPlugin.showVideo();
            }
        });
    }

    @Override
    public void onResume() {
        AdPlugin.onResume(this);
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        AdPlugin.onPause(this);
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        AdPlugin.onDestroy(this);
        super.onDestroy();

    }

    static native void videoCompletedCallBackGame();
}
