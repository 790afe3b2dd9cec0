/*
 * Draws text-like content: a content image if one is set, otherwise native drawing through a
 * GraphicsImpl wrapped around the canvas. On API level 28 only, each instance uses a software
 * layer with one shared paint.
 */
package com.e1c.mobile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import androidx.annotation.Keep;

class UIText extends UIView
{
	/**
	 * The paint is created only on API 28, the only case where create uses it.
	 */
	public final static Paint layerPaint = Build.VERSION.SDK_INT == 28 ? new Paint() : null;

	public UIText() {}

	@Keep
	public static IView create(long nativeHandle)
	{
		UIText text = new UIText();

		if (Build.VERSION.SDK_INT == 28)
		{
			text.setWillNotCacheDrawing(false);
			text.setLayerType(LAYER_TYPE_SOFTWARE, layerPaint);
		}
		text.nativeHandle = nativeHandle;
		return text;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (contentImage != null)
		{
			// The image area is inset by the border on both sides, e.g. a 100-wide view with
			// border 2 gives 96.
			contentImage.draw2(getContext(), canvas, getWidth() - borderWidth * 2, getHeight() - borderWidth * 2, contentFlags, tintFilter, borderWidth);
		} else
		{
			GraphicsImpl impl = GraphicsImpl.fromCanvas(canvas);
			NativeOnDraw(nativeHandle, impl, getWidth(), getHeight());
			// The wrapper is freed after every native draw call, so one is created for each frame.
			impl.free();
		}
	}

	public static native void NativeOnDraw(long ref, GraphicsImpl gc, int w, int h);
}
