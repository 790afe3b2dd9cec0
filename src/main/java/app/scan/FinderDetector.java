/*
 * Checks a pattern seen on a horizontal scan of a BitGrid by measuring its three runs again,
 * vertically, through the centre column, and then compares the result with earlier candidates. A
 * measurement close to an earlier candidate is averaged with it and returned. Any other
 * measurement is stored, passed to the listener, and the method returns null. crossCounts is
 * scratch space that every call reuses.
 */
package app.scan;

import com.google.zxing.client.android.ViewfinderView;

import java.util.ArrayList;

public final class FinderDetector {
    public final ArrayList patterns;

    public final BitGrid matrix;

    public final int maxModuleSize;
    public final int minModuleSize;

    public final int[] crossCounts;

    public final float moduleSize;

    public final int minCount;

    public final int maxSize;
    public final PatternListener callback;

    /**
     * Each of the first three counts must lie strictly within half a module of moduleSize. With
     * moduleSize 4, counts 3, 5 and 4 pass, but 6 fails because |4 - 6| equals the limit of 2.
     */
    public final boolean isNearlyUniform(int[] list) {
        float size = moduleSize;
        float half = size / 2.0f;

        for (int i = 0; i < 3; i++) {
            if (Math.abs(size - list[i]) >= half) {
                return false;
            }
        }

        return true;
    }

    public final FinderPattern findPattern(int[] stackSize, int state, int column) {
        int size = (stackSize[0] + stackSize[1] + stackSize[2]);
        // Horizontal centre of the middle run. With runs 4, 4, 4 ending at column 30 it is 30 - 4
        // - 2 = 24.
        float centerColumn = column - stackSize[2] - stackSize[1] / 2f;
        float result;
        int column1 = (int) centerColumn;
        // Any vertical run longer than twice the horizontal middle run rejects the candidate.
        int column2 = stackSize[1] * 2;
        BitGrid grid = this.matrix;
        int height = grid.height;

        this.crossCounts[0] = (this.crossCounts[1] = this.crossCounts[2] = 0);

        int width;

        // Walks up from the start row through the set cells of the middle run. If it reaches the
        // top edge while still inside that run, width ends at -1 and the candidate is rejected.
        for (width = state; width >= 0; --width) {
            if (grid.isSet(column1, width) && this.crossCounts[1] <= column2) {
                int count = this.crossCounts[1];
                this.crossCounts[1] = count + 1;
                continue;
            }

            break;
        }

        if(width >= 0 && this.crossCounts[1] <= column2) {
            while(width >= 0 && !grid.isSet(column1, width) && this.crossCounts[0] <= column2) {
                this.crossCounts[0]++;
                width--;
            }

            if(this.crossCounts[0] > column2) {
                result = Float.NaN;
            } else {
                state++;

                while(state < height && grid.isSet(column1, state) && this.crossCounts[1] <= column2) {
                    this.crossCounts[1]++;
                    state++;
                }

                if(state != height && this.crossCounts[1] <= column2) {
                    while(state < height && !grid.isSet(column1, state) && this.crossCounts[2] <= column2) {
                        this.crossCounts[2]++;
                        state++;
                    }

                    if(this.crossCounts[2] > column2) {
                        result = Float.NaN;
                    } else {
                        // The vertical total must be within 40% of the horizontal total. For a
                        // total of 12, a vertical total of 15 gives 5 * 3 = 15 < 24 and passes,
                        // while 17 gives 25 and fails.
                        if (5 * Math.abs((this.crossCounts[0] + this.crossCounts[1] + this.crossCounts[2]) - size) < size * 2 && this.isNearlyUniform(this.crossCounts)) {
                            result = (float) (state - this.crossCounts[2]) - ((float) this.crossCounts[1]) / 2f;
                        }
                        else {
                            result = Float.NaN;
                        }
                    }
                } else {
                    result = Float.NaN;
                }
            }
        } else {
            result = Float.NaN;
        }

        if (!Float.isNaN(result)) {
            float result2;
            // The estimated module size is the horizontal total divided by three, and it also
            // serves as the distance tolerance for matching.
            float value = ((((float) (stackSize[0] + stackSize[1] + stackSize[2]))) / 3.0F);
            for (Object obj : this.patterns) {
                result2 = (float) Math.abs(result - ((FinderPattern) obj).y);
                if (result2 > value) {
                    continue;
                }
                result2 = (float) Math.abs(centerColumn - ((FinderPattern) obj).x);
                if (result2 > value) {
                    continue;
                }
                result2 = (float) Math.abs(value - ((FinderPattern) obj).size);
                // Sizes count as matching when they differ by at most 1 or by no more than the
                // stored size.
                if (result2 > 1.0f && result2 > ((FinderPattern) obj).size) {
                    continue;
                }
                else {
                    float f = (float)((float)(((FinderPattern) obj).x + centerColumn) / (float)2.0f);
                    float f2 = (float)(float)((float)(((FinderPattern) obj).y + result) / (float)2.0f);
                    float f3 = (float)(float)((float)(((FinderPattern) obj).size + value) / (float)2.0f);

                    return new FinderPattern(f, f2, f3);
                }
            }
            // An unmatched candidate is only recorded and reported, so null means nothing is
            // confirmed yet. The listener must be a ViewfinderView, or the cast fails.
            FinderPattern pattern = new FinderPattern(centerColumn, result, value);
            PatternListener listener = this.callback;
            this.patterns.add(pattern);
            if(listener != null) {
                ((ViewfinderView) listener).a(pattern);
            }
        }

        return null;
    }

    public FinderDetector(BitGrid matrix, int minCount, int minModuleSize,
                          int maxModuleSize, int maxSize, float moduleSize,
                          PatternListener callback) {
        super();

        this.matrix = matrix;
        this.patterns = new ArrayList<>(5);

        this.minCount = minCount;
        this.minModuleSize = minModuleSize;
        this.maxModuleSize = maxModuleSize;
        this.maxSize = maxSize;
        this.moduleSize = moduleSize;
        this.crossCounts = new int[3];
        this.callback = callback;
    }
}
