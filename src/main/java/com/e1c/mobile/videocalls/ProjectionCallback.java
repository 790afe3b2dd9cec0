/*
 * MediaProjection callback with no overrides of its own.
 */
package com.e1c.mobile.videocalls;

import android.media.projection.MediaProjection;

public final class ProjectionCallback extends MediaProjection.Callback {
}
