/*
 * Foreground service with no behavior beyond SimpleForegroundService's shared binder and
 * non-sticky start.
 */
package com.e1c.mobile.videocalls;

import androidx.annotation.Keep;

@Keep
public class VoIPOngoingService extends SimpleForegroundService {
}
