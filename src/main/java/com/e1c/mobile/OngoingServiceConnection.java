/*
 * Passes a ValueCallback2 outcome to Biometrics.reportVerificationResult, tagged with the
 * requestId given at creation; beginVerification makes one per request.
 */
package com.e1c.mobile;

public final class OngoingServiceConnection implements ValueCallback2 {

    public final long requestId;

    public OngoingServiceConnection(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onValue(int status, String error) {
        Biometrics.reportVerificationResult(status, error, requestId);
    }
}
