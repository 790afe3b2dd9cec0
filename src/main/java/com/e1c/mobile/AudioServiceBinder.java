/*
 * Binder that hands the bound AudioForegroundService instance to the connecting client.
 */
package com.e1c.mobile;

import android.os.Binder;

public final class AudioServiceBinder extends Binder {
    public final AudioForegroundService service;

    public AudioServiceBinder(AudioForegroundService service) {
        this.service = service;
    }
}
