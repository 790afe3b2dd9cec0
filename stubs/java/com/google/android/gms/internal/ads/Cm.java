// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// describes a mediation round for its failure message.
package com.google.android.gms.internal.ads;

public class Cm {
    public static String b(mp status) {
        int count = status.b.b == null ? 0 : status.b.b.size();
        return "No ad from " + count + " ad requests";
    }
}
