/*
 * Receives the headset profile proxy requested in BluetoothScoManager.startBluetooth and keeps the
 * manager and its AudioRouter in step with it. Both callbacks ignore other profiles and any event
 * that arrives after stopBluetooth (state 6). A connect stores the proxy so updateAudioDevice can
 * read the connected devices; a disconnect stops SCO, drops the proxy, sets state 1 and routes
 * again.
 */
package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {
    public final BluetoothScoManager manager;

    public BluetoothProfileListener(BluetoothScoManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile != BluetoothProfile.HEADSET)
            return;

        if (manager.state == 6)
            return;

        Log.d(BluetoothScoManager.TAG, "BluetoothServiceListener.onServiceConnected");
        manager.headset = (BluetoothHeadset) proxy;
        ((AudioRouter) manager.client).updateAudioDevice();
        Log.d(BluetoothScoManager.TAG, "BluetoothServiceListener.onServiceConnected DONE state: " + audio.AudioStateNames.bluetoothStateName(manager.state));
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile != BluetoothProfile.HEADSET)
            return;

        if (manager.state == 6)
            return;

        Log.d(BluetoothScoManager.TAG, "BluetoothServiceListener.onServiceDisconnected");
        // SCO is stopped while the proxy is still set; with state 1 and no proxy,
        // updateAudioDevice keeps state 1 and picks a non-Bluetooth device.
        manager.stopSco();
        manager.headset = null;
        manager.state = 1;
        ((AudioRouter) manager.client).updateAudioDevice();
        Log.d(BluetoothScoManager.TAG, "BluetoothServiceListener.onServiceDisconnected DONE state: " + audio.AudioStateNames.bluetoothStateName(manager.state));
    }
}
