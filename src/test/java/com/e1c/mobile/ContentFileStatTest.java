/*
 * Checks ContentFileStat over two sources: a media provider registered under the "media"
 * authority, whose rows are walked either as folders or as files, and a single file served by the
 * app's file provider. Each listing is walked with getFirst, then getNext until null, reading the
 * current entry's fields between those calls, and is closed at the end.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's listing of media and content files (ContentFileStat): photos and videos grouped
 * into their folders, and a single file of a content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFileStatTest
{
	/** The device's media: photos in Camera and Screenshots, videos in Camera and Movies (rows sorted by folder). */
	public static final class Media extends ContentProvider
	{
		/**
		 * Answers only the columns asked for, so the cursor's shape follows the projection that
		 * ContentFileStat sends; any column outside the five known ones reads as 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			// The URI alone picks the rows: a path containing /video/ gets the two videos,
			// anything else gets the three photos.
			boolean video = uri.getPath().contains("/video/");
			Object[][] rows = video
				? new Object[][] { { 4, 10, "Camera", "video/mp4" }, { 5, 30, "Movies", "video/mp4" } }
				: new Object[][] { { 1, 10, "Camera", "image/jpeg" }, { 2, 10, "Camera", "image/jpeg" }, { 3, 20, "Screenshots", "image/png" } };
			for (Object[] row : rows)
			{
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					switch (projection[i])
					{
					case "_id": values[i] = row[0]; break;
					case "bucket_id": values[i] = row[1]; break;
					case "bucket_display_name": values[i] = row[2]; break;
					case "mime_type": values[i] = row[3]; break;
					// Name and size derive from the id: id 3 gives file3 and 300 bytes, which the
					// second listing checks.
					case "_display_name": values[i] = "file" + row[0]; break;
					case "_size": values[i] = 100 * (int)row[0]; break;
					default: values[i] = 0;
					}
				cursor.addRow(values);
			}
			return cursor;
		}

		// Nothing but queries is asked of it
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Test
	public void photosAndVideosAreListedByFolderEachFolderOnce()
	{
		AppHarness.launch();
		Robolectric.setupContentProvider(Media.class, "media");
		ContentFileStat stat = ContentFileStat.createContentLibrary(5, "", "", false, null);
		List<String> folders = new ArrayList<>();
		for (String id = stat.getFirst(); id != null; id = stat.getNext())
			folders.add(id + " " + stat.getData());
		// Camera holds two photos and a video yet appears once, and the folders come in bucket
		// order 10, 20, 30 across both queries.
		assertEquals("[10 Camera, 20 Screenshots, 30 Movies]", folders.toString());
		stat.close();

		stat = ContentFileStat.createContentLibrary(5, "", "", true, null);
		List<String> files = new ArrayList<>();
		for (String id = stat.getFirst(); id != null; id = stat.getNext())
			files.add(id + " " + stat.getMime() + " " + stat.getSize());
		// Photos come first, then videos, each with a size of 100 times its id.
		assertEquals("[1 image/jpeg 100, 2 image/jpeg 200, 3 image/png 300, 4 video/mp4 400, 5 video/mp4 500]", files.toString());
		stat.close();
	}

	@Test
	public void fileOfAContentProviderIsOneEntryWithItsNameAndSize() throws Exception
	{
		App app = AppHarness.launch();
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "scan.pdf")))
		{
			out.write(new byte[1234]);
		}
		// The file is written under getFilesDir first, so the file provider URI resolves to real
		// bytes; its 1234-byte length comes back as the size.
		ContentFileStat stat = ContentFileStat.createContentLibrary(6, "", "scan.pdf", false, "content://com.e1c.mobile.fileprovider/files");
		assertEquals("0", stat.getFirst());
		assertEquals("scan.pdf", stat.getData());
		assertEquals(1234, stat.getSize());
		// A provider file is a single entry with id 0, so the next step already returns null.
		assertNull(stat.getNext());
		stat.close();
	}
}
