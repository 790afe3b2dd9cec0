package com.e1c.mobile;

/**
 * Stand-in for the tag manager of the NFC module (loaded as the optional "nfc" library with its own
 * Java classes), which is not part of this repository. Ending the active scan stops tags from
 * reaching the module: App's tag handler is removed, as the engine's removeNfcTagHandler does.
 */
public final class NfcNdefTagManager
{
	public static void shutDownActiveScanning()
	{
		App app = App.sActivity;
		if (app != null)
			app.removeNfcTagHandler();
	}
}
