/*
 * Holds the bound audio service, and is null while none is bound.
 */
package com.e1c.mobile;

/**
 * A client of the audio foreground service (ServiceConnectionBinding kind 1): the connection hands
 * it the bound AudioForegroundService and clears it when the service goes away.
 */
public class AudioTrackImpl
{
	public AudioForegroundService foregroundService;
}
