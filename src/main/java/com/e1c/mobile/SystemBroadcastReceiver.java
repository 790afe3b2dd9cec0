/*
 * One receiver class serves three broadcast roles, chosen by the kind passed at construction: 0
 * handles Bluetooth discovery, 1 handles SMS-sent results, and any other value handles download
 * completion. Each role works with shared static state in BluetoothConnection, TelephonyToolsImpl
 * or App.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class SystemBroadcastReceiver extends BroadcastReceiver
{
    public final int kind;

    public SystemBroadcastReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        switch(kind) {
            case 0:
                String action = intent.getAction();
                if(BluetoothDevice.ACTION_FOUND.equals(action))
                {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only devices of major class 1536 are reported, together with the current
                    // search id from SystemUtils.
                    if(bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == 1536)
                    {
                        String name = bluetoothDevice.getName();
                        String address = bluetoothDevice.getAddress();
                        BluetoothConnection.onPrinterFound(SystemUtils.searchId, name, address);
                    }
                } else
                    if("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action))
                    {
                        // When discovery ends, the receiver held in BluetoothConnection.NO_LOCK is
                        // unregistered and the connecting flag is cleared.
                        App.sActivity.unregisterReceiver(BluetoothConnection.NO_LOCK);
                        BluetoothConnection.connecting = false;
                        return;
                    }
                break;
            case 1:
                // Continues only for an SMS_SENT intent with result code -1; the numbers, text and
                // index are read back from the intent and passed to sendSmsParts.
                if(getResultCode() == -1 && "SMS_SENT".equals(intent.getAction()))
                {
                    String numbers[] = intent.getStringArrayExtra("SMS_NUMBERS");
                    String text = intent.getStringExtra("SMS_TEXT");
                    int index = intent.getIntExtra("SMS_INDEX", 0);
                    TelephonyToolsImpl.sendSmsParts(numbers, index, text);
                }
            break;
            default:
                ArrayList arraylist = App.downloadIds;
                // downloadIds is shared, so removing the id, checking for empty and unregistering
                // happen under its lock; the receiver is unregistered once the last tracked id
                // completes. A missing id extra is read as 0.
                synchronized(arraylist)
                {
                    long l = intent.getLongExtra("extra_download_id", 0L);
                    App.downloadIds.remove(Long.valueOf(l));
                    if(App.downloadIds.isEmpty())
                        App.sActivity.unregisterReceiver(App.downloadReceiver);
                    App.onDownloadTaskComplete(l);
                    return;
                }
        }
    }
}
