/*
 * Gives the native side static entry points for geocoding between coordinates and an address, for
 * checking the service token and for opening this activity with a handle and coordinate pairs. The
 * service token is static state on GeocodeClient that each entry point reads on first need and
 * then reuses. onCreate turns the coordinate extras into points and markers and centers the view
 * on the middle of their bounding box. It then builds the start options into a static map view
 * config and attaches a ready callback. finish reports to native code with the handle received in
 * the extras.
 */
package com.e1c.mobile.rustore;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import app.map.model.MapStyle;

import app.map.config.CompassLocationMode;
import app.map.config.LogoConfig;
import app.map.config.MapConfigHolder;
import app.map.config.MapStartOptions;
import app.map.config.MapViewConfig;

import geo.search.GeocodeClient;
import geo.MapReadyCallback;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appinfo.AppTitles;

import com.e1c.mobile.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import ru.pelraro.maps.sdk.views.MapView;

import app.map.CameraPreview;
import app.map.LatLon;
import app.map.MapDepsContainer;
import app.map.MapLocation;
import app.map.MarkerEntity;

public class MapImpl extends AppCompatActivity {

    // points – список координат в точках
    public final ArrayList<MapLocation> points = new ArrayList<>();
    /**
     * Filled together with points in onCreate, so the marker at index i wraps the same MapLocation
     * as points.get(i) and has the id String.valueOf(i).
     */
    public final ArrayList<MarkerEntity> markers = new ArrayList<>();

    // Собственные поля параметров активности
    public long nativePtr;

    /**
     * Receives the handle stored in nativePtr; it is called from finish before the activity
     * closes.
     */
    private native void NativeOnFinish(long paramLong);

    // Получить адрес по координатам
    @Keep
    public static Address getAddressByLocation(Activity activity, double latitude, double longitude) {
        Address address = null;
        // The token is read from the app settings only while the static field is null; once set,
        // it is reused by every later call in the process.
        try {
            // Проверка токена на получение адреса/координат
            if (GeocodeClient.serviceToken == null)
                GeocodeClient.serviceToken = AppTitles.getString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");

            // Прочитан токен сервиса
            if (GeocodeClient.serviceToken != null) {
                // Клиент сервиса
                GeocodeClient geocoder = new GeocodeClient(activity);
                // Преобразование вещественных чисел в строки
                NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.US);
                // Locale.US gives a dot as decimal separator, so it cannot clash with the comma
                // between latitude and longitude; values are rounded to six fractional digits,
                // e.g. 55.12345678 and 37.6 become "55.123457,37.6".
                numberInstance.setMaximumFractionDigits(6);
                // Локация передается в формате "lat,long" (широта,долгота)
                String location = numberInstance.format(latitude) + "," + numberInstance.format(longitude);
                // Полученный адрес
                List<Address> transportAddresses = geocoder.parseAddresses(geocoder.fetchGeocodeJson(location));
                // Only the first parsed address is returned; an empty or null list leaves the
                // result null.
                if (transportAddresses != null && !transportAddresses.isEmpty())
                    address = transportAddresses.get(0);
            }
        } catch (Exception ex) {
            // Any failure while requesting or parsing is printed, and null is returned to the
            // caller.
            ex.printStackTrace();
        }
        return address;
    }

    // Получить координаты адресной строки
    @Keep
    public static Address getLocationByAddress(Activity activity, String title) {
        Address rv = null;
        try {
            // Проверка токена на получение адреса/координат
            if (GeocodeClient.serviceToken == null)
                GeocodeClient.serviceToken = AppTitles.getString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");

            // Прочитан токен сервиса
            if (GeocodeClient.serviceToken != null) {
                // Клиент сервиса
                GeocodeClient geocoder = new GeocodeClient(activity);
                // Полученный адрес
                List<Address> transportAddresses = geocoder.parseAddresses(geocoder.fetchGeocodeJson(title));
                if (transportAddresses != null && !transportAddresses.isEmpty())
                    rv = transportAddresses.get(0);
            }
        } catch (IOException ex) {
            // Only IOException is caught here, so other exceptions thrown while requesting or
            // parsing reach the caller.
            ex.printStackTrace();
        }
        return rv;
    }

    // Проверить наличие токена на получение адреса/координат
    @Keep
    public static boolean hasApiKey(Activity activity) {
        // Проверка токена на получение адреса/координат
        if (GeocodeClient.serviceToken == null)
            GeocodeClient.serviceToken = AppTitles.getString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");

        // True once a token is cached or found in the settings.
        return GeocodeClient.serviceToken != null;
    }

    // Показать пользователю интерактивную карту с метками
    @Keep
    public static void show(Activity activity, long handle, String[] titles, double[] coords) {
        // Новая активность
        Intent intent = new Intent(activity, MapImpl.class);

        Bundle bundle = new Bundle();
        // The handle is read back in onCreate into nativePtr; the coordinates are a flat array of
        // latitude and longitude pairs.
        bundle.putLong("native", handle);
        bundle.putStringArray("titles", titles);
        bundle.putDoubleArray("coords", coords);
        intent.putExtras(bundle);
        // If a MapImpl is already on top of the task, Android reuses it and delivers the intent
        // through onNewIntent instead of a new onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    // На закрытие активности (уведомление нативной части)
    @Override
    public final void finish() {

        // When no extras were passed, nativePtr is still 0 and that value is what native code
        // receives.
        this.NativeOnFinish(this.nativePtr);

        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Bundle extras = getIntent().getExtras();
        // Without extras there are no points, so the view stays centered at (0, 0) with zoom 0.
        if (extras != null) {
            // coords – массив пар координат (широта, долгота)
            double[] coords = extras.getDoubleArray("coords");
            // Сохранение параметров активности
            nativePtr = extras.getLong("native");

            if (coords != null && coords.length > 0) {
                // Разбор массива координат в список точек и меток, используемых на карте
                for (int i = 0, len = coords.length / 2; i < len; ++i) {
                    MapLocation coord = new MapLocation(coords[i * 2], coords[i * 2 + 1], 0f, 0f, 0f, 0d);
                    points.add(coord);
                    markers.add(new MarkerEntity(Integer.toString(i), coord, new CameraPreview(), CameraPreview.Companion));
                }
            }
        }

        setContentView(R.layout.map);

        // Получение центра/границ карты по точкам
        MapLocation center = new MapLocation(0d, 0d, 0f, 0f, 0f, 0d);
        Double zoom = 0d;

        LatLon corners = null;

        if (!points.isEmpty()) {
            // corner1 grows to the largest latitude and longitude and corner2 shrinks to the
            // smallest; both start at the first point, so one point yields a box of zero size.
            Double CTop = points.get(0).getLatitude();
            Double CLeft = points.get(0).getLongitude();
            LatLon corner1 = new LatLon(CTop, CLeft);
            LatLon corner2 = new LatLon(CTop, CLeft);
            for (MapLocation point : points) {
                if (null != point) {
                    if (point.getLatitude() < corner2.getLatitude())
                        corner2 = new LatLon(point.getLatitude(), corner2.getLongitude());
                    if (point.getLongitude() < corner2.getLongitude())
                        corner2 = new LatLon(corner2.getLatitude(), point.getLongitude());
                    if (point.getLatitude() > corner1.getLatitude())
                        corner1 = new LatLon(point.getLatitude(), corner1.getLongitude());
                    if (point.getLongitude() > corner1.getLongitude())
                        corner1 = new LatLon(corner1.getLatitude(), point.getLongitude());
                }
            }

            // The midpoint of the box is the view center; points (55.75, 37.61) and (59.93, 30.33)
            // give corners (59.93, 37.61) and (55.75, 30.33) and a center of (57.84, 33.97).
            Double centerT = (corner1.getLatitude() + corner2.getLatitude()) / 2.0;
            Double centerL = (corner1.getLongitude() + corner2.getLongitude()) / 2.0;
            // Despite its name, corners holds only the computed center.
            corners = new LatLon(centerT, centerL);
        }

        if (corners != null) {
            center = new MapLocation(corners.getLatitude(), corners.getLongitude(), 0f, 0f, 0f, 0d);
            // The zoom is a fixed 10 whenever there is at least one point, however far apart the
            // points lie.
            zoom = 10.0;
        }

        // Проверка токена сервиса
        if (GeocodeClient.serviceToken == null)
            GeocodeClient.serviceToken = AppTitles.getString(this, "ru.rustore.sdk.geo.SERVICE_TOKEN");

        // Инициализация и стартовая настройка стиля
        String token = GeocodeClient.serviceToken;
        // With MAIN fixed here, the chain below always takes its MAIN branch.
        MapStyle styleFullHD = MapStyle.MAIN;

        new Cc.a_2(token, center, zoom.floatValue(), styleFullHD, 1);

        LatLon mapLocation = new LatLon(center.getLatitude(), center.getLongitude());
        MapStyle mapStyle;
        if (styleFullHD.equals(MapStyle.DARK)) {
            mapStyle = MapStyle.DARK;
        } else if (styleFullHD.equals(MapStyle.MAPSME)) {
            mapStyle = MapStyle.MAPSME;
        } else if (styleFullHD.equals(MapStyle.MAIN)) {
            mapStyle = MapStyle.MAIN;
        } else if (styleFullHD.equals(MapStyle.SIMPLE)) {
            mapStyle = MapStyle.SIMPLE;
        } else {
            if (!styleFullHD.equals(MapStyle.LIGHT)) {
                // Reached only for a style outside the five listed constants.
                throw new NoWhenBranchMatchedException();
            }
            mapStyle = MapStyle.LIGHT;
        }

        int textResolution;
        switch (Bc.a_2.b[u.e_2.d(1)]) {
            case 1:
                textResolution = 1;
                break;
            case 2:
                textResolution = 2;
                break;
            case 3:
                textResolution = 3;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The mode is chosen by position in values(), so textResolution 1 selects the first
        // constant and 3 the third.
        MapStartOptions mapOptions = new MapStartOptions(mapLocation, zoom.floatValue(), mapStyle, CompassLocationMode.values()[textResolution - 1], new LogoConfig());
        // The config is stored in the static holder before the map view is looked up and the ready
        // callback attached.
        MapConfigHolder.config = new MapViewConfig(token, mapOptions);

        // Инициализация представления карты
        MapView mapView = findViewById(R.id.mapView);

        MapReadyCallback callback = new MapReadyCallback(0, this);
        // Карта уже готова – вызов сразу, иначе отложенный вызов
        MapDepsContainer map = mapView.e;
        // result serves only as a flag: it stays null when the map was not yet available, and then
        // the callback is kept on the view for later.
        Unit result = null;
        if (map != null) {
            callback.invoke(map);
            result = Unit.INSTANCE;
        }
        if (result == null)
            mapView.d = callback;
    }

}
