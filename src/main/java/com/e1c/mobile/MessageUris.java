/*
 * Holds the content provider addresses for SMS and MMS, parsed once when the class loads.
 */
package com.e1c.mobile;

import android.net.Uri;

/**
 * The message providers that SMSLogImpl reads: all SMS, and all MMS.
 */
public abstract class MessageUris
{
	public static final Uri sms = Uri.parse("content://sms");
	public static final Uri mms = Uri.parse("content://mms");
}
