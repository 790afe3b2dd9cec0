/*
 * An ApiReport whose API name is always "credentialFromString".
 */
package app.credential;

import app.report.ApiReport;

public final class CredentialFromStringName extends ApiReport {
    @Override
    public final String getApiName() {
        return "credentialFromString";
    }
}
