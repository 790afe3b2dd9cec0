/*
 * Sorts sizes with AreaComparator and expects them in ascending order of width times height,
 * including one size whose area is far beyond the int range.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaComparatorTest
{
	@Test
	public void sortsSizesByAreaWithoutOverflow()
	{
		// The list starts with the largest first, so the sort has to move every element.
		// 100000×100000 gives 10,000,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647).
		List<Size> sizes = new ArrayList<>(Arrays.asList(new Size(100000, 100000), new Size(640, 480), new Size(1, 1)));
		Collections.sort(sizes, new AreaComparator(0));
		assertEquals(new Size(1, 1), sizes.get(0));
		assertEquals(new Size(640, 480), sizes.get(1));
		assertEquals(new Size(100000, 100000), sizes.get(2));
	}
}
