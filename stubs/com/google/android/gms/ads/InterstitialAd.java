// Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt): a load is filled with a
// blank ad on the main thread after the call returns; show() plays a loaded ad through at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here, whereas the real SDK needs it set before loadAd, which otherwise
     * throws.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = true;
            mListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mListener.onAdOpened();
        mListener.onAdClosed();
    }
}
