// Stand-in for play-services-ads (the launch of an ad's click target), which no registry serves.
// A plain stand-in: no ad target is launched.
package Y3;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.zzc;

public final class e_2 {
    public static boolean i(Context context, zzc target, Object overlayListener, Object launchListener) {
        return false;
    }
}
