package com.e1c.mobile;

import android.nfc.Tag;
import android.os.Parcelable;

/**
 * Interface for callbacks invoked in response to NFC events.
 */
public interface NfcTagListener {
    /**
     * ndefMessage holds the NDEF messages that came with the tag, as Parcelables.
     */
    void handleTag(Tag tag, Parcelable[] ndefMessage);
}
