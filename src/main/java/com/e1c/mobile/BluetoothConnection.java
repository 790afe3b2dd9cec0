/*
 * Stream connection to a Bluetooth device, found by address, over an RFCOMM socket. isConnected
 * does the connecting: if the adapter is off, it posts AppActionRunnable(2) to the UI thread and
 * waits on App.requestQueue, then opens the socket and keeps it together with the remote device.
 * disconnect and the stream accessors work on that socket. equals compares the stored remote
 * devices, so it relies on isConnected having run.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class BluetoothConnection implements StreamConnection {

    public static final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
    public final String address;
    public BluetoothSocket socket;
    public BluetoothDevice remoteDevice;

    public static boolean connecting;

    public static final SystemBroadcastReceiver NO_LOCK = new SystemBroadcastReceiver(0);

    public BluetoothConnection(String address) {
        this.address = address;
    }

    private static native void nativeOnPrinterFound(String modelName, String address, long nativePtr);

    /**
     * Reorders the arguments, because the native method takes nativePtr last.
     */
    public static void onPrinterFound(long nativePtr, String modelName, String address) {
        nativeOnPrinterFound(modelName, address, nativePtr);
    }

    @Override
    public boolean isConnected() {
        boolean enabled;
        try {
            if (!defaultAdapter.isEnabled()) {
                PermissionRequest2 waiter = App.requestQueue;
                synchronized (waiter) {
                    // ready is set before the request is posted, so signal() cannot miss a reply
                    // that arrives quickly.
                    waiter.ready = true;
                }
                // Run the request on the UI thread and block until it has been answered
                App.sActivity.runOnUiThread(new AppActionRunnable(2));
                waiter.signal();
            }
            // Checked again after the request, so Bluetooth left off gives false; a
            // SecurityException from either check also gives false.
            enabled = defaultAdapter.isEnabled();
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        if (enabled) {
            try {
                remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                if (remoteDevice != null) {
                    socket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    // connect() blocks until the link is made or fails. An IOException is printed,
                    // and false is returned.
                    socket.connect();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BluetoothConnection)) {
            return false;
        }
        BluetoothConnection other = (BluetoothConnection) o;
        return remoteDevice.equals(other.remoteDevice);
    }

    /**
     * Does nothing when no socket is open. Both streams are closed before the socket. On an
     * IOException the socket field stays set, and error code 6 is thrown.
     */
    @Override
    public void disconnect() throws ErrorCodeException {
        try {
            if (socket == null) {
                return;
            }
            socket.getOutputStream().close();
            socket.getInputStream().close();
            socket.close();
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorCodeException("Closing connection error", 6);
        }
    }

    /**
     * Returns null rather than throwing when isConnected has not opened a socket; failing to get
     * the stream throws code 3.
     */
    @Override
    public InputStream openInputStream() throws ErrorCodeException {
        if (socket != null) {
            try {
                return socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                throw new ErrorCodeException("Error during getting InputStream", 3);
            }
        }
        return null;
    }

    /**
     * Same contract as openInputStream, for the output side.
     */
    @Override
    public OutputStream openOutputStream() throws ErrorCodeException {
        if (socket != null) {
            try {
                return socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                throw new ErrorCodeException("Error during getting OutputStream", 3);
            }
        }
        return null;
    }
}
