// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: the
// public compass modes, kept as values counted from 1: d() gives a mode's index.
package u;

public final class e_2 {
    private e_2() {
    }

    public static int d(int mode) {
        return mode - 1;
    }
}
