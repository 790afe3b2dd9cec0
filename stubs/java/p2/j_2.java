// Stand-in for play-services-ads (no version served): the listener that a mediation adapter tells
// of its interstitial ad's events. The stand-in has no mediation, so nothing calls it.
package p2;

public interface j_2 {
}
