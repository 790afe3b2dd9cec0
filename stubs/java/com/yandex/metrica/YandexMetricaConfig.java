// Stand-in for the AppMetrica SDK (com.yandex.metrica), which no registry serves: the library's
// settings as StatisticsAppMetrica builds them.
package com.yandex.metrica;

/**
 * The library's settings, of which activate uses only statisticsSending; unlike the AppMetrica
 * class, where an option left unset stays null, this stub fixes each unset option at build time
 * (sending and crash reporting on, location tracking and logs off).
 */
public final class YandexMetricaConfig {
    public final String apiKey;
    public final boolean statisticsSending;
    public final boolean crashReporting;
    public final boolean nativeCrashReporting;
    public final boolean locationTracking;
    public final boolean logs;

    private YandexMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        statisticsSending = builder.statisticsSending;
        crashReporting = builder.crashReporting;
        nativeCrashReporting = builder.nativeCrashReporting;
        locationTracking = builder.locationTracking;
        logs = builder.logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    @Override
    public String toString() {
        return "apiKey=" + apiKey + ", statisticsSending=" + statisticsSending + ", crashReporting=" + crashReporting
                + ", nativeCrashReporting=" + nativeCrashReporting + ", locationTracking=" + locationTracking;
    }

    public static final class Builder {
        private final String apiKey;
        private boolean statisticsSending = true;
        private boolean crashReporting = true;
        private boolean nativeCrashReporting = true;
        private boolean locationTracking;
        private boolean logs;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withStatisticsSending(boolean enabled) {
            statisticsSending = enabled;
            return this;
        }

        public Builder withCrashReporting(boolean enabled) {
            crashReporting = enabled;
            return this;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            nativeCrashReporting = enabled;
            return this;
        }

        public Builder withLocationTracking(boolean enabled) {
            locationTracking = enabled;
            return this;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
