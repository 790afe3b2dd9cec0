/*
 * Checks how GridRecyclerView derives its column count from the width it is laid out at.
 */
package com.e1c.mobile.recogn;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridRecyclerViewTest
{
	private static int columnsAt(int widthPx)
	{
		// The span count is only known after a measure and layout pass at the given pixel width.
		GridRecyclerView grid = new GridRecyclerView(RuntimeEnvironment.getApplication(), null);
		grid.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, widthPx, 400);
		return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
	}

	@Test
	public void oneColumnPer176dpAndAtLeastOne()
	{
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// 4.5 × 176 dp in pixels gives four columns, with the half column dropped. 100 dp, less
		// than one column's width, still gives one.
		assertEquals(4, columnsAt(Math.round(4.5F * 176F * density)));
		assertEquals(1, columnsAt(Math.round(100F * density)));
	}
}
