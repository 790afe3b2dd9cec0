/*
 * Load callback for the rewarded unit that records the result in the shared AdvertisingManagerImpl
 * and reports it to native code. Failure reports status 0 and clears rewardedRequested. Success
 * stores the ad and reports status 2, and any show requested during loading is then closed or run.
 */
package app.ads2;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedAdListener extends RewardedAdLoadCallback {
   public final AdvertisingManagerImpl manager;

   public RewardedAdListener(AdvertisingManagerImpl manager) {
      this.manager = manager;
   }

   @Override
   public final void onAdFailedToLoad(LoadAdError error) {
      AdvertisingManagerImpl owner = this.manager;
      owner.rewardedRequested = false;
      String videoId = owner.rewardedVideoId;
      long handle = owner.nativeHandle;
      AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(handle, videoId, 0);
      // A waiting show cannot happen, so native code gets a close with amount 0 and the pending
      // flag is reset.
      if(owner.rewardedShowPending) {
         AdvertisingManagerImpl.NativeOnAdUnitClosed(handle, owner.rewardedVideoId, 0, "");
         owner.rewardedShowPending = false;
      }

   }

   @Override
   public final void onAdLoaded(RewardedAd ad) {
      RewardedAd loadedAd = ad;
      AdvertisingManagerImpl owner = this.manager;
      // Set before showRewardedVideo is called below, so the pending show finds the ad already
      // stored.
      owner.rewardedAd = loadedAd;
      owner.rewardedRequested = false;
      String videoId = owner.rewardedVideoId;
      AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(owner.nativeHandle, videoId, 2);
      if(owner.rewardedShowPending) {
         owner.showRewardedVideo();
      }

   }
}
