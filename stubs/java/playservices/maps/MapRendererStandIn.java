// Stand-in for the Google Play services maps renderer, which is not on this machine (the served
// play-services-maps client draws nothing without it): a plain renderer behind the served GoogleMap
// class. It keeps the markers and the camera that the map is given, works out the camera of a
// point with its zoom or of bounds to fit, and draws a solid ground with each marker as a dot and
// its title, placed by the Web Mercator projection around the camera.
package playservices.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class MapRendererStandIn extends View {
    private static final float MAX_ZOOM = 21f;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The map that this renderer draws, as the served GoogleMap's delegate.
    private final IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(
            MapRendererStandIn.class.getClassLoader(), new Class<?>[] {IGoogleMapDelegate.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return mapCall(method, args);
                }
            });

    public MapRendererStandIn(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
    }

    public IGoogleMapDelegate delegate() {
        return delegate;
    }

    // The camera updates of the served CameraUpdateFactory: a camera, or a target that keeps the map's zoom.
    public static ICameraUpdateFactoryDelegate cameraUpdates() {
        return (ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(MapRendererStandIn.class.getClassLoader(),
                new Class<?>[] {ICameraUpdateFactoryDelegate.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return cameraUpdate(method.getName(), args);
                    }
                });
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    private static Object cameraUpdate(String name, Object[] args) {
        switch (name) {
            case "newLatLngZoom":
                return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0f, 0f));
            case "newLatLng":
                return ObjectWrapper.wrap(args[0]);
            case "newCameraPosition":
                return ObjectWrapper.wrap(args[0]);
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                // Bounds are fitted by their widest span alone, ignoring padding and the view's
                // size, where Google Maps fits them to the map's pixels: a 10° span gives
                // floor(log2(36)) = zoom 5 on any screen.
                LatLngBounds bounds = (LatLngBounds) args[0];
                double latSpan = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
                double lngSpan = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
                double span = Math.max(Math.max(latSpan, lngSpan), 1e-6);
                float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2))));
                return ObjectWrapper.wrap(new CameraPosition(bounds.getCenter(), zoom, 0f, 0f));
            default:
                throw new UnsupportedOperationException("Camera update not drawn by the stand-in renderer: " + name);
        }
    }

    private Object mapCall(Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            // No marker delegate comes back, where Google Maps gives the added Marker.
            case "addMarker":
                markers.add((MarkerOptions) args[0]);
                invalidate();
                return null;
            case "moveCamera":
            // animateCamera jumps at once, as moveCamera does; Google Maps moves the camera over
            // time.
            case "animateCamera":
                Object update = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                camera = update instanceof LatLng ? new CameraPosition((LatLng) update, camera.zoom, 0f, 0f) : (CameraPosition) update;
                invalidate();
                return null;
            case "getCameraPosition":
                return camera;
            case "clear":
                markers.clear();
                invalidate();
                return null;
            case "setOnMapLoadedCallback":
                // The map is drawn at once: it has loaded.
                if (args[0] != null) {
                    ((zzap) args[0]).zzb();
                }
                return null;
            default:
                // Setters are accepted and ignored, so map type, UI settings and listeners take no
                // effect, unlike Google Maps.
                if (method.getName().startsWith("set")) {
                    return null;
                }
                throw new UnsupportedOperationException("Map call not drawn by the stand-in renderer: " + method.getName());
        }
    }

    // Web Mercator world pixels (256 at zoom 0) of a point at the camera's zoom.
    private static double worldX(LatLng point, float zoom) {
        return (point.longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    private static double worldY(LatLng point, float zoom) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Only target and zoom place the dots; bearing and tilt, which Google Maps draws, are left
        // out.
        double centreX = worldX(camera.target, camera.zoom);
        double centreY = worldY(camera.target, camera.zoom);
        paint.setTextSize(14 * density);
        for (MarkerOptions marker : markers) {
            float x = (float) (getWidth() / 2.0 + (worldX(marker.getPosition(), camera.zoom) - centreX) * density);
            float y = (float) (getHeight() / 2.0 + (worldY(marker.getPosition(), camera.zoom) - centreY) * density);
            paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
            canvas.drawCircle(x, y, 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + 8 * density, y - 8 * density, paint);
            }
        }
    }
}
