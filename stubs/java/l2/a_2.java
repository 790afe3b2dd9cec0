// Stand-in for play-services-ads (its ad click listener), which no registry serves.
package l2;

public interface a_2 {
    void onAdClicked();
}
