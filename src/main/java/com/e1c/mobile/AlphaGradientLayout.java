/*
 * Fades the left and right edges of this FrameLayout's children by masking their alpha.
 * updateGradients turns the two fractions into pixel fade widths, creates DST_IN paints and rects,
 * and marks edges dirty in a bit set. Size and padding changes also mark edges dirty. dispatchDraw
 * rebuilds only the dirty edges, then masks the children inside an offscreen layer.
 * updateGradients must run after enabled becomes true and before the next draw, because
 * dispatchDraw uses the rects and paints it creates.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.FrameLayout;

public class AlphaGradientLayout extends FrameLayout {
    /**
     * Each fade runs from the first entry at the view's outer edge to the second at its inner
     * edge. Under DST_IN only the alpha of these colors matters.
     */
    public static final int[] GRADIENT_COLORS = {0, -16777216};
    public Rect leftRect = null;
    public Paint leftPaint = null;
    public float leftFadeFraction = 0.0f;
    public int leftFadeWidth = 0;
    public Rect rightRect = null;
    public Paint rightPaint = null;
    /**
     * Unlike the left fraction, this is where the right fade begins, measured from the left: 0.9
     * on a 400-pixel view gives round(400 × 0.1) = 40 pixels.
     */
    public float rightFadeFraction = 0.0f;
    public int rightFadeWidth = 0;
    public boolean enabled = false;
    /**
     * Bit 1 marks the left edge and bit 2 the right edge as needing a new rect and shader on the
     * next draw.
     */
    public int dirtyFlags = 0;

    public AlphaGradientLayout(Context context) {
        super(context);
    }

    public final void updateGradients() {
        if (this.enabled) {
            // Widths are computed only here, from getWidth at the time of the call. Later size
            // changes mark edges dirty but keep these widths.
            int round = Math.round(((float) getWidth()) * this.leftFadeFraction);
            this.leftFadeWidth = round;
            int round2 = Math.round(((float) getWidth()) * (1.0f - this.rightFadeFraction));
            this.rightFadeWidth = round2;
            if (round > 0) {
                this.dirtyFlags |= 1;
            }
            if (round2 > 0) {
                this.dirtyFlags |= 2;
            }
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            Paint paint = new Paint(1);
            this.leftPaint = paint;
            paint.setXfermode(porterDuffXfermode);
            Paint paint2 = new Paint(1);
            this.rightPaint = paint2;
            paint2.setXfermode(porterDuffXfermode);
            this.leftRect = new Rect();
            this.rightRect = new Rect();
            return;
        }
        this.leftFadeWidth = 0;
        this.rightFadeWidth = 0;
        this.leftPaint = null;
        this.rightPaint = null;
        this.leftRect = null;
        this.rightRect = null;
        this.dirtyFlags = 0;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        boolean z10 = this.enabled;
        if (getVisibility() == 8 || width == 0 || height == 0 || !z10) {
            super.dispatchDraw(canvas);
            return;
        }
        int i10 = this.dirtyFlags;
        int[] iArr = GRADIENT_COLORS;
        if ((i10 & 1) == 1) {
            this.dirtyFlags = i10 & -2;
            int width2 = (getWidth() - getPaddingLeft()) - getPaddingRight();
            // The fade is capped at the content width. With width 400, padding 10 on each side and
            // a fade of 60, the rect spans x 10 to 70 between the top and bottom padding.
            int min = Math.min(this.leftFadeWidth, width2);
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int i11 = paddingLeft + min;
            int height2 = getHeight() - getPaddingBottom();
            this.leftRect.set(paddingLeft, paddingTop, i11, height2);
            this.leftPaint.setShader(new LinearGradient((float) paddingLeft, (float) paddingTop, (float) i11, (float) paddingTop, iArr, (float[]) null, Shader.TileMode.CLAMP));
        }
        int i12 = this.dirtyFlags;
        if ((i12 & 2) == 2) {
            this.dirtyFlags = i12 & -3;
            int width3 = (getWidth() - getPaddingLeft()) - getPaddingRight();
            int min2 = Math.min(this.rightFadeWidth, width3);
            int paddingTop2 = getPaddingTop();
            int width4 = getWidth() - getPaddingRight();
            // This mirrors the left case from the right padding edge: width 400, padding 10 and a
            // fade of 40 give x 350 to 390, with the gradient running from 390 back to 350.
            int i13 = width4 - min2;
            int height3 = getHeight() - getPaddingBottom();
            this.rightRect.set(i13, paddingTop2, width4, height3);
            this.rightPaint.setShader(new LinearGradient((float) width4, (float) paddingTop2, (float) i13, (float) paddingTop2, iArr, (float[]) null, Shader.TileMode.REPEAT));
        }
        // Children are drawn into a layer covering the whole view, so the DST_IN rects affect only
        // their pixels. restoreToCount then composites the faded result onto the canvas.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), (Paint) null, 31);
        super.dispatchDraw(canvas);
        if (this.enabled && this.leftFadeWidth > 0) {
            canvas.drawRect(this.leftRect, this.leftPaint);
        }
        if (this.enabled && this.rightFadeWidth > 0) {
            canvas.drawRect(this.rightRect, this.rightPaint);
        }
        canvas.restoreToCount(saveLayer);
    }

    @Override
    public final void onSizeChanged(int i10, int i11, int i12, int i13) {
        super.onSizeChanged(i10, i11, i12, i13);
        // A width change marks both edges dirty; a change in height alone does not.
        if (i10 != i12) {
            this.dirtyFlags |= 3;
        }
    }

    @Override
    public final void setPadding(int i10, int i11, int i12, int i13) {
        if (getPaddingLeft() != i10) {
            this.dirtyFlags |= 1;
        }
        if (getPaddingRight() != i12) {
            this.dirtyFlags |= 2;
        }
        super.setPadding(i10, i11, i12, i13);
    }
}
