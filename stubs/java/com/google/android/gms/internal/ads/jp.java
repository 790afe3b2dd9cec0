// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// mediation settings; p is the number of ad requests that may run at once.
package com.google.android.gms.internal.ads;

public class jp {
    public int p;
}
