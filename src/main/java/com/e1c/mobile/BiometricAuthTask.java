/*
 * Runs one verification request chosen by mode. Mode 0 shows the biometric prompt on API 23 and
 * later, and mode 1 shows the device credential prompt. Any other mode reports result 2 with a
 * not-supported message for requestId.
 */
package com.e1c.mobile;

import android.os.Build;

public final class BiometricAuthTask implements Runnable {
	public final OngoingServiceConnection callback;
	public final String label;
	public final int mode;
	public final long requestId;

	public BiometricAuthTask(int mode, String label, OngoingServiceConnection callback, long requestId) {
		this.mode = mode;
		this.label = label;
		this.callback = callback;
		this.requestId = requestId;
	}

	@Override
	public final void run() {
		int androidVersion = Build.VERSION.SDK_INT;
		OngoingServiceConnection callback = this.callback;
		String label = this.label;
		long requestId = this.requestId;
		int mode = this.mode;
		// Mode 0 below API 23 falls through to the not-supported report, because it is not mode 1.
		if (androidVersion >= 23 && mode == 0) {
			Biometrics.showBiometricPrompt(null, label, callback);
		} else if (mode == 1) {
			Biometrics.showDeviceCredentialPrompt(label, callback);
		} else {
			Biometrics.reportVerificationResult(2, Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED"), requestId);
		}
	}
}
