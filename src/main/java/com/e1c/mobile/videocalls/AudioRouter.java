/*
 * Chooses where call audio goes among speaker, earpiece, wired headset and Bluetooth SCO, and
 * keeps that choice current. When VoIPService.CONNECTION_SERVICE_AVAILABLE is false or there is no
 * VoIPConnection, start saves the AudioManager mode, speaker and microphone state and takes audio
 * focus, and stop puts them back; otherwise each choice is handed to CallNotificationHelper with
 * the connection. start also starts the BluetoothScoManager and a headset-plug receiver, then
 * calls updateAudioDevice. That method reads and writes the manager's state, may begin SCO, and
 * passes the chosen device to setAudioDevice.
 */
package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.e1c.mobile.AudioDeviceUtils;
import com.e1c.mobile.CallNotificationHelper;

public final class AudioRouter implements AudioRouteListener {
    private static final String TAG = "RTCAudioManager";
    /**
     * True between a completed start and the next stop; start and stop return at once when the
     * flag already has the value they would set, so repeated calls do nothing.
     */
    public boolean started = false;
    /**
     * Last value passed to setAudioDevice; updateAudioDevice itself only passes 1 to 4.
     */
    public int selectedDevice = 0;
    /**
     * Set once in start from the device check; updateAudioDevice prefers it over the earpiece and
     * speaker but not over connected SCO.
     */
    public boolean wiredHeadset;
    /**
     * Written only by setAudioState; when true and neither SCO nor a wired headset is present,
     * updateAudioDevice picks device 3 instead of 1.
     */
    public boolean bluetoothAvailable = false;
    /**
     * These saved values are read by start before it changes anything and written back by stop,
     * both only on the manual path with no usable connection.
     */
    public int savedMode;
    public boolean savedSpeakerphone;
    public boolean savedMicMute;
    public final VoIPService service;
    public final VoIPConnection connection;
    public final AudioManager audioManager;
    public receivers.AudioEventReceiver wiredReceiver;
    /**
     * Non-null only between a manual-path start and stop; stop abandons focus with this same
     * object, which identifies the focus request to AudioManager.
     */
    private AudioFocusListener focusListener;
    public final BluetoothScoManager bluetoothManager;

    /**
     * Only builds collaborators; the BluetoothScoManager starts in state 6, and nothing is
     * registered or changed on the device until start.
     */
    public AudioRouter(VoIPService service, VoIPConnection connection) {
        this.service = service;
        this.connection = connection;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.bluetoothManager = new BluetoothScoManager(service, this);
    }

    public final void start() {
        if (this.started)
            return;

        // Manual path: only without a usable telecom connection does this class set the mode,
        // focus and microphone itself; with one, setAudioDevice routes through
        // CallNotificationHelper.
        if (!VoIPService.CONNECTION_SERVICE_AVAILABLE || this.connection == null) {
            AudioManager manager = this.audioManager;

            // Saved before any change so stop can restore exactly what was there.
            this.savedMode = manager.getMode();
            this.savedMicMute = manager.isMicrophoneMute();
            this.savedSpeakerphone = manager.isSpeakerphoneOn();

            // From API 23 the device list is scanned, and a USB device counts as wired just like a
            // wired headset or headphones; the first match ends the scan. Older versions ask
            // isWiredHeadsetOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean found = false;
                for (AudioDeviceInfo info : AudioDeviceUtils.getDevices(manager)) {
                    int type = info.getType();
                    if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                        found = true;
                        break;
                    }
                }
                this.wiredHeadset = found;
            } else {
                this.wiredHeadset = manager.isWiredHeadsetOn();
            }

            // Request focus
            this.focusListener = new AudioFocusListener();
            // Focus is requested for the voice-call stream before the mode switches to
            // MODE_IN_COMMUNICATION; the result of the request is not checked.
            manager.requestAudioFocus(this.focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            // Unmute the microphone
            if (manager.isMicrophoneMute())
                manager.setMicrophoneMute(false);
        }

        // updateAudioDevice never passes 5, so setAudioDevice's unchanged-device check cannot skip
        // the routing call at the end of start, even when the device matches the one chosen before
        // the last stop.
        this.selectedDevice = 5;

        int sdk = Build.VERSION.SDK_INT;
        Context context = this.service;
        if (sdk >= Build.VERSION_CODES.S) {
            // From API 31, Bluetooth starts only when the permission check returns 0; otherwise
            // the manager stays in state 6 and activateAudio can start it later.
            if (AudioDeviceUtils.checkBluetoothPermission(context) == 0) {
                this.bluetoothManager.startBluetooth();
            }
        } else {
            this.bluetoothManager.startBluetooth();
        }

        // Routes once now, using the wired state found above and whatever Bluetooth state
        // startBluetooth left.
        this.updateAudioDevice();

        // Register receiver for wired headset state changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.wiredReceiver = new receivers.AudioEventReceiver(5, this);
        context.registerReceiver(this.wiredReceiver, filter);

        this.started = true;
    }

    public final boolean isStarted() {
        return this.started;
    }

    /**
     * Undoes start: the headset receiver and Bluetooth are released and, for manual routing, the
     * saved mode, speaker and microphone state come back.
     */
    public final void stop() {
        if (!this.started)
            return;

        // Cleared first, so a second stop returns at once.
        this.started = false;
        Context context = this.service;
        if (this.wiredReceiver != null) {
            context.unregisterReceiver(this.wiredReceiver);
            this.wiredReceiver = null;
        }

        // Does nothing if Bluetooth never started (state 6).
        this.bluetoothManager.stopBluetooth();

        // Same test as in start, so only what start saved is restored; the mode is restored after
        // the speaker and microphone.
        if (!VoIPService.CONNECTION_SERVICE_AVAILABLE || this.connection == null) {
            AudioManager manager = this.audioManager;
            manager.setSpeakerphoneOn(this.savedSpeakerphone);
            manager.setMicrophoneMute(this.savedMicMute);
            manager.setMode(this.savedMode);
            if (this.focusListener != null) {
                manager.abandonAudioFocus(this.focusListener);
                this.focusListener = null;
            }
        }

        this.selectedDevice = 5;
    }

    /**
     * Called once the call's media exist and Bluetooth may be used: starts Bluetooth if start
     * could not (permission not yet granted) and routes again.
     */
    public final void activateAudio() {
        // State 6 means Bluetooth is not running, for example when start skipped it for lack of
        // permission or when startBluetooth returned early.
        if (this.bluetoothManager.state == 6) {
            this.bluetoothManager.startBluetooth();
        }

        this.updateAudioDevice();
    }

    /**
     * Chooses the device used when neither Bluetooth SCO nor a wired headset is connected: true for
     * the earpiece (device 3), false for the speaker (device 1).
     */
    public final void setAudioState(boolean earpiece) {
        this.bluetoothAvailable = earpiece;
        // While stopped, the value is only stored and takes effect at the next updateAudioDevice.
        if (this.started) {
            this.updateAudioDevice();
        }
    }

    /**
     * With a usable connection every call is forwarded, even for the same device. On the manual
     * path an unchanged device is skipped, and only the speakerphone flag is set: on for one case
     * and off for three. selectedDevice is updated either way.
     */
    public final void setAudioDevice(int device) {
        Log.d(TAG, "setAudioDevice device:" + audio.AudioStateNames.audioDeviceName(device));

        if (VoIPService.CONNECTION_SERVICE_AVAILABLE && this.connection != null) {
            VoIPConnection conn = this.connection;

            // The switch uses ArrayUtils.ordinal of the device number, not the number itself; a
            // value with no case is only recorded.
            switch(util.ArrayUtils.ordinal(device)) {
                case 3:
                    CallNotificationHelper.routeAudioToBluetooth(conn);
                    break;

                case 0:
                    CallNotificationHelper.routeAudioToSpeaker(conn);
                    break;

                case 2:
                    CallNotificationHelper.routeAudioToEarpiece(conn);
                    break;

                case 1:
                    CallNotificationHelper.routeAudioToWiredHeadset(conn);
                    break;
            }
        } else {
            if (this.selectedDevice == device)
                return;

            AudioManager manager = this.audioManager;
            switch (util.ArrayUtils.ordinal(device)) {
                case 0:
                    if (!manager.isSpeakerphoneOn()) {
                        manager.setSpeakerphoneOn(true);
                    }

                    break;

                case 1:
                // These three cases only turn the speaker off; no other AudioManager call is made
                // for them here, and SCO itself is started in updateAudioDevice.
                case 2:
                case 3:
                    if (manager.isSpeakerphoneOn()) {
                        manager.setSpeakerphoneOn(false);
                    }

                    break;

                case 4:
                    Log.d(TAG, "setAudioDevice INVALID DEVICE");
                    break;
            }
        }

        // Recorded on both paths, including the invalid case, so the next manual-path call with
        // the same value returns early.
        this.selectedDevice = device;
    }

    /**
     * Runs in three steps: refresh the Bluetooth state from the headset proxy, start SCO if a
     * headset is connected, then pick a device by priority and pass it to setAudioDevice. Callers
     * here are start, activateAudio, setAudioState and BluetoothProfileListener.
     */
    public final void updateAudioDevice() {
        BluetoothScoManager bluetooth = this.bluetoothManager;
        int state = bluetooth.state;

        Log.d(TAG, "updateAudioDevice wired: " + this.wiredHeadset + ", state:" + audio.AudioStateNames.bluetoothStateName(state));

        // States 4, 2 and 1 are refreshed from the proxy's connected devices: none gives 1, any
        // gives 2. For example, state 4 left by stopSco while a headset stays connected becomes 2,
        // so SCO is started again below.
        if (state == 4 || state == 2 || state == 1) {
            // The proxy is null until BluetoothProfileListener.onServiceConnected stores it, so
            // until then the state is kept as it is.
            if (bluetooth.state != 6 && bluetooth.headset != null) {
                Log.d(BluetoothScoManager.TAG, "bluetoothDeviceState UPDATING");

                if (((BluetoothHeadset) bluetooth.headset).getConnectedDevices().isEmpty()) {
                    bluetooth.state = 1;
                } else {
                    bluetooth.state = 2;
                }

                Log.d(BluetoothScoManager.TAG, "bluetoothDeviceState UPDATED state: " + audio.AudioStateNames.bluetoothStateName(bluetooth.state));
            }
        }

        state = bluetooth.state;
        if (state == 2) {
            AudioManager scoManager = (AudioManager) bluetooth.audioManager;
            Log.d(BluetoothScoManager.TAG, "startScoAudio state: " + audio.AudioStateNames.bluetoothStateName(state) + ", scoIsOn:" + scoManager.isBluetoothScoOn());

            // startBluetooth resets scoAttempts to 0, so SCO is started at most MAX_ATTEMPS (2)
            // times per Bluetooth start; after that, a connected headset only produces a log line.
            if (bluetooth.scoAttempts >= BluetoothScoManager.MAX_ATTEMPS) {
                Log.d(BluetoothScoManager.TAG, "TOO MANY ATTEMPS");
            } else {
                state = bluetooth.state;

                if (state != 2) {
                    Log.d(BluetoothScoManager.TAG, "startSco failed: Headset is unavailable");
                } else {
                    // State 3 is set before SCO starts, and the counter goes up. timeoutTask is
                    // posted on the main-thread handler for START_AUDIO_DELAY (4000 ms), and
                    // stopSco removes it.
                    bluetooth.state = 3;
                    scoManager.startBluetoothSco();
                    scoManager.setBluetoothScoOn(true);
                    ++bluetooth.scoAttempts;
                    Log.d(BluetoothScoManager.TAG, "startTimer");
                    ((Handler) bluetooth.handler).postDelayed((common.IndexedRunnable) bluetooth.timeoutTask, BluetoothScoManager.START_AUDIO_DELAY);
                    Log.d(BluetoothScoManager.TAG, "startScoAudio is DONE, state: " + audio.AudioStateNames.bluetoothStateName(bluetooth.state) + ", scoIsOn:" + scoManager.isBluetoothScoOn());
                }
            }
        }

        // Priority order is SCO connected (state 5), then wired headset, then the earpiece when
        // setAudioState chose it, then the default device 1 (speaker).
        if (bluetooth.state == 5) {
            this.setAudioDevice(4);
        } else if (this.wiredHeadset) {
            this.setAudioDevice(2);
        } else if (this.bluetoothAvailable) {
            this.setAudioDevice(3);
        } else {
            this.setAudioDevice(1);
        }

        Log.d(TAG, "new selected device: " + audio.AudioStateNames.audioDeviceName(this.selectedDevice));
    }
}
