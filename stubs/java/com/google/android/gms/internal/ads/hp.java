// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// one ad request of a mediation round; s0 is its key (requests with the same key run one at a time).
package com.google.android.gms.internal.ads;

public class hp {
    public String s0;
}
