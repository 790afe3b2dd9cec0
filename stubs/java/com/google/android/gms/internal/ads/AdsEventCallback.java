// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// only the member that ui.scroll.FlingState calls.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public interface AdsEventCallback {
    void onEvent(int first, int second, Bundle extras);
}
