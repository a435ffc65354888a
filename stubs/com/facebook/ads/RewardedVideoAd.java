// Stand-in for Audience Network's rewarded video (an ad service, not rebuilt): show() plays a loaded
// video through at once (impression, completed, closed); destroy() invalidates it.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends BlankAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Void here; the SDK's show returns a boolean.
     */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mListener.onLoggingImpression(this);
        mListener.onRewardedVideoCompleted();
        mListener.onRewardedVideoClosed();
    }

    public void destroy() {
        mLoaded = false;
    }
}
