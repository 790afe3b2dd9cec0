// Stand-in for Huawei's UCS credential SDK (its preferences), which no registry serves: values kept
// in the app's shared preferences.
package com.huawei.wisesecurity.ucs.common.utils;

import android.content.Context;

public final class SpUtil {
    public static String getString(String key, String defaultValue, Context context) {
        return context.getSharedPreferences("ucs_sp", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
