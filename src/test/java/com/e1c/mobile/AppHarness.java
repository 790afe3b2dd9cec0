/*
 * Static test scaffolding shared by the tests. start creates the manifest providers once per
 * application, swaps in a recording System.out, clears App.sActivity, sets up the activity and
 * waits for the init engine call; waitFor is the polling loop the tests rely on. Recorder collects
 * engine lines from any thread, and readers get copies taken under the class lock.
 */
package com.e1c.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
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
	/**
	 * Guarded by AppHarness.class, the lock of the synchronized static methods and of
	 * Recorder.println.
	 */
	private static final List<String> calls = new ArrayList<>();
	/** The controller of the App that launch() started last, for its lifecycle steps (not destroy). */
	public static ActivityController<App> controller;
	/** The application whose manifest providers startProcess() created. */
	private static Application process;

	private AppHarness()
	{
	}

	/** Starts recording the engine's calls (once) and forgets those recorded so far. */
	public static synchronized void record()
	{
		// Checked so repeated calls keep one Recorder rather than stacking wrappers around
		// System.out.
		if (!(System.out instanceof Recorder))
			System.setOut(new Recorder(System.out));
		calls.clear();
	}

	/** The engine calls recorded since record(), without the "engine: " prefix. */
	public static synchronized List<String> engineCalls()
	{
		// A copy, so callers can iterate while Recorder keeps adding from other threads.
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
		// The counterpart of the uninstall in launchWithoutGooglePlay, so the two launches differ
		// only in this step.
		PlayHost.install();
		return start(intent);
	}

	/** Launches App from the launcher on a device without Google Play (a Huawei phone, say). */
	public static App launchWithoutGooglePlay()
	{
		PlayHost.uninstall();
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	private static App start(Intent intent)
	{
		// Order matters: providers exist before App is built, recording starts before any engine
		// line can be printed, and the static activity of the previous test is cleared first.
		startProcess();
		record();
		App.sActivity = null;
		controller = Robolectric.buildActivity(App.class, intent).setup();
		waitFor(() -> !engineCalls("App.NativeAppInit(").isEmpty());
		return controller.get();
	}

	/**
	 * Creates the manifest's content providers in their init order, as Android does when the app's
	 * process starts (FirebaseInitProvider sets up the default FirebaseApp there); Robolectric leaves
	 * them out. Once for each test's application; FirebaseApp's instances outlive it in the test
	 * process, so they are cleared first, as a new process has none.
	 */
	public static void startProcess()
	{
		Application application = RuntimeEnvironment.getApplication();
		// The same application as last time means its providers already exist; Robolectric gives
		// each test a new application, so this runs once per test.
		if (application == process)
			return;
		process = application;
		FirebaseApp.clearInstancesForTest();
		try
		{
			ProviderInfo[] providers = application.getPackageManager().getPackageInfo(application.getPackageName(),
					PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
			// Descending initOrder: a provider with initOrder 10 is created before one with 0.
			Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
			for (ProviderInfo info : providers)
				Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
		}
		catch (PackageManager.NameNotFoundException | ClassNotFoundException e)
		{
			// A missing package or provider class fails the test at once rather than leaving the
			// process half started.
			throw new AssertionError(e);
		}
	}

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
		// Wall-clock deadline; each pass idles the main looper so posted tasks run, and the 20 ms
		// sleep gives other threads time between checks.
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
				// Keeps the interrupt flag set and returns at once, without a last check of the
				// condition.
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
			// Only lines with the exact prefix are kept; 8 is its length, so "engine: App.X()" is
			// stored as "App.X()".
			if (line != null && line.startsWith("engine: "))
				synchronized (AppHarness.class)
				{
					calls.add(line.substring(8));
				}
			super.println(line);
		}
	}
}
