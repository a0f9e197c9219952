package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

/**
 * Stand-in for the MiMo ad SDK (an ad service, not rebuilt here): init reports success, and the
 * SDK is ready from then on.
 */
public class MimoSdk {
    private static volatile boolean sReady;

    public static void setEnableUpdate(boolean enable) {
    }

    public static void init(Context context, String appId, String appKey, String appToken, IMimoSdkListener listener) {
        sReady = true;
        listener.onSdkInitSuccess();
    }

    public static boolean isSdkReady() {
        return sReady;
    }
}
