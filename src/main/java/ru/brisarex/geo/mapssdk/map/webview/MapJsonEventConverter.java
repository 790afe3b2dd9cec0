/*
 * Translates a JsonEvent into the matching MapEvent subclass by switching on its type and copying
 * only the fields that type needs. The Object overload casts and delegates, so callers through
 * MapEventConverter get the same mapping. Null input, None and any unmatched type yield
 * UnknownEvent; payload-free types never read getUserInitiated.
 */
package ru.brisarex.geo.mapssdk.map.webview;

import app.map.model.LatLng2;
import app.map.model.LatLngBounds;
import app.map.model.ScreenLocation;
import app.marker.AllResourcesLoadedEvent;
import app.marker.ClusterClickedEvent;
import app.marker.LoadEvent;
import app.marker.LocationSettingsEvent;
import app.marker.LocationStatusEvent;
import app.marker.MapEvent;
import app.marker.MapEventConverter;
import app.marker.MapMarker;
import app.marker.MoveEndEvent;
import app.marker.MoveEvent;
import app.marker.MoveStartEvent;
import app.marker.RotateEndEvent;
import app.marker.RotateEvent;
import app.marker.RotateStartEvent;
import app.marker.StyleLoadEvent;
import app.marker.UnknownEvent;
import app.marker.ZoomEndEvent;
import app.marker.ZoomEvent;
import app.marker.ZoomStartEvent;

/**
 * Converts {@link JsonEvent} objects to {@link MapEvent}s.
 */

public final class MapJsonEventConverter implements MapEventConverter {
    @Override
    public MapEvent convert(Object event) {
        // Throws ClassCastException for any input that is not a JsonEvent; null passes the cast
        // and reaches the null check.
        return convert((JsonEvent) event);
    }


    public MapEvent convert(JsonEvent eventJson) {
        // Null JSON returns UnknownEvent instead of throwing, before getType is read.
        if (eventJson == null) {
            return new UnknownEvent();
        }
        MapEvent event;
        boolean userInitiated;
        // A null type from getType would make this enum switch throw NullPointerException; the
        // default branch only covers non-null values.
        switch (eventJson.getType()) {
            case None:
                event = new UnknownEvent();
                break;
            case Move:
                // Move, MoveStart and MoveEnd read identical fields and differ only in the class
                // built. Coords and bounds must be non-null here, or the getter chain throws.
                userInitiated = eventJson.getUserInitiated();
                double lat = eventJson.getCoords().getLat();
                double lng = eventJson.getCoords().getLng();
                double zoom = eventJson.getZoom();
                // Bounds are built southwest corner first, then northeast, each as latitude then
                // longitude; e.g. southwest (55.5, 37.3) and northeast (55.9, 37.9) become
                // LatLngBounds(LatLng2(55.5, 37.3), LatLng2(55.9, 37.9)).
                LatLngBounds LatLngBounds = new LatLngBounds(new LatLng2(eventJson.getBounds().getSouthwest().getLat(),
                        eventJson.getBounds().getSouthwest().getLng()),
                        new LatLng2(eventJson.getBounds().getNortheast().getLat(),
                                eventJson.getBounds().getNortheast().getLng()));

                event = new MoveEvent(userInitiated, lat, lng, zoom, LatLngBounds);
                break;
            case MoveStart:
                // Same extraction as Move, wrapped in MoveStartEvent.
                userInitiated = eventJson.getUserInitiated();
                lat = eventJson.getCoords().getLat();
                lng = eventJson.getCoords().getLng();
                zoom = eventJson.getZoom();
                LatLngBounds = new LatLngBounds(new LatLng2(eventJson.getBounds().getSouthwest().getLat(),
                        eventJson.getBounds().getSouthwest().getLng()),
                        new LatLng2(eventJson.getBounds().getNortheast().getLat(),
                                eventJson.getBounds().getNortheast().getLng()));
                event = new MoveStartEvent(userInitiated, lat, lng, zoom, LatLngBounds);
                break;
            case MoveEnd:
                // Same extraction again, wrapped in MoveEndEvent.
                userInitiated = eventJson.getUserInitiated();
                lat = eventJson.getCoords().getLat();
                lng = eventJson.getCoords().getLng();
                zoom = eventJson.getZoom();
                LatLngBounds = new LatLngBounds(new LatLng2(eventJson.getBounds().getSouthwest().getLat(),
                        eventJson.getBounds().getSouthwest().getLng()),
                        new LatLng2(eventJson.getBounds().getNortheast().getLat(),
                                eventJson.getBounds().getNortheast().getLng()));
                event = new MoveEndEvent(userInitiated, lat, lng, zoom, LatLngBounds);
                break;
            case Zoom:
                // Zoom events carry only zoom level, scale and flag; coordinates and bounds are
                // not read even if present.
                userInitiated = eventJson.getUserInitiated();
                zoom = eventJson.getZoom();
                double scale = eventJson.getScale();
                event = new ZoomEvent(zoom, scale, userInitiated);
                break;
            case ZoomStart:
                userInitiated = eventJson.getUserInitiated();
                zoom = eventJson.getZoom();
                scale = eventJson.getScale();
                event = new ZoomStartEvent(zoom, scale, userInitiated);
                break;
            case ZoomEnd:
                userInitiated = eventJson.getUserInitiated();
                zoom = eventJson.getZoom();
                scale = eventJson.getScale();
                event = new ZoomEndEvent(zoom, scale, userInitiated);
                break;
            case Rotate:
                userInitiated = eventJson.getUserInitiated();
                // Rotation events keep only the bearing and the flag.
                double bearing = eventJson.getBearing();
                event = new RotateEvent(bearing, userInitiated);
                break;
            case RotateStart:
                userInitiated = eventJson.getUserInitiated();
                bearing = eventJson.getBearing();
                event = new RotateStartEvent(bearing, userInitiated);
                break;
            case RotateEnd:
                userInitiated = eventJson.getUserInitiated();
                bearing = eventJson.getBearing();
                event = new RotateEndEvent(bearing, userInitiated);
                break;
            case OnMarkerClicked:
                userInitiated = eventJson.getUserInitiated();
                // Marker clicks become MapMarker with the marker id and click coordinates; the id
                // is passed through unchanged, whether null or empty.
                String markerId = eventJson.getMarkerId();
                lat = eventJson.getCoords().getLat();
                lng = eventJson.getCoords().getLng();
                event = new MapMarker(userInitiated, markerId, lat, lng);
                break;
            case OnClusterClicked:
                // Cluster clicks keep only the coordinates; ClusterClickedEvent takes the flag as
                // its last argument, unlike MapMarker.
                userInitiated = eventJson.getUserInitiated();
                lat = eventJson.getCoords().getLat();
                lng = eventJson.getCoords().getLng();
                event = new ClusterClickedEvent(lat, lng, userInitiated);
                break;
            case AllResourcesLoaded:
                // Signal-only event; the JSON flag is not read and the event always reports false.
                event = new AllResourcesLoadedEvent();
                break;
            case Touch:
                userInitiated = eventJson.getUserInitiated();
                lat = eventJson.getCoords().getLat();
                lng = eventJson.getCoords().getLng();
                // Screen coordinates are read as x at index 0 and y at index 1; an array with
                // fewer than two elements throws ArrayIndexOutOfBoundsException. For example,
                // [120.0, 340.0] gives ScreenLocation(120.0, 340.0).
                double screenX = eventJson.getScreenCoords()[0];
                double screenY = eventJson.getScreenCoords()[1];
                ScreenLocation ScreenLocation = new ScreenLocation(screenX, screenY);
                // Touch maps to LocationSettingsEvent, carrying both geographic and screen
                // position.
                event = new LocationSettingsEvent(userInitiated, lat, lng, ScreenLocation);
                break;
            case LongPress:
                userInitiated = eventJson.getUserInitiated();
                lat = eventJson.getCoords().getLat();
                lng = eventJson.getCoords().getLng();
                screenX = eventJson.getScreenCoords()[0];
                screenY = eventJson.getScreenCoords()[1];
                ScreenLocation = new ScreenLocation(screenX, screenY);
                // LongPress builds the same payload as Touch, wrapped in LocationStatusEvent.
                event = new LocationStatusEvent(userInitiated, lat, lng, ScreenLocation);
                break;
            case Load:
                // Load and StyleLoad carry no payload and report that the user did not initiate
                // them.
                event = new LoadEvent();
                break;
            case StyleLoad:
                event = new StyleLoadEvent();
                break;
            default:
                // Every TypeJson constant has a case above, so this branch runs only for constants
                // that have no case.
                event = new UnknownEvent();
        }
        return event;
    }

}
