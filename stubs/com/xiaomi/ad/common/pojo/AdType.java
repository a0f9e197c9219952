package com.xiaomi.ad.common.pojo;

/**
 * Stand-in for the MiMo ad SDK's ad types (an ad service, not rebuilt here).
 */
public enum AdType {
    AD_BANNER, AD_INTERSTITIAL, AD_FLOAT_AD, AD_REWARDED_VIDEO, AD_SPLASH
}
