// Stand-in for play-services-ads (no version served): the mediation adapter that shows the ad
// service's own ads through another network's interface. The stand-in has no ads to show.
package com.google.ads.mediation;

public abstract class AbstractAdViewAdapter {
}
