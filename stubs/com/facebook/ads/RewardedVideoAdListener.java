// Stand-in for Audience Network's rewarded video listener (an ad service, not rebuilt).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
