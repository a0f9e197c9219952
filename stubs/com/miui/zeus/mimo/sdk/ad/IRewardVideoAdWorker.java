package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/**
 * Stand-in for the MiMo ad SDK's rewarded video worker (an ad service, not rebuilt here).
 */
public interface IRewardVideoAdWorker {
    void setListener(MimoRewardVideoListener listener);

    boolean isReady();

    void load();

    void show();

    void recycle();
}
