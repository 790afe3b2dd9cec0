/*
 * Stops active NFC tag scanning when the popup window this listener is attached to is dismissed.
 */
package com.e1c.mobile;

import android.widget.PopupWindow;

public final class NfcDismissListener
	implements PopupWindow.OnDismissListener
{
    @Override
    public void onDismiss()
    {
        NfcNdefTagManager.shutDownActiveScanning();
    }
}
