// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// hears which ad request of a mediation round won (d) and which lost (g).
package com.google.android.gms.internal.ads;

public interface zm {
    void d(hp request);

    void g(hp request);
}
