// Stand-in for Google Mobile Ads' reward (an ad service, not rebuilt): the project reads none of it.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public class RewardItem {
}
