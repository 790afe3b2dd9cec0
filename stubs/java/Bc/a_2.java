// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: the
// table from a public compass mode's index (u.e_2.d) to CompassLocationMode's value counted from 1.
package Bc;

public final class a_2 {
    public static final int[] b = {1, 2, 3};

    private a_2() {
    }
}
