/*
 * Draws a spinner of twelve spokes whose alphas fade in turn, driven by native sync calls and a 50
 * ms main-thread timer. doAISync and syncHourglassAI set style, progress and running state, then
 * request a redraw. setRunning starts or stops the timer, and each tick of run fades every spoke,
 * lights the next one and slows the rotation. onDraw reads the shared alphas array and angle to
 * paint either all spokes while running, or only as many as the progress covers when stopped.
 */
package com.e1c.mobile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

class UIActivityIndicator extends UIView implements Runnable
{
	public static Paint strokePaint;
	public boolean animating;
	public float   strokeWidth;
	public float   progress;
	public float   totalSteps = 1.0f;
	public int     color;

	@Keep
	public UIActivityIndicator(long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
		// The first spoke starts fully opaque, so a stopped indicator with no progress still shows
		// one spoke.
		alphas[0] = 255;
	}

	@Keep
	public static IView create(long nativeHandle)
	{
		return new UIActivityIndicator(nativeHandle);
	}

	@Keep
	public void doAISync(boolean hasStrokeWidth, float strokeWidth, boolean hasProgress, float progress, float totalSteps,
			boolean hasRunning, boolean running, boolean hasReverse, boolean reverse, boolean hasColor, int color)
	{
		// The paint is static and shared by every indicator, so each onDraw sets its own stroke
		// width and color before drawing.
		if (strokePaint == null)
		{
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
		}
		if (hasStrokeWidth)
		{
			this.strokeWidth = strokeWidth;
		}
		if (hasColor)
		{
			this.color = color;
		}
		if (hasReverse)
		{
			this.reverse = reverse;
		}
		if (hasRunning)
		{
			setRunning(running);
		}
		if (hasProgress)
		{
			this.progress = progress;
			this.totalSteps = totalSteps;
			if (!this.running)
			{
				// When stopped, progress lights the spoke it has reached, e.g. progress 0.5 of 1.0
				// gives index 5.
				alphas[(int)(11.0f * progress / totalSteps)] = 255;
			} else if (progress <= 0.0f)
				alphas[0] = 255;
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// For a 100x80 view with stroke 4, radius is 76 and each spoke runs from 19 to 38 pixels
		// out from the center.
		float radius   = Math.min(boundsRight, boundsBottom) - strokeWidth;
		float startRad = radius / 4.0f;
		float stopRad  = radius / 2.0f;
		float cx       = boundsRight / 2.0f;
		float cy       = boundsBottom / 2.0f;
		// Stopped at progress 0.5 of 1.0, this draws spokes 0 to 5, so six in all.
		int   count    = running ? 12 : (int)(11.0f * progress / totalSteps) + 1;
		strokePaint.setStrokeWidth(strokeWidth);
		// twelve spokes, 30 degrees apart, each drawn with its own alpha
		for (int i = 0; i < count; i++)
		{
			double a = i * 0.5235988f + angle;
			// This keeps the low 24 color bits and puts the spoke's alpha in the top byte, writing
			// the result back into the color field.
			color = (alphas[i] << 24) + (color & 0xFFFFFF);
			strokePaint.setColor(color);
			canvas.drawLine((float)Math.sin(a) * startRad + cx, cy - (float)Math.cos(a) * startRad, (float)Math.sin(a) * stopRad + cx, cy - (float)Math.cos(a) * stopRad,
					strokePaint);
		}
		// Clearing the flag lets run() begin advancing only after the first frame since
		// setRunning(true) has been drawn.
		animating = false;
	}

	@Keep
	public void syncHourglassAI(boolean hasRunning, boolean running)
	{
		if (hasRunning)
		{
			setRunning(running);
		}
		invalidate();
	}

	@Override
	public void removeFromParent()
	{
		super.removeFromParent();
		setRunning(false);
	}

	@Override
	public void run()
	{
		if (!animating)
		{
			for (int i = 0; i < 12; i++)
			{
				// Each 50 ms tick lowers every alpha by 20, so a full spoke fades out after 13
				// ticks, leaving a trail behind the head.
				alphas[i] = Math.max(0, alphas[i] - 20);
			}
			alphas[headIndex] = 255;
			headIndex         = (headIndex + 1) % 12;
			angle += angularSpeed;
			// The step starts at pi/30 (6 degrees) and drops by 0.25 degrees each tick, so the
			// spinning stops after 24 ticks, about 1.2 s.
			angularSpeed = Math.max(0.0f, angularSpeed - 0.25f * (float)Math.PI / 180.0f);
			postInvalidate();
		}
		if (handler != null)
		{
			handler.postDelayed(this, 50);
		}
	}

	public final void setRunning(boolean run)
	{
		running = run;
		if (run)
		{
			if (handler == null)
			{
				handler = new Handler(Looper.getMainLooper());
			} else
			{
				// Removing the pending post first keeps only one repeating chain of run() calls.
				handler.removeCallbacks(this);
			}
			handler.postDelayed(this, 50);
			headIndex    = 0;
			angle        = !reverse ? 0 : (float)Math.PI;
			angularSpeed = (float)Math.PI / 30.0f;
			animating    = true;
		} else
		{
			if (handler != null)
			{
				handler.removeCallbacks(this);
				// Nulling the handler also stops run() from posting itself again if it is already
				// executing.
				handler = null;
			}
			// Reverse only changes the starting angle to half a turn; the rotation still goes the
			// same way.
			angle        = !reverse ? 0 : (float)Math.PI;
			angularSpeed = 0;
			for (int i = 0; i < 12; i++)
			{
				alphas[i] = 0;
			}
		}
	}

	public Handler    handler;
	public int        headIndex;
	public boolean    running;
	public boolean    reverse;
	public float      angle;
	public float      angularSpeed;
	public final int[] alphas = new int[12];
}
