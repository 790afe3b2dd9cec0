// Stand-in for Huawei HMS Ads (ppskit), which no registry serves: reads a package's advertising
// id (OAID) and whether ad tracking is limited for it.
package com.huawei.openalliance.ad.ppskit.utils;

import android.content.Context;
import android.util.Pair;

public interface be_2 {
    Pair<String, Boolean> a(Context context, String packageName);
}
