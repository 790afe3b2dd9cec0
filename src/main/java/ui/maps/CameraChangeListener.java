/*
 * Receives camera positions passed on by MapCallbackStub; the position may be null.
 */
package ui.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraChangeListener {
    void onCameraChange(CameraPosition position);
}
