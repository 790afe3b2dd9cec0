// Stand-in for Huawei HMS Ads (ppskit's log), which no registry serves: writes to the Android log.
package com.huawei.openalliance.ad.ppskit;

import android.util.Log;

public final class lw {
    /** Whether debug lines are written. */
    public static boolean a() {
        return Log.isLoggable("HiAd", Log.DEBUG);
    }

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void a(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
