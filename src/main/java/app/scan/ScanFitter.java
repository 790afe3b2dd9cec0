/*
 * Fits a straight line to transition points sampled over a strip of a BitGrid and measures how far
 * the points lie from that line. The constructor lays out sample points from origin along axisX
 * and axisY, and addCandidate picks at most one point per sampled column. It then sorts the
 * candidates, fits a least-squares line to their middle share, and stores the mean perpendicular
 * distance of all candidates as residual. It throws ScanException when fewer than three candidates
 * are found.
 */
package app.scan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class ScanFitter {
    public final LineFit fit;
    public final double residual;

    public final Point[][] samples;
    public final float[][] projections;

    public final ArrayList candidates;

    public final int cellSize;
    public final int scale;

    public final Point origin;
    public final Point axisX;
    public final Point axisY;

    public final BitGrid matrix;

    /**
     * Walks the twelve rows of sample column i from the first. It keeps the first row whose value
     * is above 0.6 and above the row before it; row 0 is compared with 1, so it must exceed 1. The
     * chosen point is clamped into the grid.
     */
    public final void addCandidate(int i) {
        for (int col = 0; col < 12; ++col) {
            projections[col][i] = Geometry.sampleAt(matrix, samples[col][i], scale)[0];

            if (projections[col][i] > 0.6f &&
                    projections[col][i] > (col > 0
                            ? projections[col - 1][i] : 1f))
            {
                float y;
                float x;
                x = samples[col][i].x >= (float)matrix.width ?
                        (float)(matrix.width - 1) : samples[col][i].x;
                x = x < 0f ? 0f : x;

                y = samples[col][i].y >= (float)matrix.height ?
                        (float)(matrix.height - 1) : samples[col][i].y;
                y = y < 0f ? 0f : y;

                this.candidates.add(new Point(x, y));

                break;
            }
        }
    }

    public ScanFitter(BitGrid matrix, Point origin, Point axisX,
                      Point axisY, int n, int scale) throws ScanException {
        super();

        int i;
        double d;
        int step;
        int startF;
        int stopF;

        this.candidates = new ArrayList();

        this.matrix = matrix;

        this.origin = origin;
        this.cellSize = 3;

        this.scale = scale;

        this.axisX = axisX;
        this.axisY = axisY;

        this.projections = new float[12][n * cellSize];
        this.samples = new Point[12][n * cellSize];

        for (int band = 0; band < 4; ++band) {
            for (int cell = 0; cell < n; ++cell) {
                for (int row = 0; row < cellSize; ++row) {
                    for (int col = 0; col < cellSize; ++col) {
                        // Each cell is split into 3 by 3 points, and steps along both axes are
                        // stretched by scale * 1.1. For band 0, row 1, the offset along axisX is
                        // (0.5 + 1/3) * scale * 1.1, about 9.17 when scale is 10.
                        samples[band * cellSize + row][cell * cellSize + col] =
                                new Point(origin.x +
                                        (float)(band + 0.5f + (float)row /
                                                (float)cellSize) * axisX.x * (float)scale * 1.1f +
                                        (float)(cell + 0.5f + (float)col /
                                                (float)cellSize) * axisY.x * (float)scale * 1.1f,

                                        origin.y +

                                                (float)(band + 0.5f + (float)row /
                                                        (float)cellSize) * axisX.y * (float)scale * 1.1f +
                                                (float)(cell + 0.5f + (float)col /
                                                        (float)cellSize) * axisY.y * (float)scale * 1.1f);
                    }
                }
            }
        }

        d = (double)(n * cellSize);

        // Sampling starts a twentieth of the way in and advances by the same amount
        startF = (n * cellSize) / 20;

        step = Math.max(1, startF);

        // Only the columns before 35% and those from 65% to 95% are sampled. With n = 20 there are
        // 60 columns and the start and step are both 3, so columns 3 to 18 and 39 to 54 are tried.
        // With fewer than 7 cells the start is 0 and the step is 1.
        for (i = startF; i < d * 0.35d; i += step) {
            addCandidate(i);
        }

        for (i = (int)(d * 0.65d); i < d * 0.95d; i += step) {
            addCandidate(i);
        }

        if (this.candidates.size() < 3) {
            throw ScanException.create();
        }

        this.candidates.size();

        Collections.sort(this.candidates, new PointOrder(this));

        boolean swap;

        double sx = 0d;
        double sy = 0d;
        double sxy = 0d;
        double sxx = 0d;

        swap = false;

        // When axisY is mostly vertical, y becomes the independent variable and the line is x = a
        // + b * y.
        if(Math.abs(axisY.y) > 0.5) {
            swap = true;
        }

        // The lowest fifth and the top tenth of the sorted list are left out. With 12 candidates,
        // indices 2 to 9 are used.
        startF = this.candidates.size() / 5;
        stopF = (int)((double)this.candidates.size() * 0.9d);

        float count = (float)(stopF - startF);

        // Least-squares line through the middle part of the sorted candidates
        for (i = startF; i < stopF; ++i) {
            double ax;

            Point sample = (Point)this.candidates.get(i);

            ax = (float)(swap ? sample.y : sample.x);

            float a;
            float b;

            a = (float)(swap ? sample.x : sample.y);
            b = (float)ax;

            sy += (double)((float)a / count);
            sx += (double)((float)b / count);
            sxy += (double)(((float)a * (float)b) / count);
            sxx += (double)(((float)b * (float)b) / count);
        }

        // The slope is covariance over variance, computed from the means. If every used point has
        // the same independent coordinate, the denominator is zero and the slope is infinite or
        // NaN.
        double lsqSlope = (sxy - sx * sy) / (sxx - sx * sx);

        double[] ab = new double[2];

        ab[0] = sy - sx * lsqSlope;
        ab[1] = lsqSlope;

        this.fit = new LineFit(ab[0], ab[1], swap);

        Point p0 = swap ? new Point((float)ab[0], 0f) : new Point(0f, (float)ab[0]);
        Point p1 = swap ? new Point((float)(ab[0] +
                100.0d * ab[1]), 100f) : new Point(100f, (float)(ab[0] + 100.0d * ab[1]));

        d = Geometry.distance(p0.x, p0.y, p1.x, p1.y);

        stopF = this.candidates.size();

        Iterator elements = this.candidates.iterator();

        double sum = 0d;

        // Mean distance of the candidates from the fitted line
        while (elements.hasNext()) {
            Point c = (Point)elements.next();

            // The cross product divided by the segment length from p0 to p1 is each candidate's
            // perpendicular distance to the line. Dividing by stopF averages over all candidates,
            // not only the middle share used in the fit.
            sum += (double)(Math.abs((p1.x - p0.x) * (p0.y - c.y) -
                    (p0.x - c.x) * (p1.y - p0.y)) / (float)d / (float)stopF);
        }

        this.residual = sum;
    }
}
