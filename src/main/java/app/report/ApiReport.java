/*
 * Each subclass answers getApiName with the name its call is reported under.
 */
package app.report;

/**
 * A call of the credential service's API, reported under its API name.
 */
public abstract class ApiReport {
    public abstract String getApiName();
}
