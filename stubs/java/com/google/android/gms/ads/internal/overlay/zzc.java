// Stand-in for play-services-ads (com.google.android.gms.ads.internal.overlay), which no registry
// serves: the target that an ad's click launches, only the fields that AdUtils reads.
package com.google.android.gms.ads.internal.overlay;

public class zzc {
    /** Whether the launch goes through the ad's activity. */
    public boolean j;
    /** Who is told the launch's outcome. */
    public Object i;
}
