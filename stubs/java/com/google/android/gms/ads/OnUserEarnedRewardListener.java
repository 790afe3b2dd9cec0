// Stand-in for play-services-ads (no version served): a plain ad service with no ads to give;
// hears the reward that a rewarded ad gives.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
