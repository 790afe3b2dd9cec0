/*
 * Opens the system picker on behalf of native code and routes its completion back through native
 * callbacks. show stores the native context in pendingCallback. For files it starts a GET_CONTENT
 * intent with request code 7000; for types 1 and 2 it starts an OPEN_DOCUMENT_TREE intent with
 * code 8000. An unknown type, or an intent no activity can handle, reports an error at once.
 * finishPicking reports once for each stored context and then clears it, so a repeated call does
 * nothing.
 */
package com.e1c.mobile;

import android.content.Intent;

import androidx.annotation.Keep;

public class FilePicker
{
	private static final int PICKER_FILES = 0;
		
	public static int pickerType = 1;

	private static final int RESULT_ERROR = 1;

	public static long pendingCallback;

	public static native void NativeAddPickedFile(long ctx, String uri);
	public static native void NativeSetPickedDirectory(long ctx, String uri);
	public static native void NativeOnResult(long ctx, int status);

	@Keep
	public static void show(long ctx, String extensions, boolean multiple, int type)
	{
		App app = App.sActivity;

		pendingCallback = ctx;
		pickerType = 1;

		if (type == PICKER_FILES)
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);

			intent.addFlags(
					Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.addCategory(Intent.CATEGORY_OPENABLE);

			if (!extensions.isEmpty())
			{
				String[] mimeTypes = extensions.split(";");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
			}

			if (intent.resolveActivity(app.getPackageManager()) != null)
				app.startActivityForResult(intent, 7000);
			else
				finishPicking(RESULT_ERROR);
		}
		else if (type == 1 || type == 2)
		{
			// Both types let the user pick a directory tree
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

			if (intent.resolveActivity(app.getPackageManager()) != null)
				app.startActivityForResult(intent, 8000);
			else
				finishPicking(RESULT_ERROR);
		}
		else
			finishPicking(RESULT_ERROR);
	}

	public static void finishPicking(int resultCode)
	{
		long ctx = pendingCallback;

		if (ctx != 0) 
		{
			NativeOnResult(ctx, resultCode);
			pendingCallback = 0;
		}
	}
}
