/*
 * Lists the seven marker image kinds as enum constants.
 */
package app.map.model;

public enum MarkerImage {
    Info,
    Person,
    Photo,
    Pin,
    Star,
    Target,
    Warning
}
