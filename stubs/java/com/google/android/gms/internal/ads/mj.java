// Stand-in for play-services-ads (not served): a touch event reported by an ad's page.
package com.google.android.gms.internal.ads;

public class mj
{
}
