/*
 * Orders camera sizes by pixel area, smallest first. Kind 0 compares android.util.Size values, and
 * any other kind compares legacy Camera.Size values.
 */
package com.e1c.mobile;

import android.hardware.Camera;
import android.util.Size;

import java.util.Comparator;

public final class AreaComparator implements Comparator
{
	public final int kind;

	public AreaComparator(int i)
	{
		kind = i;
	}

	public final int compare(Object obj, Object obj1)
	{
		switch (kind)
		{
		default: {
			Camera.Size first = (Camera.Size)obj;
			Camera.Size second = (Camera.Size)obj1;
			// Widening to long before multiplying keeps the products and their difference from
			// overflowing int; signum reduces the result to -1, 0 or 1.
			return Long.signum((long)first.width * (long)first.height - (long)second.width * (long)second.height);

		}

		case 0: {
			Size first = (Size)obj;
			Size second = (Size)obj1;
			return Long.signum((long)first.getWidth() * (long)first.getHeight() - (long)second.getWidth() * (long)second.getHeight());

		}
		}
	}
}
