/*
 * Click listener for a map zoom control: mode 0 zooms in and any other mode zooms out, each by a
 * step of 0.5 with the flag set to true. The click is dropped silently unless an event handler and
 * its delegate are both present and the delegate reports zoom/rotate enabled.
 */
package app.watermark;

import android.view.View;

import mapevents.MapEventHandler;
import mapview.MapViewDelegate;

import ru.pelraro.maps.sdk.views.ZoomView;

public final class ZoomClickListener implements View.OnClickListener {
    public final int mode;
    public final ZoomView zoomView;

    /**
     * The constructor takes the view first and the mode second, the reverse of the field
     * declarations.
     */
    public ZoomClickListener(ZoomView zoomView, int i) {
        this.mode = i;
        this.zoomView = zoomView;
    }

    @Override
    public final void onClick(View view) {
        ZoomView zoomView = this.zoomView;
        // Both branches repeat the same guard and differ only in the final call, so a change to
        // the enablement rule must be made in both.
        switch (this.mode) {
            case 0:
                int i = ZoomView.d;
                MapEventHandler mapEventHandler = zoomView.a;
                if (mapEventHandler != null) {
                    MapViewDelegate mapViewDelegate = mapEventHandler.delegate;
                    if (mapViewDelegate != null && mapViewDelegate.isZoomRotateEnabled()) {
                        // The delegate field is read again instead of reusing the checked local,
                        // so it is null-checked a second time before the call.
                        MapViewDelegate mapViewDelegate2 = mapEventHandler.delegate;
                        if (mapViewDelegate2 != null) {
                            mapViewDelegate2.zoomIn(0.5f, true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                int i2 = ZoomView.d;
                MapEventHandler mapEventHandler2 = zoomView.a;
                if (mapEventHandler2 != null) {
                    MapViewDelegate mapViewDelegate3 = mapEventHandler2.delegate;
                    if (mapViewDelegate3 != null && mapViewDelegate3.isZoomRotateEnabled()) {
                        MapViewDelegate mapViewDelegate4 = mapEventHandler2.delegate;
                        if (mapViewDelegate4 != null) {
                            mapViewDelegate4.zoomOut(0.5f, true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
