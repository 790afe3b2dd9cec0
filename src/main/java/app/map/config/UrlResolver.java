/*
 * Four read-only String getters; the implementation chooses where each value is read from.
 */
package app.map.config;

/**
 * The device that requests are made from: its system version, platform, model and maker.
 */
public interface UrlResolver {
    String getOsVersion();

    String getPlatform();

    String getModel();

    String getManufacturer();
}
