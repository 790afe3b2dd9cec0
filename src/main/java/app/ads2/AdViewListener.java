package app.ads2;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;

import g2.g_2;

/**
 * Forwards each callback as a status for one fixed native handle: a and b report 0, d reports 2, f
 * reports 3.
 */
public final class AdViewListener extends g2.a_2 {
   public final long nativeHandle;

   public AdViewListener(long nativeHandle) {
      this.nativeHandle = nativeHandle;
   }

   @Override
   public final void a() {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 0);
   }

   @Override
   public final void b(g_2 error) {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 0);
   }

   @Override
   public final void d() {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 2);
   }

   @Override
   public final void f() {
      AdvertisingManagerImpl.NativeOnAdViewStatusChanged(this.nativeHandle, 3);
   }
}
