/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.e1c.mobile.videocalls;

public interface AudioRouteListener {
}
