package com.miui.zeus.mimo.sdk.ad;

import android.view.Gravity;

/**
 * Stand-in for the MiMo ad SDK's float ad settings (an ad service, not rebuilt here): the gravity
 * places the float placeholder in its container.
 */
public class FloatAd {
    static volatile int sGravity = Gravity.CENTER;

    public static void setGravity(int gravity) {
        sGravity = gravity;
    }
}
