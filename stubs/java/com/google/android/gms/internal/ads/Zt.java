// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// a result that is set once; g sets it to a failure.
package com.google.android.gms.internal.ads;

public class Zt {
    protected boolean done;
    protected Object value;
    protected Throwable failure;

    public synchronized boolean g(Throwable failure) {
        if (done) {
            return false;
        }
        this.failure = failure;
        done = true;
        return true;
    }
}
