// Stand-in for play-services-ads (no version served): a plain ad service with no ads to give;
// the reward of a rewarded ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
