// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// the state of one mediation round, as BluetoothScoManager reads it.
package com.google.android.gms.internal.ads;

public class mp {
    public xp b;
}
