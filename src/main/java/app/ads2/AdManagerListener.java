/*
 * Load callback for the fullscreen unit that writes the result into the shared
 * AdvertisingManagerImpl and reports it to native code. Either outcome clears fullscreenRequested.
 * Failure reports status 0; success stores the ad and reports status 2. A show that was requested
 * before loading finished is then either closed or carried out.
 */
package app.ads2;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdManagerListener extends InterstitialAdLoadCallback {
   public final AdvertisingManagerImpl manager;

   public AdManagerListener(AdvertisingManagerImpl manager) {
      this.manager = manager;
   }

   @Override
   public final void onAdFailedToLoad(LoadAdError error) {
      AdvertisingManagerImpl owner = this.manager;
      owner.fullscreenRequested = false;
      String bannerId = owner.fullscreenBannerId;
      long handle = owner.nativeHandle;
      AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(handle, bannerId, 0);
      // A show was waiting on this load, so native code gets a close with amount 0 and the pending
      // flag is reset. With nothing pending, only the status is reported.
      if(owner.fullscreenShowPending) {
         AdvertisingManagerImpl.NativeOnAdUnitClosed(handle, owner.fullscreenBannerId, 0, "");
         owner.fullscreenShowPending = false;
      }

   }

   @Override
   public final void onAdLoaded(InterstitialAd ad) {
      InterstitialAd loadedAd = ad;
      AdvertisingManagerImpl owner = this.manager;
      // Stored before showFullscreenBanner runs below, so the ad is already in place when that
      // show starts.
      owner.fullscreenAd = loadedAd;
      owner.fullscreenRequested = false;
      String bannerId = owner.fullscreenBannerId;
      AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(owner.nativeHandle, bannerId, 2);
      if(owner.fullscreenShowPending) {
         owner.showFullscreenBanner();
      }

   }
}
