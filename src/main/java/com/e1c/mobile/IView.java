/*
 * Declares what a view object offers: applying layout; getting and setting bounds, position,
 * colors, visibility and animation; reading the pivot; syncing many properties in one doSync call
 * and children through doSyncChildren; and detaching or removing itself. The geometry getters
 * write into a RectF or PointF that the caller supplies, so callers can reuse those objects.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Animation;

import androidx.annotation.Keep;

@Keep
public interface IView
{

    void applyLayout();

    void detachNative();

    /**
     * Arguments are matched only by position, so every implementation and caller must agree on
     * this exact order and count.
     */
    void doSync(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, int i, int j, boolean flag5, 
            float f, boolean flag6, int k, boolean flag7, float f1, float f2, float f3, float f4, 
            boolean flag8, float f5, float f6, boolean flag9, float f7, boolean flag10, 
            float f8, float f9, boolean flag11, float f10, boolean flag12, boolean flag13, 
            float f11, float f12, float f13, float f14, boolean flag14, Object obj, 
            int ai[], boolean flag15, int l, int i1, int j1, int k1, 
            int l1, boolean flag16, int i2, int j2, int k2, int l2, 
            boolean flag17, int i3, boolean flag18, boolean flag19, boolean 
            flag20, float f15, float f16, float f17, int j3, boolean flag21, 
            boolean flag22, boolean flag23, int k3);

    void doSyncChildren(IView iview[]);

    Animation getAnimation();

    int getBackgroundColor();

    int getBorderColor();

    void getBounds(RectF rectf);

    long getNativeView();

    void getPivot(PointF pointf);

    void getPosition(PointF pointf);

    boolean isEnabledRecursive();

    void removeFromParent();

    void setAnimation(Animation animation);

    void setBackgroundColor(int i);

    void setBorderColor(int i);

    void setBounds(float f, float f1, float f2, float f3);

    void setPosition(float f, float f1);

    void setVisible(boolean flag);

    void traceViews(int i);
}
