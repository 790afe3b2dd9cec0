// Stand-in for play-services-ads (com.google.android.gms.internal.ads), which no registry serves:
// the configuration of a mediation round: its ad requests in order of priority and its settings.
package com.google.android.gms.internal.ads;

import java.util.List;

public class xp {
    public List b;
    public jp c;
}
