/*
 * Runs one of two deferred jobs chosen by kind, casting target to the type that job needs: a
 * renderer layout pass, or the check that ends a Bluetooth SCO start that took too long.
 */
package common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.util.Log;

import com.e1c.mobile.UIRTCVideoRendererView;
import com.e1c.mobile.videocalls.AudioRouter;
import com.e1c.mobile.videocalls.BluetoothScoManager;

import java.util.List;

/**
 * Work posted to a handler or the UI thread, chosen by kind: 7 lays out the renderer of a
 * UIRTCVideoRendererView again after its video size changed, 8 is the SCO start timeout of a
 * BluetoothScoManager.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    /**
     * Must be a UIRTCVideoRendererView for kind 7 and a BluetoothScoManager for kind 8, or the
     * cast in run fails.
     */
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any other kind does nothing.
        switch (kind) {
            case 7:
                ((UIRTCVideoRendererView) target).layoutRenderer();
                break;
            case 8:
                scoTimeout();
                break;
        }
    }

    /**
     * SCO has not reported itself connected within the start delay. If the first connected
     * headset carries audio after all, the state becomes 5 (connected); otherwise SCO is stopped.
     * Either way the router picks its device again.
     */
    private void scoTimeout() {
        BluetoothScoManager manager = (BluetoothScoManager) target;
        // Acts only in state 3 with a headset proxy; otherwise it returns and leaves both the
        // state and the router as they are.
        if (manager.state == 6 || manager.headset == null || manager.state != 3) {
            return;
        }

        BluetoothHeadset headset = (BluetoothHeadset) manager.headset;
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        // Only the first connected device is asked; an empty list counts as not connected.
        boolean connected = !devices.isEmpty() && headset.isAudioConnected(devices.get(0));
        Log.d("RTCBluetoothManager", "bluetoothTimeout: SCO connected: " + connected);
        if (connected) {
            manager.state = 5;
            manager.scoAttempts = 0;
        } else {
            manager.stopSco();
        }
        ((AudioRouter) manager.client).updateAudioDevice();
    }
}
