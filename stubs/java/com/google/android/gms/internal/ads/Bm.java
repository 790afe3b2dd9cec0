// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// the failure of a mediation round, with its error code.
package com.google.android.gms.internal.ads;

public class Bm extends Exception {
    public final int code;

    public Bm(int code, String message) {
        super(message);
        this.code = code;
    }
}
