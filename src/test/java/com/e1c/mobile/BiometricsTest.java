/*
 * Drives the static Biometrics entry points the way the engine calls them.
 * getCurrentBiometricVerificationMethod reports a code that follows the granted permissions and
 * emulated sensors. beginVerification shows a prompt through the main looper. Every outcome comes
 * back as a recorded verificationFinished(code, message, requestId) call, which the tests read in
 * order through results(). A fresh App is launched before each test, so permissions and keyguard
 * state start unset.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.List;

/** The biometrics job: availability, the prompt, and its result back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class BiometricsTest
{
	/**
	 * The activity launched for the current test; permissions are granted on its Application.
	 */
	private App app;

	@Before
	public void setUp()
	{
		app = AppHarness.launch();
	}

	/** Starts a verification as the engine does and shows its prompt. */
	private static void verify(int method, long requestId)
	{
		// The requestId is carried unchanged to the last argument of verificationFinished, which
		// lets each assertion pair a result with its request.
		Biometrics.beginVerification(method, "Confirm the payment", requestId);
		// Runs the posted main-looper work so the prompt exists before the test inspects or
		// answers it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> results()
	{
		// Keeps only the result calls, in the order they were made.
		return AppHarness.engineCalls("Biometrics.verificationFinished(");
	}

	@Test
	public void availabilityFollowsTheSensorsAndPermissions()
	{
		// With no permission and no sensor the method code is 0.
		assertEquals(0, Biometrics.getCurrentBiometricVerificationMethod());

		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
		// USE_BIOMETRIC alone gives code 2. Permissions accumulate, so the next step adds the
		// fingerprint permission plus hardware and one enrolled fingerprint, and the code becomes
		// 1.
		assertEquals(2, Biometrics.getCurrentBiometricVerificationMethod());

		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		assertEquals(1, Biometrics.getCurrentBiometricVerificationMethod());
	}

	@Test
	public void promptResultsReachTheEngine()
	{
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);

		// Traced results: success on 77 gives (0, null, 77), lockout on 78 gives (2, its message,
		// 78), and user cancel on 79 gives (1, null, 79). Cancel has its own code and carries no
		// message.
		verify(0, 77);
		BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
		assertNotNull(prompt);
		assertEquals("Confirm the payment", prompt.getDescription().toString());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

		verify(0, 78);
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");

		verify(0, 79);
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
		// Runs anything still posted on the main looper so the last result is recorded before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("Biometrics.verificationFinished(0, null, 77)",
				"Biometrics.verificationFinished(2, \"Too many attempts\", 78)",
				"Biometrics.verificationFinished(1, null, 79)"),
			results());
	}

	@Test
	public void deviceCredentialOrNothing()
	{
		// No sensor and no secure lock screen: neither method can verify.
		verify(0, 80);
		// Method 1 without a secure lock screen also ends at once with the not-supported message,
		// as with request 81 in the expected list.
		verify(1, 81);

		KeyguardManager keyguard = (KeyguardManager)app.getSystemService(Context.KEYGUARD_SERVICE);
		// With both keyguard flags set, method 1 starts a credential screen for result with
		// request code 6000. Returning RESULT_OK for it is reported as success (0, null, 82).
		shadowOf(keyguard).setIsKeyguardSecure(true);
		shadowOf(keyguard).setIsDeviceSecure(true);
		verify(1, 82);
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(6000, request.requestCode);
		// Hands the result back to App as the system would, which completes request 82.
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, null);

		assertEquals(List.of("Biometrics.verificationFinished(2, \"IDS_VERIFICATION_METHOD_NOT_SUPPORTED\", 80)",
				"Biometrics.verificationFinished(2, \"IDS_VERIFICATION_METHOD_NOT_SUPPORTED\", 81)",
				"Biometrics.verificationFinished(0, null, 82)"),
			results());
	}
}
