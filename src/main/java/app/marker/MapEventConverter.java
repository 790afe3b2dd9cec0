/*
 * Turns a raw event object of any type into a MapEvent.
 */
package app.marker;

public interface MapEventConverter {
    MapEvent convert(Object event);
}
