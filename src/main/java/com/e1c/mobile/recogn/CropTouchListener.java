/*
 * Handles touches on a crop view that shows an image under a quadrangle contour. A press picks the
 * nearest corner or edge handle within pointRadius. A move then drags that corner, slides that
 * edge parallel to itself between its neighbouring sides, or pans the image, and a release returns
 * to the idle state. Each corner change is first written into the image-space contour, then
 * checked by isValidQuad and rolled back if it breaks a rule; otherwise the view-space points and
 * midpoints are refreshed and the view is redrawn. The last finger position and scratch lines and
 * points persist between events, so a move relies on an earlier down.
 */
package com.e1c.mobile.recogn;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import ui.scroll.FlingState;

final public class CropTouchListener implements View.OnTouchListener {

    public final ContourImageView cropView;
    /**
     * Last finger position in view coordinates. It is reset after every handled move, so each
     * shift is the delta since the previous event, not since the press.
     */
    public final PointF startPoint;

    // Objects to process edge dragging
    public final LineCoefficients edgeLine;
    /**
     * Scratch lines for an edge drag, reused across moves to avoid allocation. previousEdgeLine
     * holds the dragged edge itself, edgeLine and nextEdgeLine hold its two neighbouring sides,
     * and movedEdgeLine holds the shifted edge.
     */
    public final LineCoefficients previousEdgeLine;
    public final LineCoefficients nextEdgeLine;
    public final LineCoefficients movedEdgeLine;

    /**
     * New view positions of the two dragged-edge corners, found as intersections of the moved edge
     * with the neighbouring sides.
     */
    public final PointF intersectionA, intersectionB;
    /**
     * Image-space copies of corners taken before a change, so an invalid quadrangle can be
     * restored exactly.
     */
    public final PointF savedPointA, savedPointB;

    public CropTouchListener(ContourImageView view) {
        cropView = view;
        startPoint = new PointF();
        edgeLine = new LineCoefficients();
        previousEdgeLine = new LineCoefficients();
        nextEdgeLine = new LineCoefficients();
        movedEdgeLine = new LineCoefficients();
        intersectionA = new PointF();
        intersectionB = new PointF();
        savedPointA = new PointF();
        savedPointB = new PointF();
    }

    // Finds line coefficients for line going through two points
    static public void lineThrough(PointF pA, PointF pB, LineCoefficients l) {
        // Builds the equation lineA*y + lineB*x + lineC = 0, so lineA is the y coefficient and
        // lineB the x coefficient. For example, (0,0) and (2,2) give A=2, B=-2, C=0, that is 2y -
        // 2x = 0.
        double dx = pB.x - pA.x;
        double dy = pB.y - pA.y;
        l.lineA = dx;
        l.lineB = -dy;
        l.lineC = dy * pA.x - dx * pA.y;
    }
    
    // Finds intersection points of two lines. We assume that lines are not overlapping and parallel
    static public void intersectLines(LineCoefficients l1, LineCoefficients l2, PointF intersect) {
        double x,y;
        // A zero lineA means l2 is vertical (x = -C/B), so x comes straight from l2 and y from l1.
        // Otherwise the pair is solved by elimination. Lines through (0,0),(2,2) and through
        // (1,0),(1,5) (A=0, B=-5, C=5) give x = -5/-5 = 1 and y = (2*1 - 0)/2 = 1.
        if (l2.lineA == 0) {
            x = -l2.lineC / l2.lineB;
            y = (- l1.lineB * x - l1.lineC) / l1.lineA;
        } else {
            // Cramer-style solution of both equations. Parallel lines make the denominator zero,
            // hence the precondition above.
            x = (l2.lineC * l1.lineA - l1.lineC * l2.lineA) / (l1.lineB * l2.lineA - l1.lineA * l2.lineB);
            y = (- l2.lineB * x - l2.lineC) / l2.lineA;
        }
        intersect.x = (float)x;
        intersect.y = (float)y;
    }

    // Perform needed checks to find out if current quadrangle is valid. 
    // It is valid if all following conditions are true:
    // - all points are inside image borders
    // - all points are distant at least 2x radius from each other
    // - no inner angle is 180 degrees
    // - all inner angles have the same rotation direction
    public boolean isValidQuad() {
        // Each point is checked against the drawable bounds and against every later point.
        for (int i = 0, n = cropView.contour.length; i < n; i++) {
            PointF pA = cropView.contour[i];
            // Bounds are the drawable's intrinsic size, so the check runs in image coordinates
            // against the contour, not viewContour.
            if (pA.x >= 0 && pA.y >= 0 && pA.x <= cropView.getDrawable().getIntrinsicWidth() && pA.y <= cropView.getDrawable().getIntrinsicHeight()) {
                for (int j = i + 1; j < cropView.contour.length; j++) {
                    double dx = pA.x - cropView.contour[j].x;
                    double dy = pA.y - cropView.contour[j].y;
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    // Pairs closer than two point radii fail, which keeps corner handles from
                    // overlapping. Each pair is checked once, since j starts after i.
                    if (distance < 2 * cropView.pointRadius) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }

        // turnRight records the turn direction of the first corner; every later corner must match
        // it, which rejects self-crossing or concave shapes.
        boolean turnRight = false;
        boolean isCurvatureSet = false;
        int np = cropView.contour.length;
        for (int i = 0; i < np; i++) {
            PointF pA = cropView.contour[i];
            PointF pPrev = cropView.contour[(i - 1 + np) % np];
            PointF pNext = cropView.contour[(i + 1) % np];
            double xvPrev = pPrev.x - pA.x;
            double yvPrev = pPrev.y - pA.y;
            double xvNext = pNext.x - pA.x;
            double yvNext = pNext.y - pA.y;
            double accosPrev = Math.atan2(yvPrev, xvPrev);
            double accosNext = Math.atan2(yvNext, xvNext);
            // Angle from the next-edge direction to the previous-edge direction, normalised into
            // [0, 2π). Corner (0,0) with previous (0,10) and next (10,0) gives π/2 - 0 = π/2, so
            // itemTurnRight is false; swapping the neighbours gives 3π/2, so it is true.
            double ac = (accosPrev - accosNext + 2 * Math.PI) % (2 * Math.PI);
            // The 180-degree test below uses exact equality, so it rejects only points that are
            // precisely collinear in floating point.
            boolean itemTurnRight = ac > Math.PI;

            // Angle is 180 degrees
            if (ac == Math.PI) {
                return false;
            }

            if (!isCurvatureSet) {
                turnRight = itemTurnRight;
                isCurvatureSet = true;
            } else if (itemTurnRight != turnRight) {
                return false;
            }
        }

        return true;
    }

    // Entry point for touch listener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both gesture detectors see every event before the state switch, so zoom and gesture
        // handling can change state or matrix during the same event.
        cropView.scaleGestureDetector.onTouchEvent(event);
        cropView.gestureDetector.onTouchEvent(event);

        // States 0, 1, 2 and 4 share one handler. Any other state skips it, but the matrix is
        // still applied below.
        switch (cropView.state) {
            case 0: // none
            case 1: // drag image
            case 2: // drag point or edge
            case 4:
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startPoint.set(event.getX(), event.getY());

                        FlingState flingState = cropView.fling;
                        // A press during a fling stops the scroller and returns the fling's target
                        // view to the idle state, so the image stops moving under the finger.
                        if (flingState != null && (OverScroller) flingState.payload != null) {
                            // Cancel fling
                            ContourImageView.setState((ContourImageView) flingState.target, 0);
                            ((OverScroller) flingState.payload).forceFinished(true);
                        }

                        float startX = event.getX();
                        float startY = event.getY();
                        if (cropView.contour != null) {
                            // Only handles closer than pointRadius, in view pixels, can be picked;
                            // minDistance then shrinks to the best match so far.
                            double minDistance = cropView.pointRadius;

                            cropView.selectedPoint = -1;
                            for (int i = 0; i < cropView.viewContour.length; i++) {
                                PointF point = cropView.viewContour[i];
                                double dx = point.x - startX;
                                double dy = point.y - startY;
                                double distance = Math.sqrt(dx * dx + dy * dy);
                                if (distance < minDistance) {
                                    cropView.selectedPoint = i;
                                    minDistance = distance;
                                }
                            }

                            cropView.selectedEdge = -1;
                            // Edge midpoints compete with corners against the same shrinking
                            // minDistance. An edge wins only if strictly closer than the best
                            // corner, and winning clears selectedPoint, so at most one of the two
                            // stays set.
                            for (int i = 0; i < cropView.viewMidpoints.length; i++) {
                                PointF point = cropView.viewMidpoints[i];
                                double dx = point.x - startX;
                                double dy = point.y - startY;
                                double distance = Math.sqrt(dx * dx + dy * dy);
                                if (distance < minDistance) {
                                    cropView.selectedEdge = i;
                                    cropView.selectedPoint = -1;
                                    minDistance = distance;
                                }
                            }
                        }

                        // A hit on a handle enters state 2 (drag point or edge); a miss enters
                        // state 1 (pan).
                        ContourImageView.setState(cropView, cropView.selectedPoint > -1 || cropView.selectedEdge > -1 ? 2 : 1);
                        
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Lifting a second finger also ends any drag or pan, so the remaining
                        // finger does not resume one.
                        ContourImageView.setState(cropView, 0);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ContourImageView.setState(cropView, 0);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Handles move only in state 2 with a contour present, but startPoint is
                        // updated either way to keep deltas incremental.
                        if (cropView.state == 2) {
                            if (cropView.contour != null) {
                                if (cropView.selectedPoint > -1) {
                                    // fixPoint is the corner's view position; it is moved by the
                                    // finger delta and then mapped into the image-space contour in
                                    // place.
                                    PointF fixPoint = cropView.viewContour[cropView.selectedPoint];
                                    float xShift = event.getX() - startPoint.x;
                                    float yShift = event.getY() - startPoint.y;
                                    
                                    // The image-space corner is saved before mapViewToImage
                                    // overwrites it, so a rejected move can be undone.
                                    savedPointA.set(cropView.contour[cropView.selectedPoint]);
                                    
                                    cropView.mapViewToImage(fixPoint.x + xShift, fixPoint.y + yShift, true, cropView.contour[cropView.selectedPoint]);
                                    // On success the view point is recomputed from the stored
                                    // image point rather than kept as the raw finger position, so
                                    // the view and image copies match.
                                    if (isValidQuad()) {
                                        ContourImageView.mapImageToView(cropView, cropView.contour[cropView.selectedPoint].x, cropView.contour[cropView.selectedPoint].y, fixPoint);
                                        cropView.updateMidpoints();
                                        
                                        cropView.invalidate();
                                    } else {
                                        // Rollback restores only the image-space corner; the
                                        // view-space copy was not yet changed.
                                        cropView.contour[cropView.selectedPoint].set(savedPointA);
                                    }

                                } else if (cropView.selectedEdge > -1) {
                                    PointF pointCurrent, pointPrevious2;
                                    PointF pointNext, pointNext2, curMidpoint;
                                    int index1, index2;
                                    float xShift;
                                    float yShift;
                                    float newPointX, newPointY;

                                    index1 = cropView.selectedEdge;
                                    // Edges are numbered by their first corner, so edge i joins
                                    // corner i and corner i+1, wrapping at the end.
                                    index2 = (cropView.selectedEdge + 1) % cropView.viewContour.length;

                                    curMidpoint = cropView.viewMidpoints[index1];
                                    pointCurrent = cropView.viewContour[index1];
                                    // With four corners, index1 + 3 wraps to the corner before
                                    // index1, and index1 + 2 below is the corner after index2;
                                    // together they give the two neighbouring sides.
                                    pointPrevious2 = cropView.viewContour[(index1 + 3) % cropView.viewContour.length];
                                    pointNext = cropView.viewContour[index2];
                                    pointNext2 = cropView.viewContour[(index1 + 2) % cropView.viewContour.length];

                                    // Line through index1, index1 + 3 
                                    lineThrough(pointPrevious2, pointCurrent, edgeLine);

                                    // Cirrent edge
                                    lineThrough(pointCurrent, pointNext, previousEdgeLine);

                                    // Line through index2, index2 + 1
                                    lineThrough(pointNext, pointNext2, nextEdgeLine);

                                    // Shift since the last event; since startPoint is reset after
                                    // each move, the handle moves in small steps.
                                    xShift = event.getX() - startPoint.x;
                                    yShift = event.getY() - startPoint.y;

                                    // The moved edge passes through the dragged midpoint shifted
                                    // by the finger delta.
                                    newPointX = curMidpoint.x + xShift;
                                    newPointY = curMidpoint.y + yShift;

                                    // Move current edge
                                    movedEdgeLine.lineA = previousEdgeLine.lineA;
                                    movedEdgeLine.lineB = previousEdgeLine.lineB;
                                    // Keeping A and B keeps the moved edge parallel to the dragged
                                    // one; this C makes A*newPointY + B*newPointX + C = 0, so the
                                    // line passes through the new point.
                                    movedEdgeLine.lineC = previousEdgeLine.lineA * -newPointY - previousEdgeLine.lineB * newPointX;

                                    // Finds new point
                                    intersectLines(edgeLine, movedEdgeLine, intersectionA);
                                    // Intersecting with the neighbouring sides makes both corners
                                    // slide along those sides, so the adjacent edges keep their
                                    // direction.
                                    intersectLines(nextEdgeLine, movedEdgeLine, intersectionB);

                                    savedPointA.set(cropView.contour[index1]);
                                    savedPointB.set(cropView.contour[index2]);
                                    
                                    // Both image-space corners change before validation, so
                                    // isValidQuad sees the whole new shape.
                                    cropView.mapViewToImage(intersectionA.x, intersectionA.y, false, cropView.contour[index1]);
                                    cropView.mapViewToImage(intersectionB.x, intersectionB.y, false, cropView.contour[index2]);

                                    if (isValidQuad()) {
                                        ContourImageView.mapImageToView(cropView, cropView.contour[index1].x, cropView.contour[index1].y, pointCurrent);
                                        ContourImageView.mapImageToView(cropView, cropView.contour[index2].x, cropView.contour[index2].y, pointNext);
                                        cropView.updateMidpoints();
                                        
                                        // The handle is recomputed from the image-space midpoint
                                        // after updateMidpoints, so it stays centred on the edge
                                        // rather than following the raw finger position.
                                        PointF handlePoint = cropView.midpoints[index1];
                                        ContourImageView.mapImageToView(cropView, handlePoint.x, handlePoint.y, curMidpoint);
                                        
                                        cropView.invalidate();
                                    } else {
                                        // Both corners are restored together, so a rejected drag
                                        // leaves the quadrangle exactly as before.
                                        cropView.contour[index1].set(savedPointA);
                                        cropView.contour[index2].set(savedPointB);
                                    }
                                }
                            }

                            startPoint.set(event.getX(), event.getY());

                        } else if (cropView.state == 1) {
                            // Translations stay zero on axes where the scaled image fits within
                            // the view.
                            float fixTranX = 0f, fixTranY = 0f;
                            float deltaX = event.getX() - startPoint.x;
                            float deltaY = event.getY() - startPoint.y;

                            // Pan only along axes where the image is larger than the view
                            if (ContourImageView.getScaledWidth(cropView) > cropView.viewWidth) {
                                fixTranX = deltaX;
                            }
                            if (ContourImageView.getScaledHeight(cropView) > cropView.viewHeight) {
                                fixTranY = deltaY;
                            }

                            // The translation is applied to the shared matrix, then fixTranslation
                            // runs on the result.
                            cropView.matrix.postTranslate(fixTranX, fixTranY);
                            cropView.fixTranslation();

                            startPoint.set(event.getX(), event.getY());
                        }
                        break;
                    }
                }
            }
        }
        
        // The matrix is reapplied on every event, including events handled only by the gesture
        // detectors.
        cropView.setImageMatrix(cropView.matrix);
        
        // Returning true consumes the event; on a down this is what makes Android deliver the
        // following move and up events.
        return true;
    }

}
