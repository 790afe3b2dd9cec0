/*
 * Mutable holder for the matrix, rotation angle and mirror flag that are handed to processImage.
 */
package com.e1c.mobile;

import android.graphics.Matrix;

public final class ImageTransform
{
	public Matrix matrix;
	public float rotation;
	public boolean mirrored;
}
