// Stand-in for Huawei Map Kit (com.huawei.hms.maps), which no registry serves: a plain stand-in that
// draws no map; only the members that the program calls, keeping what they set.
package com.huawei.hms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(HuaweiMap map);
}
