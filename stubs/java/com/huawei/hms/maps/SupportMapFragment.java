// Stand-in for Huawei Map Kit (com.huawei.hms.maps), which no registry serves: a plain stand-in that
// draws no map; only the members that the program calls, keeping what they set.
package com.huawei.hms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** The fragment that holds the map: an empty view here; the map is handed out once it is ready. */
public class SupportMapFragment extends Fragment
{
	private final HuaweiMap map = new HuaweiMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new FrameLayout(inflater.getContext());
	}

	/** Hands the map to the callback on the main thread, then lets it set its first camera. */
	public void getMapAsync(final OnMapReadyCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMapReady(map);
				map.cameraMoved();
			}
		});
	}
}
