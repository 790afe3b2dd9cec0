// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// what is told of an ad's click before its overlay opens.
package com.google.android.gms.internal.ads;

public interface Bh {
    void d();
}
