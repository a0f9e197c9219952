package com.miui.zeus.mimo.sdk.ad;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Stand-in for the MiMo ad SDK's ad workers (an ad service, not rebuilt here). An ad is a plain
 * placeholder view: a solid colour for its type, the ad type and slot id as its text, the ad type
 * as its tag. A click on it closes it. View work goes to the main thread, since callers may be on
 * another.
 */
class PlaceholderAdWorker implements IAdWorker, IRewardVideoAdWorker {
    // Blue, green, red, purple and orange, in AdType's order; white text reads on each.
    private static final int[] COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ViewGroup mContainer;
    private final AdType mType;
    private MimoAdListener mListener;
    private volatile String mSlotId;
    private volatile boolean mReady;
    private volatile boolean mRecycled;
    private TextView mView;

    PlaceholderAdWorker(ViewGroup container, MimoAdListener listener, AdType type, String slotId) {
        mContainer = container;
        mListener = listener;
        mType = type;
        mSlotId = slotId;
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void load() {
        load(mSlotId);
    }

    /**
     * A recycled worker or an empty slot id fails; any other loads at once.
     */
    @Override
    public void load(String slotId) {
        mSlotId = slotId;
        mReady = !mRecycled && slotId != null && !slotId.isEmpty();
        if (mReady)
            mListener.onAdLoaded(1);
        else
            mListener.onAdFailed(mRecycled ? "recycled" : "no slot id");
    }

    @Override
    public void loadAndShow(String slotId) {
        load(slotId);
        show();
    }

    @Override
    public void show() {
        onMain(() -> {
            if (!mReady || mView != null)
                return;
            mView = new TextView(mContainer.getContext());
            mView.setText(mType + " " + mSlotId);
            mView.setTag(mType);
            mView.setBackgroundColor(COLORS[mType.ordinal()]);
            mView.setTextColor(Color.WHITE);
            mView.setPadding(32, 32, 32, 32);
            mView.setOnClickListener(v -> close());
            int gravity = mType == AdType.AD_FLOAT_AD ? FloatAd.sGravity : Gravity.CENTER;
            mContainer.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            mListener.onAdPresent();
            if (mListener instanceof MimoRewardVideoListener)
                ((MimoRewardVideoListener) mListener).onVideoStart();
        });
    }

    private void close() {
        removeView();
        mReady = false;
        if (mListener instanceof MimoRewardVideoListener)
            ((MimoRewardVideoListener) mListener).onVideoComplete();
        mListener.onAdDismissed();
    }

    @Override
    public void recycle() {
        mRecycled = true;
        mReady = false;
        onMain(this::removeView);
    }

    private void removeView() {
        if (mView != null) {
            mContainer.removeView(mView);
            mView = null;
        }
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            MAIN.post(runnable);
    }
}
