/*
 * Static wrappers, each a single call, over several platform areas: audio device listing, runtime
 * permission checks, Telecom phone account setup, fingerprint authentication and KeyProtection
 * builders for the keystore. Each wrapper only forwards its call, so the return values and
 * exceptions are those of the framework. The two empty methods serve as markers in the calling
 * sequence. The class holds no state and is never instantiated.
 */
package com.e1c.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import javax.crypto.Cipher;

/**
 * Static wrappers around platform calls from API 23 (M) on, and a few from later levels as
 * annotated. Callers check Build.VERSION.SDK_INT first, because the annotation only silences lint.
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class AudioDeviceUtils {

	/**
	 * GET_DEVICES_ALL returns input and output devices together; the array is empty when there are
	 * none.
	 */
	public static AudioDeviceInfo[] getDevices(AudioManager manager) {
		return manager.getDevices(AudioManager.GET_DEVICES_ALL);
	}

	/**
	 * Returns PERMISSION_GRANTED (0) or PERMISSION_DENIED. BLUETOOTH_CONNECT exists only from
	 * API 31.
	 */
	@TargetApi(Build.VERSION_CODES.S)
	public static int checkBluetoothPermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
	}

	public static int checkPhoneStatePermission(Context context) {
		// Returns the same result codes as checkBluetoothPermission; checkSelfPermission is the
		// part that needs API 23.
		return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Does nothing; marks where the Telecom account calls begin.
	 */
	public static void prepareTelecomAccounts() {}

	public static PhoneAccountHandle buildPhoneAccountHandle(ComponentName componentName, String id) {
		// Telecom identifies the account by this component and id pair, so registration and later
		// lookups must use the same id.
		return new PhoneAccountHandle(componentName, id);
	}

	/**
	 * The account is self-managed: its calls show the app's own screens, not the system dialer.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void applyPhoneAccountCapabilities(PhoneAccount.Builder builder) {
		builder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);
	}

	public static NotificationManager getNotificationManager(Context context) {
		// The class-based getSystemService overload is itself an API 23 call.
		return context.getSystemService(NotificationManager.class);
	}

	public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
		return new FingerprintManager.CryptoObject(cipher);
	}

	public static void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject crypto,
			CancellationSignal cancel, FingerprintManager.AuthenticationCallback callback) {
		// With flags 0 and a null handler, the results arrive on the main looper; cancelling the
		// signal stops the scan.
		manager.authenticate(crypto, cancel, 0, callback, null);
	}

	/**
	 * Does nothing; marks where the key protection calls begin.
	 */
	public static void checkKeyProtectionSupport() {}

	public static KeyProtection.Builder newKeyProtectionBuilder() {
		// A key imported with this protection can both encrypt and decrypt, so one alias serves
		// both storing and reading.
		return new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
	}

	public static void requireUserAuthentication(KeyProtection.Builder builder) {
		// Every use of the key then needs user authentication; without a validity duration, each
		// cipher must be unlocked through its own CryptoObject.
		builder.setUserAuthenticationRequired(true);
	}

	/**
	 * The key stays usable for 30 seconds after the user confirms the device credential, since
	 * that confirmation runs in its own activity before the cipher is made.
	 */
	public static void configureDeviceCredential(KeyProtection.Builder builder) {
		// Example: a cipher initialised 31 seconds after the confirmation fails with
		// UserNotAuthenticatedException.
		builder.setUserAuthenticationValidityDurationSeconds(30);
	}
}
