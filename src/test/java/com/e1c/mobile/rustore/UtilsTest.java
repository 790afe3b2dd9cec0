/*
 * Checks that Utils.showInputAppRate offers an app rating only once a package named ru.vk.store is
 * installed.
 */
package com.e1c.mobile.rustore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void theAppIsRatedOnlyWhereRuStoreIsInstalled()
	{
		App app = AppHarness.launch();
		assertFalse(Utils.showInputAppRate(app));

		PackageInfo store = new PackageInfo();
		store.packageName = "ru.vk.store";
		// The same App is asked before and after, so the installed package is the only difference
		// between the two answers.
		shadowOf(app.getPackageManager()).installPackage(store);
		assertTrue(Utils.showInputAppRate(app));
	}
}
