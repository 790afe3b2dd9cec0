/*
 * Holds a FrameLayout that turns its content by a stored angle about its center, swapping measured
 * sides for quarter turns.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.widget.FrameLayout;

public final class RotatableFrameLayout extends FrameLayout
{

    public RotatableFrameLayout(Context context)
    {
        super(context);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight() >> 1);
        // super.setRotation is called because the override below only stores the value.
        super.setRotation(rotation);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A quarter turn swaps the measured sides
        if (rotation == 90F || rotation == 270F)
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void setRotation(float f)
    {
        // The angle is only stored here; onLayout applies it after the next layout, once the pivot
        // is the new center. Only exactly 90 and 270 swap the measure specs; other values such as
        // -90 measure unswapped.
        rotation = f;
        requestLayout();
    }

    public float rotation;
}
