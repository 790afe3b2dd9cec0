/*
 * Checks ExFileProvider from both ends: toContentUri and the wrap helpers build URIs, and the
 * app's content resolver then gets types, names, sizes and bytes, and deletes, through them. Files
 * under getFilesDir map to the provider's files path. A URI of another provider is wrapped under
 * the external path, with the original carried in the o query parameter.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's files served to other apps through ExFileProvider (declared in the manifest with its
 * paths resource): the content URIs that toContentUri makes, and foreign URIs wrapped under its
 * authority.
 */
@RunWith(RobolectricTestRunner.class)
public class ExFileProviderTest
{
	@Test
	public void fileOfTheAppIsServedByItsContentUriThenDeleted() throws Exception
	{
		App app = AppHarness.launch();
		File file = new File(app.getFilesDir(), "notes/a.txt");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write("seven b".getBytes(StandardCharsets.UTF_8));
		}
		Uri uri = ExFileProvider.toContentUri(app, "file://" + file.getAbsolutePath());
		// The URI follows the path under getFilesDir, so notes/a.txt keeps its subfolder.
		assertEquals("content://com.e1c.mobile.fileprovider/files/notes/a.txt", uri.toString());
		assertEquals(uri, ExFileProvider.toContentUri(app, file.getAbsolutePath()));
		// A web URI is not a file and comes back as itself, with its scheme in lower case.
		assertEquals(Uri.parse("https://example.com/x"), ExFileProvider.toContentUri(app, "HTTPS://example.com/x"));

		ContentResolver resolver = app.getContentResolver();
		assertEquals("text/plain", resolver.getType(uri));
		try (Cursor cursor = resolver.query(uri, null, null, null, null))
		{
			assertTrue(cursor.moveToFirst());
			assertEquals("a.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// The size is the file's length: "seven b" is 7 bytes in UTF-8.
			assertEquals(7, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		}
		// Left open: closing a ParcelFileDescriptor's stream needs java.io opened to Robolectric (--add-opens), which the build doesn't pass
		assertEquals("seven b", new String(resolver.openInputStream(uri).readAllBytes(), StandardCharsets.UTF_8));
		// Deleting a served file removes it from disk and counts one row.
		assertEquals(1, resolver.delete(uri, null, null));
		assertFalse(file.exists());
	}

	@Test
	public void wrappedUriIsServedByTheProviderThatOwnsIt() throws Exception
	{
		App app = AppHarness.launch();
		File file = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[] { 1, 2, 3 });
		}
		Uri original = ExFileProvider.toContentUri(app, file.getAbsolutePath());
		Uri wrapped = ExFileProvider.wrapExternalUri(original);
		// The original URI is percent-encoded into o, and the file name stays as the last path
		// segment.
		assertEquals("content://com.e1c.mobile.fileprovider/external/photo.png?o=" + Uri.encode(original.toString()), wrapped.toString());
		assertEquals(original, ExFileProvider.unwrapExternalUri(wrapped));
		// A URI that was never wrapped unwraps to null.
		assertNull(ExFileProvider.unwrapExternalUri(original));

		ContentResolver resolver = app.getContentResolver();
		assertEquals("image/png", resolver.getType(wrapped));
		// Type and bytes come from the original file, which is three bytes here.
		assertEquals(3, resolver.openInputStream(wrapped).readAllBytes().length);
		// a wrapped URI is never deleted through this provider
		assertEquals(0, resolver.delete(wrapped, null, null));
		assertTrue(file.exists());
	}
}
