package com.miui.zeus.mimo.sdk.ad;

/**
 * Stand-in for the MiMo ad SDK's ad worker (an ad service, not rebuilt here).
 */
public interface IAdWorker {
    boolean isReady();

    void load(String slotId);

    void loadAndShow(String slotId);

    void show();

    void recycle();
}
