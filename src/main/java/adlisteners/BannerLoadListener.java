/*
 * Fixes the native handle at construction; each ad callback then makes one static native call with
 * it and a status code, and keeps no other state.
 */
package adlisteners;

import com.e1c.mobile.ads.huawei.AdvertisingManagerImpl;
import com.huawei.hms.ads.AdListener;

/**
 * Forwards a Huawei banner's events to native code as statuses of its manager's handle: loaded 2,
 * opened 3, failed or closed 0.
 */
public final class BannerLoadListener extends AdListener
{
	public final long nativeHandle;

	public BannerLoadListener(long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
	}

	@Override
	public void onAdLoaded()
	{
		AdvertisingManagerImpl.NativeOnAdViewStatusChanged(nativeHandle, 2);
	}

	@Override
	public void onAdFailed(int errorCode)
	{
		// The error code is dropped, so native code sees the same 0 as for a close.
		AdvertisingManagerImpl.NativeOnAdViewStatusChanged(nativeHandle, 0);
	}

	@Override
	public void onAdOpened()
	{
		AdvertisingManagerImpl.NativeOnAdViewStatusChanged(nativeHandle, 3);
	}

	@Override
	public void onAdClosed()
	{
		AdvertisingManagerImpl.NativeOnAdViewStatusChanged(nativeHandle, 0);
	}
}
