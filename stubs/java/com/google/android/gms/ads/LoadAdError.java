// Stand-in for play-services-ads (no version served): a plain ad service with no ads to give;
// the error of a load that gave no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    // The code of a request that the service answered with no ad.
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    // Not in the real API: what every load of this stand-in ends with: the service has no ad to give.
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
