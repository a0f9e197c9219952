package com.miui.zeus.mimo.sdk.listener;

/**
 * Stand-in for the MiMo ad SDK's ad listener (an ad service, not rebuilt here).
 */
public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int count);

    void onStimulateSuccess();
}
