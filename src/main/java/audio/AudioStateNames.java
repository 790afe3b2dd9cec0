/*
 * Two switch lookups turn a state or device number into a fixed upper-case name. No state is kept,
 * and the two tables are independent, so 1 means different things in each.
 */
package audio;

/**
 * Names of the call audio states for the log. Bluetooth states: 1 headset unavailable, 2 headset
 * available, 3 SCO connecting, 4 SCO disconnecting, 5 SCO connected, 6 uninitialized. Audio
 * devices: 1 speaker phone, 2 wired headset, 3 earpiece, 4 Bluetooth, 5 none.
 */
public final class AudioStateNames {

    public static String bluetoothStateName(int state) {
        switch (state) {
            case 1:
                return "HEADSET_UNAVAILABLE";
            case 2:
                return "HEADSET_AVAILABLE";
            case 3:
                return "SCO_CONNECTING";
            case 4:
                return "SCO_DISCONNECTING";
            case 5:
                return "SCO_CONNECTED";
            case 6:
                return "UNINITIALIZED";
            // An unknown number yields the text null, not a null reference, so log lines still
            // concatenate.
            default:
                return "null";
        }
    }

    public static String audioDeviceName(int device) {
        switch (device) {
            case 1:
                return "SPEAKER_PHONE";
            case 2:
                return "WIRED_HEADSET";
            case 3:
                return "EARPIECE";
            case 4:
                return "BLUETOOTH";
            case 5:
                return "NONE";
            // Same fallback here: 0 or 6 gives the text null.
            default:
                return "null";
        }
    }
}
