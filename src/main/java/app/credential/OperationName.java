/*
 * Gives the API name for an operation: kind 0 gives "applyCredential", and every other kind gives
 * "crypto".
 */
package app.credential;

import app.report.ApiReport;

public final class OperationName extends ApiReport {
    public final int kind;

    public OperationName(int i) {
        this.kind = i;
    }

    @Override
    public final String getApiName() {
        switch (this.kind) {
            case 0:
                return "applyCredential";
            default:
                return "crypto";
        }
    }
}
