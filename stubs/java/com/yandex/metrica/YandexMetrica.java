// Stand-in for the AppMetrica SDK (com.yandex.metrica), which no registry serves: a plain one with
// only the calls that StatisticsAppMetrica makes. It keeps the reported events in a buffer, writes
// each report to the log (tag "AppMetrica") and "sends" the buffer, when sending is on, by logging
// how many events it held; nothing leaves the device.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class YandexMetrica {
    private static final String TAG = "AppMetrica";

    private static YandexMetricaConfig config;
    private static boolean sending;
    private static final List<String> buffer = new ArrayList<>();

    private YandexMetrica() {
    }

    public static synchronized void activate(Context context, YandexMetricaConfig metricaConfig) {
        config = metricaConfig;
        sending = metricaConfig.statisticsSending;
        Log.i(TAG, "activate(" + metricaConfig + ")");
    }

    public static synchronized void enableActivityAutoTracking(Application application) {
        checkActivated();
        Log.i(TAG, "enableActivityAutoTracking(" + application.getPackageName() + ")");
    }

    public static synchronized void setStatisticsSending(Context context, boolean enabled) {
        sending = enabled;
        Log.i(TAG, "setStatisticsSending(" + enabled + ")");
    }

    public static void reportEvent(String eventName, String jsonValue) {
        report("reportEvent(" + eventName + ", " + jsonValue + ")");
    }

    public static void reportRevenue(Revenue revenue) {
        report("reportRevenue(" + revenue + ")");
    }

    public static synchronized void sendEventsBuffer() {
        checkActivated();
        if (sending) {
            Log.i(TAG, "sendEventsBuffer(" + buffer.size() + " events)");
            buffer.clear();
        }
    }

    private static synchronized void report(String event) {
        checkActivated();
        buffer.add(event);
        Log.i(TAG, event);
    }

    // As the SDK, reports need an activated library.
    private static void checkActivated() {
        if (config == null) {
            throw new IllegalStateException("AppMetrica is not activated");
        }
    }
}
