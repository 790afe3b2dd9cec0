// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// the result of a mediation round; f sets it to the winning ad.
package com.google.android.gms.internal.ads;

public class Eu extends Zt {
    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean f(Am ad) {
        if (done) {
            return false;
        }
        value = ad;
        done = true;
        return true;
    }
}
