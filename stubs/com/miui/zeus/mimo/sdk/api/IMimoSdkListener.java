package com.miui.zeus.mimo.sdk.api;

/**
 * Stand-in for the MiMo ad SDK's start listener (an ad service, not rebuilt here).
 */
public interface IMimoSdkListener {
    void onSdkInitFailed();

    void onSdkInitSuccess();
}
