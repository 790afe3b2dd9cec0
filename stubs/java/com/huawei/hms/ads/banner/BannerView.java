// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/** The view of a banner ad: empty, as no ad is served. */
public class BannerView extends FrameLayout
{
	private String adId;
	private AdListener listener;
	private BannerAdSize size;
	private boolean loading;

	public BannerView(Context context)
	{
		super(context);
	}

	/**
	 * The size is kept but never read here, so the view takes no banner dimensions, unlike the
	 * kit, where this size sets them.
	 */
	public void setBannerAdSize(BannerAdSize size)
	{
		this.size = size;
	}

	public String getAdId()
	{
		return adId;
	}

	public void setAdId(String adId)
	{
		this.adId = adId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public boolean isLoading()
	{
		return loading;
	}

	public void loadAd(AdParam param)
	{
		loading = true;
		AdParam.answer(new Runnable()
		{
			@Override
			public void run()
			{
				loading = false;
				if (listener != null)
					listener.onAdFailed(AdParam.ERROR_NO_AD);
			}
		});
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	/**
	 * Only drops the listener here; the kit's destroy also releases the banner's ad resources.
	 */
	public void destroy()
	{
		listener = null;
	}
}
