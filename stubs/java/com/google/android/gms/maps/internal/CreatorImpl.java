// Stand-in for the maps module of Google Play services, which is not on this machine: the class
// that the served play-services-maps client loads from the Play services package's context
// (zzcc, "Making Creator dynamically"). It hands the client's fragment a plain renderer
// (playservices.maps.MapRendererStandIn) and its camera updates; it has no street view, map view
// or bitmap descriptors, which the program doesn't use.
package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.view.LayoutInflater;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import playservices.maps.MapRendererStandIn;

public final class CreatorImpl extends Binder implements zzf {
    // The legacy renderer: the client then gives the module its resources (zzk) and no context (zzm).
    private static final int LEGACY_RENDERER = 1;

    public CreatorImpl() {
        attachInterface(this, "com.google.android.gms.maps.internal.ICreator");
    }

    @Override
    public int zzd() {
        // Always the legacy renderer, whatever zzl asked for; the real module reports the renderer
        // it chose, which may be the latest one.
        return LEGACY_RENDERER;
    }

    @Override
    public ICameraUpdateFactoryDelegate zze() {
        return MapRendererStandIn.cameraUpdates();
    }

    // The fragment's delegate: its view is a renderer, whose map is handed to each ready callback.
    @Override
    public IMapFragmentDelegate zzf(IObjectWrapper activity) {
        final MapRendererStandIn[] renderer = new MapRendererStandIn[1];
        return (IMapFragmentDelegate) Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(),
                new Class<?>[] {IMapFragmentDelegate.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        switch (method.getName()) {
                            case "onCreateView":
                                LayoutInflater inflater = (LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                                renderer[0] = new MapRendererStandIn(inflater.getContext());
                                return ObjectWrapper.wrap(renderer[0]);
                            case "getMapAsync":
                                ((zzat) args[0]).zzb(renderer[0].delegate());
                                return null;
                            case "getMap":
                                return renderer[0] == null ? null : renderer[0].delegate();
                            case "isReady":
                                return renderer[0] != null;
                            default:
                                // Lifecycle calls and other void calls are accepted and do nothing
                                // here, where the real delegate passes them to its map view; every
                                // other unlisted call throws.
                                if (method.getReturnType() == void.class) {
                                    return null;
                                }
                                throw new UnsupportedOperationException("Not in the stand-in maps module: " + method.getName());
                        }
                    }
                });
    }

    @Override
    public IMapViewDelegate zzg(IObjectWrapper context, GoogleMapOptions options) {
        throw new UnsupportedOperationException("Not in the stand-in maps module: MapView");
    }

    @Override
    public IStreetViewPanoramaFragmentDelegate zzh(IObjectWrapper activity) {
        throw new UnsupportedOperationException("Not in the stand-in maps module: street view");
    }

    @Override
    public IStreetViewPanoramaViewDelegate zzi(IObjectWrapper context, StreetViewPanoramaOptions options) {
        throw new UnsupportedOperationException("Not in the stand-in maps module: street view");
    }

    // The bitmap descriptor factory that MapsInitializer hands to BitmapDescriptorFactory; no icon is made.
    @Override
    public zzi zzj() {
        return (zzi) Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class<?>[] {zzi.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new UnsupportedOperationException("Not in the stand-in maps module: bitmap descriptors");
                    }
                });
    }

    @Override
    public void zzk(IObjectWrapper resources, int clientVersion) {
    }

    @Override
    public void zzl(IObjectWrapper context, int preferredRenderer) {
    }

    @Override
    public void zzm(IObjectWrapper context) {
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
