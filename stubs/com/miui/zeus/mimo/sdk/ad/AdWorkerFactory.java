package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Stand-in for the MiMo ad SDK's worker factory (an ad service, not rebuilt here).
 */
public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new PlaceholderAdWorker(container, listener, type, null);
    }

    /**
     * The rewarded video shows over the whole activity, in its decor view.
     */
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String slotId, AdType type) {
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        return new PlaceholderAdWorker(decor, null, type, slotId);
    }
}
