// Stand-in for Audience Network's interstitial (an ad service, not rebuilt): show() plays a loaded ad
// through at once (displayed, impression, dismissed); destroy() invalidates it.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BlankAd<InterstitialAdListener> {
    private boolean mInvalidated;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        return mInvalidated;
    }

    /**
     * Returns nothing and plays at once; the SDK's show returns a boolean and opens a screen.
     */
    public void show() {
        if (!mLoaded || mInvalidated) return;
        mLoaded = false;
        mListener.onInterstitialDisplayed(this);
        mListener.onLoggingImpression(this);
        mListener.onInterstitialDismissed(this);
    }

    public void destroy() {
        mInvalidated = true;
    }
}
