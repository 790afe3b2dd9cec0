/*
 * Ranks camera picture sizes so that Collections.min returns the preferred one.
 */
package com.e1c.mobile.recogn;

import android.hardware.Camera;

import java.util.Comparator;

// Prefers sizes up to 5500px, then sizes of at least 1500px, then the closest aspect ratio
public final class PictureSizeComparator
    implements Comparator
{

    public PictureSizeComparator(double d)
    {
        targetRatio = d;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Camera.Size size = (Camera.Size)obj;
        Camera.Size size1 = (Camera.Size)obj1;
        int oversized;
        int oversized1;
        // A side over 5500 marks a size as oversized; oversized sizes sort after all others.
        if (size.width <= 5500 && size.height <= 5500)
            oversized = 0;
        else
            oversized = 1;
        if (size1.width <= 5500 && size1.height <= 5500)
            oversized1 = 0;
        else
            oversized1 = 1;
        if (oversized == oversized1)
        {
            if (oversized > 0)
                return Long.signum((long)size.width * (long)size.height - (long)size1.width * (long)size1.height);
            int small;
            int small1;
            // Small means both sides are under 1500. Any size with a side of at least 1500 beats
            // them, and among small sizes the larger area comes first.
            if (size.width < 1500 && size.height < 1500)
                small = 1;
            else
                small = 0;
            if (size1.width < 1500 && size1.height < 1500)
                small1 = 1;
            else
                small1 = 0;
            if (small == small1)
            {
                if (small > 0)
                    return -Long.signum((long)size.width * (long)size.height - (long)size1.width * (long)size1.height);
                // Among mid-range sizes, the one whose height/width is closest to targetRatio
                // wins, compared by squared difference. Example: with target 0.75, 4000x3000
                // (difference 0) precedes 4000x2250 (difference 0.1875).
                double diff = size.height / Math.max(size.width, 1.0) - targetRatio;
                double diff1 = size1.height / Math.max(size1.width, 1.0) - targetRatio;
                return (int)Math.signum(diff * diff - diff1 * diff1);
            } else
            {
                return small - small1;
            }
        } else
        {
            return oversized - oversized1;
        }
    }

    public final double targetRatio;
}
