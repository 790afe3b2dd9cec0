/*
 * Binder stub that hands two kinds of map callbacks to a local target, chosen by which constructor
 * set kind. Kind 0 handles the map-ready call: it wraps the incoming map delegate binder, stores
 * it on the MapImpl target, and sends each queued marker option as an add-marker transaction. Kind
 * 1 unparcels a camera position and passes it to a CameraChangeListener. Both paths refuse a
 * parcel that still has unread bytes, and both report success by writing no exception to the
 * reply.
 */
package ui.maps;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import audio.AudioStateNames;
import binder.BinderStub;
import common.Checks;
import delegates.GoogleMapDelegateProxy;
import app.errors.MessageException;
import ipc.BaseProxy;
import mapsipc.MarkerDelegate;
import mapsipc.ParcelHelper;
import wrappers.MapWrapper;

import com.e1c.mobile.google.MapImpl;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class MapCallbackStub extends BinderStub {
   /**
    * 0 for map-ready and 1 for camera change; it selects the dispatchTransaction branch and how
    * target is cast.
    */
   public final int kind;
   public final Object target;

   public MapCallbackStub(MapReadyCallback target) {
      super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 2);
      this.kind = 0;

      this.target = target;
   }

   public MapCallbackStub(CameraChangeListener target) {
      super("com.google.android.gms.maps.internal.IOnCameraChangeListener", 2);
      this.kind = 1;

      this.target = target;
   }

   /**
    * Only transaction code 1 is handled, and it returns true; every other code returns false for
    * either kind.
    */
   @Override
   public final boolean dispatchTransaction(int code, Parcel in, Parcel out) {
      Object target = this.target;
      GoogleMapDelegateProxy iGoogleMapDelegate = null;
      switch (this.kind) {
         case 0:
            if (code == 1) {
               IBinder mapDelegateBinder = in.readStrongBinder();
               if (mapDelegateBinder != null) {
                  // A same-process interface of the expected type is used directly; otherwise the
                  // remote binder is wrapped in a new proxy. A null binder leaves the delegate
                  // null.
                  IInterface queryLocalInterface = mapDelegateBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                  if (queryLocalInterface instanceof GoogleMapDelegateProxy) {
                     iGoogleMapDelegate = (GoogleMapDelegateProxy) queryLocalInterface;
                  } else {
                     iGoogleMapDelegate = new GoogleMapDelegateProxy(mapDelegateBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 2);
                  }
               }

               int initFlag = ParcelHelper.initFlag;
               int dataAvail = in.dataAvail();
               // Leftover bytes mean the parcel holds more than this call reads, so it is refused
               // with the unread count in the message.
               if (dataAvail > 0) {
                  throw new BadParcelableException(AudioStateNames.concat(dataAvail,
                          "Parcel data not fully consumed, unread size: "));
               }
               MapWrapper mapDelegate = new MapWrapper(iGoogleMapDelegate);
               MapImpl impl = (MapImpl) target;
               impl.map = mapDelegate;

               // The extra callback wrapping the target is attached only when its latLngs list is
               // not empty.
               if (!impl.latLngs.isEmpty()) {
                  impl.map.setCallback(new MapWrapper(8, impl));
               }

               // Each queued marker is written into a fresh request and sent as transaction 11. A
               // RemoteException is rethrown as MessageException with code 10, which stops the
               // remaining markers.
               for (MarkerOptions marker : (ArrayList<MarkerOptions>) impl.markerOptions) {
                  MapWrapper googleMapDelegate = impl.map;
                  try {
                     Checks.checkNotNull(marker, "MarkerOptions must not be null.");
                     BaseProxy delegate = (GoogleMapDelegateProxy) googleMapDelegate.delegate;

                     Parcel request = delegate.obtainData();
                     ParcelHelper.writeParcelable(request, marker);

                     Parcel reply = delegate.transact(11, request);
                     IBinder markerBinder = reply.readStrongBinder();
                     if (markerBinder != null) {
                        IInterface markerInterface = markerBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                        if (markerInterface instanceof MarkerDelegate) {
                           MarkerDelegate markerDelegate = (MarkerDelegate) markerInterface;
                        }
                     }

                     // The reply parcel is recycled after each marker so it returns to the pool.
                     reply.recycle();
                  } catch (RemoteException e) {
                     throw new MessageException(10, e);
                  }
               }

               out.writeNoException();
               return true;
            }

            return false;
         default:
            if (code == 1) {
               Parcelable.Creator<CameraPosition> cameraPosition = CameraPosition.CREATOR;
               int initFlag = ParcelHelper.initFlag;
               // A leading non-zero int marks a present position. Zero gives null, which is still
               // passed to the listener.
               CameraPosition position = in.readInt() != 0 ? cameraPosition.createFromParcel(in) : null;
               int dataAvail = in.dataAvail();
               if (dataAvail > 0) {
                  throw new BadParcelableException(AudioStateNames.concat(dataAvail,
                          "Parcel data not fully consumed, unread size: "));
               }
               ((CameraChangeListener) target).onCameraChange(position);
               out.writeNoException();
               return true;
            }

            return false;
      }
   }
}
