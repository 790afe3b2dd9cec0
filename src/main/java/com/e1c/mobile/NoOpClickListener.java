/*
 * Dialog click listener whose click handler has an empty body.
 */
package com.e1c.mobile;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
