package com.e1c.mobile.nfc.ndef.records;

/**
 * Stand-in for the NDEF record class of the NFC module, which is not part of this repository
 * (nor is its NfcNdefTagManager). App.getElementTypeCode only tells arrays of it apart (type code
 * 34); no record is ever made here.
 */
public final class InternalRecordNdef {
}
