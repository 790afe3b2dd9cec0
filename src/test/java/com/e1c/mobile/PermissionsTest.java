/*
 * Tests App's runtime permission requests as the engine makes them. Each static request method
 * takes the engine's id and returns false while an answer is pending, or true when a grant is
 * already stored; the outcome later reaches the engine as NativeOnPermission(id, granted). answer
 * delivers the system's reply through Activity.dispatchActivityResult, the way the platform does.
 * The tests cover storing grants in prefs.dat and a rationale dialog before asking. They also
 * cover background location asked after foreground location, an explanation for a permission the
 * system granted but the app has not stored, the photo library granted through the app's settings
 * screen, and a vendor permission editor.
 */
package com.e1c.mobile;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest
{
	@Test
	public void theSystemsAnswerIsStoredAndReachesTheEngine()
	{
		App app = AppHarness.launch();
		// False: the outcome arrives later through NativeOnPermission.
		assertFalse(App.requestCameraPermission(11));
		ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		assertEquals(12345, request.requestCode);
		assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
		answer(app, 12345, request.requestedPermissions, PERMISSION_GRANTED);
		// A grant is stored under the permission's name in prefs.dat.
		assertTrue(app.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).contains(CAMERA));

		// a refusal drops the stored entry
		App.requestCameraPermission(12);
		// Every camera request uses the same request code; the engine id is kept apart, so id 12
		// gets the refusal.
		answer(app, 12345, new String[]{CAMERA}, PERMISSION_DENIED);
		assertFalse(app.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).contains(CAMERA));
		assertEquals(Arrays.asList("App.NativeOnPermission(11, true)", "App.NativeOnPermission(12, false)"),
				AppHarness.engineCalls("App.NativeOnPermission("));
	}

	@Test
	public void aRationaleComesBeforeTheSystemRequest()
	{
		App app = AppHarness.launch();
		// When Android asks for a rationale, a dialog comes first and no system request is made
		// until the user agrees.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
		assertFalse(App.requestMicrophonePermission(21));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IDS_PERMISSION_TITLE2", shadowOf(dialog).getTitle().toString());
		assertEquals("IDS_PERMISSION_REQUEST_MICROPHONE", shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(app).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button's request runs on the main looper and uses the microphone's own
		// request code.
		assertEquals(12346, shadowOf(app).getLastRequestedPermission().requestCode);
	}

	@Test
	public void backgroundLocationIsAskedOnceForegroundLocationIsGranted()
	{
		App app = AppHarness.launch();
		// Background location needs the foreground permissions first, so the first request is for
		// coarse, fine and extra-command location.
		assertFalse(App.requestBackgroundGeolocationPermission(31));
		ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		assertEquals(12349, request.requestCode);
		assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_LOCATION_EXTRA_COMMANDS},
				request.requestedPermissions);
		answer(app, 12349, request.requestedPermissions, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
		request = shadowOf(app).getLastRequestedPermission();
		assertEquals(12350, request.requestCode);
		assertArrayEquals(new String[]{ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);
		// The first grant sends the engine nothing; only the background answer completes id 31.
		assertEquals(Collections.emptyList(), AppHarness.engineCalls("App.NativeOnPermission("));
		answer(app, 12350, request.requestedPermissions, PERMISSION_GRANTED);
		assertEquals(Collections.singletonList("App.NativeOnPermission(31, true)"),
				AppHarness.engineCalls("App.NativeOnPermission("));
	}

	@Test
	public void anExplanationIsShownUntilTheGrantIsStored()
	{
		App app = AppHarness.launch();
		// Granted by the system but not yet stored in prefs.dat, so App explains before asking.
		shadowOf(app.getApplication()).grantPermissions(CALL_PHONE);
		assertFalse(App.requestDialNumberPermission(41));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IDS_PERMISSION_REQUEST_CALL_PHONE", shadowOf(dialog).getMessage().toString());
		assertEquals("IDS_DENY", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Deny reports false at once, without asking the system.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("App.NativeOnPermission(41, false)"),
				AppHarness.engineCalls("App.NativeOnPermission("));

		// Nothing was stored, so the dialog shows again; Allow this time leads to a system
		// request.
		assertFalse(App.requestDialNumberPermission(42));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IDS_ALLOW", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12352, shadowOf(app).getLastRequestedPermission().requestCode);
		answer(app, 12352, new String[]{CALL_PHONE}, PERMISSION_GRANTED);
		// stored: no explanation any more
		assertTrue(App.requestDialNumberPermission(43));
		assertEquals(Arrays.asList("App.NativeOnPermission(41, false)", "App.NativeOnPermission(42, true)"),
				AppHarness.engineCalls("App.NativeOnPermission("));
	}

	@Test
	public void thePhotoLibraryIsGrantedInTheAppsSettings()
	{
		App app = AppHarness.launch();
		// This request goes straight to an explanation that sends the user to the app's details
		// screen in settings.
		assertFalse(App.forceRequestImageAndVideoLibrariesPermission(51));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IDS_PERMISSION_REQUEST_PHOTO_VIDEO_LIBRARY", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:com.e1c.mobile", settings.intent.getDataString());
		// the user allows the photos and videos there and comes back
		shadowOf(app.getApplication()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
		// The result code carries nothing; App checks the grants again, here both media
		// permissions, and reports true.
		app.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList("App.NativeOnPermission(51, true)"),
				AppHarness.engineCalls("App.NativeOnPermission("));
	}

	@Test
	public void onMiuiThePermissionEditorIsOffered()
	{
		App app = AppHarness.launch();
		// The vendor version property, together with the app-op set to MODE_IGNORED, is what leads
		// App to offer the editor.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(10020, Process.myUid(), app.getPackageName(),
				AppOpsManager.MODE_IGNORED);
		assertFalse(App.requestPhoneNumbersPermission(61));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IDS_PERMISSION_REQUEST_MIUI_SHOW_WHEN_LOCK", shadowOf(dialog).getMessage().toString());
		// The system request still goes out alongside the dialog.
		assertArrayEquals(new String[]{READ_PHONE_NUMBERS}, shadowOf(app).getLastRequestedPermission().requestedPermissions);
		// Discards the activity started before, so the next one read is the editor.
		shadowOf(app).getNextStartedActivity();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
		assertEquals(app.getPackageName(), editor.getStringExtra("extra_pkgname"));
		// The offer is remembered as SettingsShown in its own preferences file.
		assertTrue(app.getSharedPreferences("MiuiHelper", Context.MODE_PRIVATE).getBoolean("SettingsShown", false));
	}

	/**
	 * The system's permission screen answers as Android delivers it: an activity result for the
	 * request, which Activity hands to onRequestPermissionsResult.
	 */
	private static void answer(App app, int requestCode, String[] permissions, int... results)
	{
		// The extras use the platform's names for the permission names and results; the who string
		// starting with @android:requestPermissions: routes the result to
		// onRequestPermissionsResult rather than onActivityResult.
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "dispatchActivityResult",
				ClassParameter.from(String.class, "@android:requestPermissions:"),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "result"));
	}
}
