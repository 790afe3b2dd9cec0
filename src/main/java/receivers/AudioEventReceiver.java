/*
 * Reacts to call audio broadcasts by first updating the state they carry and then asking the
 * AudioRouter to choose its output device again. One class serves two registrations picked by
 * kind: kind 5 writes the wired headset flag straight onto the router, while kind 6 reads and
 * changes a BluetoothScoManager's state, scoAttempts, handler and timeoutTask and reaches the
 * router through its client. The target's type must match its kind, since it is cast on every
 * broadcast.
 */
package receivers;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.e1c.mobile.videocalls.AudioRouter;
import com.e1c.mobile.videocalls.BluetoothScoManager;

/**
 * Audio route broadcasts of a call, chosen by kind: 5 is the wired headset plug for an AudioRouter,
 * 6 the Bluetooth headset connection and audio state for a BluetoothScoManager. Each change makes
 * the router pick its device again.
 */
public final class AudioEventReceiver extends BroadcastReceiver {
    /**
     * Any value other than 5 or 6 makes every broadcast a no-op.
     */
    public final int kind;
    public final Object target;

    public AudioEventReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 5: {
                AudioRouter router = (AudioRouter) target;
                // The sticky broadcast arrives at registration too, with the current state.
                router.wiredHeadset = intent.getIntExtra("state", 0) == 1;
                router.updateAudioDevice();
                break;
            }
            case 6:
                onBluetoothEvent(intent);
                break;
        }
    }

    /**
     * Ignored in state 6 (Bluetooth not started). A connected headset resets the SCO attempts, a
     * disconnected one stops SCO. SCO audio that connects while in state 3 (connecting) cancels the
     * start timeout and gives state 5 (connected).
     */
    private void onBluetoothEvent(Intent intent) {
        BluetoothScoManager manager = (BluetoothScoManager) target;
        if (manager.state == 6) {
            return;
        }

        AudioRouter router = (AudioRouter) manager.client;
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // States in between, such as connecting, change nothing here; a missing extra defaults
            // to disconnected and so stops SCO.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            Log.d("RTCBluetoothManager", "headset connection state: " + state);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                manager.scoAttempts = 0;
                router.updateAudioDevice();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                manager.stopSco();
                router.updateAudioDevice();
            }
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            Log.d("RTCBluetoothManager", "headset audio state: " + state);
            // The timeout task is removed before the state check, so connected SCO audio cancels
            // it in every state except 6, not only while connecting.
            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                ((Handler) manager.handler).removeCallbacks((Runnable) manager.timeoutTask);
                if (manager.state == 3) {
                    manager.state = 5;
                    manager.scoAttempts = 0;
                    router.updateAudioDevice();
                }
            } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && !isInitialStickyBroadcast()) {
                // Reached only for a disconnect that is not the initial sticky broadcast, so
                // registering the receiver does not by itself make the router choose again.
                router.updateAudioDevice();
            }
        }
    }
}
