package app.ads2;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Forwards each callback as a status for one fixed native handle: closed and failed to load report
 * 0, loaded reports 2, opened reports 3.
 */
public final class AdViewListener extends AdListener {
   public final long nativeHandle;

   public AdViewListener(long nativeHandle) {
      this.nativeHandle = nativeHandle;
   }

   @Override
   public final void onAdClosed() {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 0);
   }

   @Override
   public final void onAdFailedToLoad(LoadAdError error) {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 0);
   }

   @Override
   public final void onAdLoaded() {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 2);
   }

   @Override
   public final void onAdOpened() {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 3);
   }
}
