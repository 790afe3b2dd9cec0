/*
 * The reward goes into the manager's rewardedListener field, replacing any earlier one. The
 * callback only stores: it neither calls native code nor checks kind, so the reward waits on the
 * manager until the close.
 */
package callbacks;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Hears the reward of a shown rewarded ad (kind 2) and keeps it on the manager, which reports its
 * amount and type when the ad is closed.
 */
public final class PaidEventListener implements OnUserEarnedRewardListener {
    public final int kind;
    public final AdvertisingManagerImpl manager;

    public PaidEventListener(int kind, AdvertisingManagerImpl manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        manager.rewardedListener = reward;
    }
}
