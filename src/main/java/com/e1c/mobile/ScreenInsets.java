/*
 * Immutable snapshot of the window size and per-side safe insets, built from WindowInsetsCompat;
 * equals compares all seven fields so callers can detect changes. Each side takes the larger of
 * the inset for type mask 7 and the display cutout's safe inset.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.os.Build;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.window.layout.WindowMetricsCalculator;

public final class ScreenInsets {

	public final int cutoutInset;
	public final int leftInset;
	public final int topInset;
	public final int rightInset;
	public final int bottomInset;
	public final int width;
	public final int height;

	/**
	 * All-zero value, equal to any other all-zero instance.
	 */
	public ScreenInsets() {
		this.cutoutInset = 0;
		this.leftInset = 0;
		this.topInset = 0;
		this.rightInset = 0;
		this.bottomInset = 0;
		this.width = 0;
		this.height = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ScreenInsets that = (ScreenInsets) obj;
		return (this.cutoutInset == that.cutoutInset)
			&& (this.leftInset == that.leftInset)
			&& (this.topInset == that.topInset)
			&& (this.rightInset == that.rightInset)
			&& (this.bottomInset == that.bottomInset)
			&& (this.width == that.width)
			&& (this.height == that.height);
	}

	public ScreenInsets(App app, WindowInsetsCompat insets) {
		Rect bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(app).getBounds();
		final WindowInsetsCompat holder = insets;
		final boolean hasCutout = holder.isVisible(8);
		Insets safeAreaInsets = holder.getInsets(7);
		// cutoutInset is the bottom inset of type mask 8, or 0 when that type is not visible.
		this.cutoutInset = hasCutout ? holder.getInsets(8).bottom : 0;
		this.width = bounds.width();
		this.height = bounds.height();
		int left = safeAreaInsets.left;
		int top = safeAreaInsets.top;
		int right = safeAreaInsets.right;
		int bottom = safeAreaInsets.bottom;

		final DisplayCutoutCompat cutout = holder.getDisplayCutout();
		if (cutout != null) {
			// results unused
			if (Build.VERSION.SDK_INT >= 28) {
				cutout.getSafeInsetLeft();
			}
			if (Build.VERSION.SDK_INT >= 28) {
				cutout.getSafeInsetTop();
			}
			if (Build.VERSION.SDK_INT >= 28) {
				cutout.getSafeInsetRight();
			}
			if (Build.VERSION.SDK_INT >= 28) {
				cutout.getSafeInsetBottom();
			}
			// Below API 28 the cutout contributes 0, so the bar insets stand. For example, a bar
			// top of 24 px and a cutout safe top of 80 px give a top of 80.
			left = Math.max(
				left,
				(Build.VERSION.SDK_INT >= 28) ? cutout.getSafeInsetLeft() : 0);
			top = Math.max(
				top,
				(Build.VERSION.SDK_INT >= 28) ? cutout.getSafeInsetTop() : 0);
			right = Math.max(
				right,
				(Build.VERSION.SDK_INT >= 28) ? cutout.getSafeInsetRight() : 0);
			bottom = Math.max(
				bottom,
				(Build.VERSION.SDK_INT >= 28) ? cutout.getSafeInsetBottom() : 0);
		}
		this.leftInset = left;
		this.topInset = top;
		this.rightInset = right;
		this.bottomInset = bottom;
	}
}
