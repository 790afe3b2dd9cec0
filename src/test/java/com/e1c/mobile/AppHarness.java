package com.e1c.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.review.InAppReviewServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts App as a user's launch does (launcher intent, main looper run) and records
 * the lines that the engine stand-in prints for each native call ("engine: Class.Method(args)").
 * App keeps its activity in a static field and exits the process when destroyed: tests launch it
 * again instead of destroying it.
 */
public final class AppHarness
{
	private static final List<String> calls = new ArrayList<>();
	/** The controller of the App that launch() started last, for its lifecycle steps (not destroy). */
	public static ActivityController<App> controller;

	private AppHarness()
	{
	}

	/** Starts recording the engine's calls (once) and forgets those recorded so far. */
	public static synchronized void record()
	{
		if (!(System.out instanceof Recorder))
			System.setOut(new Recorder(System.out));
		calls.clear();
	}

	/** The engine calls recorded since record(), without the "engine: " prefix. */
	public static synchronized List<String> engineCalls()
	{
		return new ArrayList<>(calls);
	}

	/** The recorded engine calls that start with the prefix, such as "App.NativeAppInit(". */
	public static List<String> engineCalls(String prefix)
	{
		List<String> found = new ArrayList<>();
		for (String call : engineCalls())
			if (call.startsWith(prefix))
				found.add(call);
		return found;
	}

	/** Launches App from the launcher and waits until AppInitTask has run. */
	public static App launch()
	{
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Launches App with the intent and waits until AppInitTask has run. */
	public static App launch(Intent intent)
	{
		record();
		installPlayStore();
		App.sActivity = null;
		controller = Robolectric.buildActivity(App.class, intent).setup();
		waitFor(() -> !engineCalls("App.NativeAppInit(").isEmpty());
		return controller.get();
	}

	// ---- The Play Store on the host (com.android.vending), as a device has it ----

	/**
	 * Installs the Play Store package, signed with the certificate that the served review client
	 * checks it by, and registers its in-app review service (the stand-in in stubs/) for binding.
	 */
	public static void installPlayStore()
	{
		Application application = RuntimeEnvironment.getApplication();
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		store.applicationInfo.enabled = true;
		store.signatures = new Signature[] {new Signature(googleCertificate())};
		shadowOf(application.getPackageManager()).installPackage(store);
		Intent review = new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage(store.packageName);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(review,
				new ComponentName(store.packageName, InAppReviewServiceStandIn.class.getName()),
				new InAppReviewServiceStandIn(application));
	}

	/** Google's release certificate, the first of those that play-services-basement checks Google's apps by. */
	private static byte[] googleCertificate()
	{
		try
		{
			Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
			certificates.setAccessible(true);
			Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
			bytes.setAccessible(true);
			return (byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---- end of the Play Store ----

	/** Shows a root view in App as the engine does once it has started (App.show), and returns it. */
	public static UIView showContent()
	{
		UIView view = (UIView) UIView.create(1L);
		App.show(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out; engine calls: " + engineCalls());
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** System.out that also keeps the engine's lines. */
	private static final class Recorder extends PrintStream
	{
		Recorder(OutputStream out)
		{
			super(out, true);
		}

		@Override
		public void println(String line)
		{
			if (line != null && line.startsWith("engine: "))
				synchronized (AppHarness.class)
				{
					calls.add(line.substring(8));
				}
			super.println(line);
		}
	}
}
