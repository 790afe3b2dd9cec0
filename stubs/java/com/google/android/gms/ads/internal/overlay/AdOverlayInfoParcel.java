// Stand-in for play-services-ads (com.google.android.gms.ads.internal.overlay), which no registry
// serves: what an ad overlay is opened with, only the fields that AdUtils.launchAdOverlay reads.
package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.Bh;

public class AdOverlayInfoParcel implements Parcelable {

    /** The ad's host, which may know the activity it shows in. */
    public interface Host {
        Activity c0();
    }

    /** The ad SDK's version info: d tells whether the overlay uses the client jar. */
    public static class Versions {
        public boolean d;
    }

    /** How the overlay opens: 4 launches the target directly. */
    public int k;
    public Object c;
    public l2.a_2 b;
    public Bh u;
    public Host d;
    public zzc a;
    public Object i;
    public Versions m = new Versions();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only k is parceled, so a copy made by CREATOR has every other field at its default; the
        // SDK's class parcels its other fields too.
        dest.writeInt(k);
    }

    public static final Creator<AdOverlayInfoParcel> CREATOR = new Creator<AdOverlayInfoParcel>() {
        @Override
        public AdOverlayInfoParcel createFromParcel(Parcel source) {
            AdOverlayInfoParcel parcel = new AdOverlayInfoParcel();
            parcel.k = source.readInt();
            return parcel;
        }

        @Override
        public AdOverlayInfoParcel[] newArray(int size) {
            return new AdOverlayInfoParcel[size];
        }
    };
}
