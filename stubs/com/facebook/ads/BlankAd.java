// Stand-in for Audience Network's ad loading (an ad service, not rebuilt): every load is filled with a
// blank ad on the main thread; an empty placement id gets onError.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class BlankAd<L extends AdListener> implements Ad {
    private final String mPlacementId;
    L mListener;
    boolean mLoaded;

    BlankAd(String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(L listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Always fills unless the id is empty; the SDK's loads can fail, as with no fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onError(this, new AdError("Empty placement id"));
                return;
            }
            mLoaded = true;
            mListener.onAdLoaded(this);
        });
    }
}
