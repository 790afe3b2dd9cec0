// Stand-in for play-services-ads (no version served): a plain ad service with no ads to give;
// a request for an ad; tells whether this device is one of the test devices.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public final class AdRequest {
    AdRequest() {
    }

    // True when the MD5 of the device's ANDROID_ID, in upper-case hex, is a configured test device id.
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return false;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            String hashed = String.format(Locale.US, "%032X", new BigInteger(1, md5));
            return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(hashed);
        } catch (Exception e) {
            return false;
        }
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
