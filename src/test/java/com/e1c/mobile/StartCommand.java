package com.e1c.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test of the suite (surefire runs the *Test classes):
 * `mvn -q test -Dtest=StartCommand` launches App under Robolectric as a user's launch from the
 * launcher does, prints what the screen shows (the view tree, the title, text and buttons of a
 * dialog, the engine stand-in's calls) and saves the screen as target/start-screen.png. With
 * `-Dengine.path=none` the stand-in's libraries are not on java.library.path: App.run can't load
 * them, BackgroundTask(1) shows its error dialog, and the command presses the dialog's button.
 * Robolectric draws the screenshot in its native graphics mode, which only this run uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand
{
	@Test
	public void start() throws Exception
	{
		boolean engine = !"none".equals(System.getProperty("java.library.path"));
		System.out.println("== Start of App (" + (engine ? "engine stand-in from "
				+ System.getProperty("java.library.path") : "without the engine's libraries") + ")");

		// What the launcher starts: the package's launcher activity, from the manifest
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("launcher intent: " + launch);
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

		AppHarness.record();
		AppHarness.installPlayStore();
		App.sActivity = null;
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		AppHarness.waitFor(() -> !AppHarness.engineCalls("App.NativeAppInit(").isEmpty()
				|| ShadowDialog.getLatestDialog() != null);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName() + ", " + screen.getWidth() + "x"
				+ screen.getHeight());
		printTree(screen, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			if (dialog instanceof AlertDialog)
			{
				System.out.println("dialog title: \"" + shadowOf((AlertDialog) dialog).getTitle() + "\"");
				System.out.println("dialog text: \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"");
			}
			System.out.println("dialog:");
			printTree(dialog.getWindow().getDecorView(), "  ");
		}
		else
		{
			System.out.println("dialog: none");
		}
		System.out.println("engine calls:");
		for (String call : AppHarness.engineCalls())
			System.out.println("  " + call);

		File png = new File("target", engine ? "start-screen.png" : "start-screen-no-engine.png");
		save(screen, dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, png);
		System.out.println("screenshot: " + png.getPath());

		if (dialog instanceof AlertDialog && dialog.isShowing())
		{
			Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
			System.out.println("pressing the dialog's button \"" + button.getText() + "\"");
			button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("dialog showing: " + dialog.isShowing() + ", App finishing: " + activity.isFinishing());
		}
		assertTrue("neither the engine's init nor the error dialog came",
				!AppHarness.engineCalls("App.NativeAppInit(").isEmpty() || dialog != null);
	}

	/** One line a view: its class, size, and the text of a TextView; children indented. */
	private static void printTree(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
		line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		System.out.println(line);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTree(group.getChildAt(i), indent + "  ");
		}
	}

	/** Draws the screen, and a shown dialog dimmed over it in the middle, into a PNG. */
	private static void save(View screen, View dialog, File png) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null)
		{
			canvas.drawColor(Color.argb(0x99, 0, 0, 0));
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
