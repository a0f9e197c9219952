/*
 * Callbacks the ad layer uses to report ad loads and rewarded video progress.
 */
package com.tellavia.box.mi;

public interface SDKListener {
    void onAdLoaded(int count);

    void onVideoAdStart();

    void onVideoAdFinished();

}
