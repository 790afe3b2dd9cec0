// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// a loaded ad. The stand-in holds no ad, so releasing it does nothing.
package com.google.android.gms.internal.ads;

public class Am {
    public void k0() {
    }
}
