/*
 * Static helpers in a nested class, each a single framework call, that check for or build
 * BiometricPrompt parts, KeyProtection settings and Person builders. Both support checks throw
 * UnsupportedOperationException below API 28, so a caller that runs either check first never
 * reaches the API 28 classes on older systems.
 */
package com.e1c.mobile;

import android.app.Person;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.security.keystore.KeyProtection;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * Calls of the API that exist from Android 9 (API 28) on (biometric prompt, key store, call
 * notification people), kept in their own class so that their callers load on older systems.
 */
public final class BiometricApiCompat
{
	public static final class BiometricApiHelper
	{
		/**
		 * Throws on systems without BiometricPrompt; the callers report the exception as an error.
		 */
		public static void checkPromptSupport()
		{
			// Example: on API 27 this throws; on API 28 and up it returns normally.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
				throw new UnsupportedOperationException("BiometricPrompt needs API 28");
		}

		/**
		 * Throws on systems where a prompt can't unlock a cipher (BiometricPrompt.CryptoObject).
		 */
		public static void requireCryptoObjectSupport()
		{
			// Delegates to checkPromptSupport, so its threshold is the same API 28.
			checkPromptSupport();
		}

		public static BiometricPrompt.Builder createPromptBuilder(Context context)
		{
			return new BiometricPrompt.Builder(context);
		}

		public static BiometricPrompt.CryptoObject createCryptoObject(Cipher cipher)
		{
			return new BiometricPrompt.CryptoObject(cipher);
		}

		/**
		 * Protection method 1: the key is usable only while the device is unlocked.
		 */
		public static void configureAuthenticators(KeyProtection.Builder builder)
		{
			// setUnlockedDeviceRequired is itself an API 28 call; a key with it set cannot be used
			// while the device is locked.
			builder.setUnlockedDeviceRequired(true);
		}

		/**
		 * Gives the builder of the probe prompt the title that build() requires; that prompt is
		 * never shown.
		 */
		public static BiometricPrompt.Builder configureBuilder(BiometricPrompt.Builder builder)
		{
			// Reads App.sActivity, which must be set before this call; the package name serves as
			// a title that is never empty.
			return builder.setTitle(App.sActivity.getPackageName());
		}

		public static BiometricPrompt.Builder setNegativeButton(BiometricPrompt.Builder builder, Executor executor, DialogInterface.OnClickListener listener)
		{
			// The label is the IDS_CANCEL string from Utils.NativeLoadString; the executor decides
			// which thread runs the listener.
			return builder.setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), executor, listener);
		}

		public static Person.Builder newPersonBuilder()
		{
			// Returns an empty builder; the caller sets the name and any other fields.
			return new Person.Builder();
		}
	}
}
