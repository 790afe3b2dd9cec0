package com.e1c.mobile;

import android.hardware.biometrics.BiometricPrompt;

/**
 * One callback class serves two uses; $kind picks whether results are recorded into an array or
 * sent through a ValueCallback2.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final int $kind;

    public final Object _this;

    public BiometricAuthCallback(int i10, Object _this) {
        this.$kind = i10;
        this._this = _this;
    }

    private final void onAuthenticationSucceeded$lambda$1(BiometricPrompt.AuthenticationResult authenticationResult) {
    }

    @Override
    public final void onAuthenticationError(int i10, CharSequence charSequence) {
        switch (this.$kind) {
            case 0:
                // Records the error code and message into the given array.
                ((Object[]) this._this)[0] = Integer.valueOf(i10);
                ((Object[]) this._this)[1] = charSequence;
                return;
            default:
                // Codes 5 (canceled) and 10 (user canceled) are reported as status 1 without a
                // message; all other errors are reported as status 2 with their text.
                if (i10 != 5 && i10 != 10) {
                    ((ValueCallback2) this._this).onValue(2, (String) charSequence);
                } else {
                    ((ValueCallback2) this._this).onValue(1, null);
                }
                return;
        }
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        switch (this.$kind) {
            case 0:
                return;
            default:
                ((ValueCallback2) this._this).onValue(0, null);
                return;
        }
    }
}
