package com.e1c.mobile.statistics;

import android.app.Activity;

import androidx.annotation.Keep;

import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Currency;

// Класс, реализующий функции отправки статистики с помощью AppMetrica
@Keep
public class StatisticsAppMetrica {

    // Ссылка на активность, использующую отправку статистики
    private final Activity m_activity;

    // Включен ли либо выключен
    private boolean m_active;

    // Включена ли отправка ошибок
    private boolean m_reportUncaughtExceptions;

    // Флаг наличия статистики, AppMetrica всегда доступен
    @Keep
    public boolean isSupported() {
        return true;
    }

    // Конструктор
    public StatisticsAppMetrica(Activity activity) {
        this.m_activity = activity;
        this.m_active = false; // Отложенное включение
        this.m_reportUncaughtExceptions = false; // Отложенное включение
    }

    // Трассировка для отладки работы
    public static void trace(String message) {
    }

    // Получение ключа идентификации
    private String getStatisticsKeyID() {
        // An empty result means no key, and start() then skips activation.
        String rv = "";
        int parseIsOK = 0;
        BufferedReader br = null;
        try {
            // Открытие файла ключей AppMetrica: сначала пытаемся читать из файла, затем из ассета
            File file = new File(this.m_activity.getFilesDir().getAbsolutePath(), "ProviderData/stts_common_settings.dat");
            InputStream is; // Ресурс с настройками
            if (file.exists()) {
                is = new FileInputStream(file);
                trace(this + ".getStatisticsKeyID() reading from file.");
            } else {
                is = this.m_activity.getAssets().open("ProviderData/stts_common_settings.dat");
                trace(this + ".getStatisticsKeyID() reading from asset.");
            }
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line; // Базовая строка
            while (null != (line = br.readLine())) {
                // split("=") keeps only the text between the first and second '='; a value that
                // itself contains '=' is cut off.
                String[] place_1 = line.split("=");
                if (place_1.length > 1) {
                    String name = place_1[0].trim(); // Название
                    String value = place_1[1].trim(); // Значение
                    if (name.equalsIgnoreCase("Provider")) {
                        // Any Provider other than AppMetrica discards a key already read and stops
                        // the scan.
                        if (!value.equalsIgnoreCase("AppMetrica")) {
                            trace(this + ".getStatisticsKeyID() kProviderName name fault (" + name + ")");
                            rv = "";
                            break;
                        } else
                            parseIsOK = 1;
                    } else if (name.equalsIgnoreCase("ApplicationKey")) {
                        rv = value;
                    }
                    // Найдены и провайдер, и ключ
                    if (parseIsOK != 0 && rv.length() > 0)
                        break;
                }
            }
        } catch (Exception ex) {
            trace(this + ".getStatisticsKeyID(): Exception: " + ex.getMessage());
        } finally {
            // Закрыть поток
            if (br != null) {
                try {
                    br.close();
                } catch (IOException x) {
                    // Ничего не делать
                }
            }
        }
        return rv;
    }

    // Интервал отправки
    @Keep
    public long getDispatchInterval() {
        return 0;
    }

    // Сбросить все отложенные на отправку события
    @Keep
    public void flush() {
        try {
            // Отправка накопленных событий
            YandexMetrica.sendEventsBuffer();
        } catch (Exception ex) {
            trace(this + ".flush() AppMetrica fault");
        }
    }

    // Включено либо выключено
    @Keep
    public boolean getActive() {
        return m_active;
    }

    // Передача расширений
    @Keep
    public void postExtension(String name) {
        // Данный механизм не используется
    }

    // Основной метод записи данных, обобщенный, по типам событий
    @Keep
    public void postEvent(String eventType, String eventName, String eventData) {
        // Отправляемое сообщение
        String event = "{\"label\":\"" + eventName + "\", \"value\":\"" + eventData + "\"}";
        try {
            YandexMetrica.reportEvent(eventType, event);
        } catch (Exception ex) {
            trace(this + ".postEvent() AppMetrica fault");
            ex.printStackTrace();
        }
    }

    // Передача данных об экране
    @Keep
    public void postScreen(String screenName) {
        try {
            YandexMetrica.reportEvent(screenName, "");
        } catch (Exception ex) {
            trace(this + ".postScreen() AppMetrica fault");
        }
    }

    // Запись данных об ошибке
    @Keep
    public void postErrorInformation(String errorName, boolean toCritical) {
        // Фактически, возникновение исключений отслеживается автоматически
    }

    // Информация о запуске с внешними аргументами
    @Keep
    public void postApplicationLaunchParameters(String arguments) {
        // Данный механизм не используется
    }

    // Запись данных о платеже
    @Keep
    public void postPurchasesInformation(String identificator[], long size) {
        // Only the 6-field layout is handled; any other size is silently ignored.
        if (size == 6) {
            try {
                String orderID = identificator[0];
                String productID = identificator[1];
                String productType = identificator[2]; // unused
                String priceCurrencyCode = identificator[3];
                String priceMicros = identificator[4]; // long amount
                String quantityStr = identificator[5]; // int

                // priceMicros is the price times one million, e.g. 1.99 is 1990000; parse errors
                // or an unknown currency code are caught below and the revenue is dropped.
                long amount = Long.parseLong(priceMicros);
                int quantity = Integer.parseInt(quantityStr);

                YandexMetrica.reportRevenue(
                        Revenue.newBuilderWithMicros(amount, Currency.getInstance(priceCurrencyCode))
                        .withProductID(productID)
                        .withQuantity(quantity)
                        .withPayload("{\"source\":\"Google Play\"}")
                        .build());
            } catch (Exception ex) {
                trace(this + ".postPurchasesInformation() AppMetrica fault");
            }
        }
    }

    // Включение/выключение отправки статистики
    @Keep
    public void setActive(boolean active, boolean reportUncaughtExceptions) {
        // Nothing is done if neither flag changes, so repeated calls do not resend the buffer.
        if (getActive() != active || m_reportUncaughtExceptions != reportUncaughtExceptions) {
            try {
                // Если уже был включен, перед выключением нужно отправить все
                if (getActive() && !active) {
                    // Отправка накопленных событий
                    YandexMetrica.sendEventsBuffer();
                }
                // Установка глобально
                YandexMetrica.setStatisticsSending(this.m_activity, active);
            } catch (Exception ex) {
                trace(this + ".setActive() AppMetrica fault");
            }
            // Включено либо выключено
            m_active = active;
            m_reportUncaughtExceptions = reportUncaughtExceptions;
        }
    }

    // Запись в журнал
    @Keep
    public void writeLog(int level, String message) {
        // Данный механизм не используется
    }

    // Установка интервала отправки
    @Keep
    public void setDispatchInterval(long dispatchInterval) {
        // Данный механизм не используется
    }

    // Пуск
    @Keep
    public void start() {
        // Sending stays off after start until setActive(true, ...) is called; crash reporting is
        // enabled from the start.
        m_active = false; // При старте начальная установка
        m_reportUncaughtExceptions = true;

        // Запуск
        String appKey = getStatisticsKeyID();
        trace(this + ".start appKey=" + appKey);

        if (appKey.length() > 0) {
            try {
                // Создание настроек
                YandexMetricaConfig.Builder builder = YandexMetricaConfig.newConfigBuilder(appKey);

                // Отправка запрещена в настройках
                builder.withStatisticsSending(false);

                builder.withCrashReporting(m_reportUncaughtExceptions);
                builder.withLogs();
                builder.withNativeCrashReporting(m_reportUncaughtExceptions);
                builder.withLocationTracking(true);

                // Инициализация AppMetrica SDK
                YandexMetrica.activate(m_activity.getApplicationContext(), builder.build());
                // Отслеживание активности пользователей
                YandexMetrica.enableActivityAutoTracking(m_activity.getApplication());

            } catch (Exception ex) {
                trace(this + ".onCreate() Initialzation AppMetrica fault");
                ex.printStackTrace();
            }
        }
    }
}
