/*
 * Walks MediaStore rows, or rows of a content URI passed in for type 6, for native callers.
 * createContentLibrary chooses a collection by type code, runs one query (two for type 5, images
 * plus video), and looks up column indexes once, leaving -1 for columns it skips or cannot find.
 * Callers step through with getFirst and getNext, which return item ids, or bucket/album ids when
 * grouped. The getters read the row at cursors[cursorIndex]. In grouped mode seenIds holds the
 * bucket ids already returned, so a bucket present in both cursors is reported once. close
 * releases the cursors.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class ContentFileStat {
	/**
	 * Columns for images, video and files. AUDIO_PROJECTION puts album columns in place of the
	 * bucket columns.
	 */
	public static final String[] DEFAULT_PROJECTION = {
			"_id",
			"date_added",
			"date_modified",
			"mime_type",
			"bucket_id",
			"bucket_display_name",
			"_display_name",
			"_data",
			"_size",
			"duration"
	};

	public static final String[] AUDIO_PROJECTION = {
			"_id",
			"date_added",
			"date_modified",
			"mime_type",
			"album_id",
			"album",
			"_display_name",
			"_data",
			"_size",
			"duration"
	};

	/**
	 * currentId is the row id used by getThumbnail. currentBucket is the bucket of the last row
	 * read, which grouped iteration compares to find bucket changes.
	 */
	public long currentId;
	public long currentBucket;

	/**
	 * Bucket ids are stored as boxed int (cast from long), so lookups must also pass int values to
	 * match.
	 */
	public ArrayList seenIds;

	/**
	 * Slot 0 holds the main cursor and slot 1 the video cursor, which is null unless type is 5.
	 * cursorIndex picks the slot the getters read.
	 */
	public Cursor[] cursors;
	public int cursorIndex;

	public int mimeColumn;
	public int sizeColumn;
	public int dataColumn;
	public int idColumn;
	public int bucketIdColumn;
	public int bucketNameColumn;
	public int dateAddedColumn;
	public int dateModifiedColumn;
	public int displayNameColumn;
	public int durationColumn;

	public boolean grouped;
	public int type;

	public Uri uri;

	/**
	 * Moves the cursor to its first row and returns that row's id, or its bucket id when grouped,
	 * as a decimal string, updating currentId and currentBucket. Returns null for a null or empty
	 * cursor or when the id column was not found.
	 */
	public final String readId(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			return null;
		}
		if (cursor.moveToFirst() && idColumn != -1) {
			currentId = cursor.getLong(idColumn);
			if (grouped) {
				currentBucket = cursor.getLong(bucketIdColumn);
				return Long.toString(currentBucket);
			}
			return Long.toString(currentId);
		}
		return null;
	}

	@SuppressLint("InlinedApi")
	@Keep
	static public ContentFileStat createContentLibrary(int type, String parent, String child, boolean flat, String clientID) {
		Uri baseUri = null;
		Uri videoUri = null;
		String[] projection = DEFAULT_PROJECTION;
		String bucketIdColumn = "bucket_id";

		switch (type) {
			case 2:
				baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				break;
			case 1:
				baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				projection = AUDIO_PROJECTION;
				bucketIdColumn = "album_id";
				break;
			case 3:
				baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				break;
			case 4:
				baseUri = MediaStore.Files.getContentUri("external");
				break;
			case 5:
				baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				break;
			case 6:
				baseUri = Uri.parse(clientID);
				break;
			default:
				return null;
		}

		try {
			Cursor mediaCursor;
			Cursor videoCursor = null;
			boolean grouped;

			// Type 6 looks up the single item at clientID plus child and reads only its id, name
			// and size.
			if (type == 6) {
				String[] callbackProjection = {"_id", "_display_name", "_size"};

				Uri itemUri = Uri.parse(Uri.withAppendedPath(baseUri, child).toString());

				mediaCursor = App.sActivity.getContentResolver().query(itemUri, callbackProjection, null, null, null);
				grouped = false;
			}
			else if (type == 4 && child.isEmpty()){
				String withoutImagesAndVideos = "mime_type<>''"
						+ " AND NOT mime_type LIKE 'image/%'"
						+ " AND NOT mime_type LIKE 'video/%'";

				mediaCursor = App.sActivity.getContentResolver().query(baseUri, projection, withoutImagesAndVideos, null, "date_added DESC");
				grouped = false;
			}
			else if (parent.isEmpty() && child.isEmpty()) {
				grouped = true;
				if (flat) {
					mediaCursor = App.sActivity.getContentResolver().query(baseUri, projection, null, null, null);
					if (videoUri != null) {
						videoCursor = App.sActivity.getContentResolver().query(videoUri, projection, null, null, null);
					}
					grouped = false;
				} else {
					String sortOrder = bucketIdColumn + " ASC";
					mediaCursor = App.sActivity.getContentResolver().query(baseUri, projection, null, null, sortOrder);
					if (videoUri != null) {
						videoCursor = App.sActivity.getContentResolver().query(videoUri, projection, null, null, sortOrder);
					}
				}
			} else if (child.isEmpty()) {
				grouped = false;
				String where = bucketIdColumn + "=?";
				String[] selectionArgs = new String[]{parent};
				mediaCursor = App.sActivity.getContentResolver().query(baseUri, projection, where, selectionArgs, null);
				if (videoUri != null) {
					videoCursor = App.sActivity.getContentResolver().query(videoUri, projection, where, selectionArgs, null);
				}
			} else {
				grouped = false;
				String[] selectionArgs = new String[]{child};
				mediaCursor = App.sActivity.getContentResolver().query(baseUri, projection, "_id=?", selectionArgs, null);
				if (videoUri != null) {
					videoCursor = App.sActivity.getContentResolver().query(videoUri, projection, "_id=?", selectionArgs, null);
				}
			}

			if (mediaCursor == null && videoCursor == null) {
				return null;
			}

			// If only the video query returned a cursor, it moves to slot 0 so the index lookups
			// below have a cursor.
			if (mediaCursor == null) {
				mediaCursor = videoCursor;
				videoCursor = null;
			}

			ContentFileStat stat = new ContentFileStat();

			// Every index starts at -1, so getters return their defaults for columns that are not
			// looked up.
			stat.idColumn = -1;
			stat.displayNameColumn = -1;
			stat.dataColumn = -1;
			stat.sizeColumn = -1;
			stat.dateAddedColumn = -1;
			stat.dateModifiedColumn = -1;
			stat.mimeColumn = -1;
			stat.bucketIdColumn = -1;
			stat.bucketNameColumn = -1;
			stat.durationColumn = -1;

			stat.grouped = grouped;
			stat.cursors = new Cursor[]{mediaCursor, videoCursor};
			stat.type = type;
			stat.seenIds = new ArrayList();

			if (type != 6) {
				stat.idColumn = mediaCursor.getColumnIndex("_id");

				stat.dateAddedColumn = mediaCursor.getColumnIndex("date_added");
				stat.dateModifiedColumn = mediaCursor.getColumnIndex("date_modified");
				stat.mimeColumn = mediaCursor.getColumnIndex("mime_type");
				stat.sizeColumn = mediaCursor.getColumnIndex("_size");
				
				// The duration index comes from the video cursor when there is one. The other
				// indexes come from the main cursor, yet all are applied to whichever cursor is
				// current.
				Cursor writableCursor = videoCursor != null ? videoCursor : mediaCursor;

				stat.durationColumn = writableCursor.getColumnIndex("duration");

				if (type == 1) {
					stat.bucketIdColumn = mediaCursor.getColumnIndex("album_id");
					stat.bucketNameColumn = mediaCursor.getColumnIndex("album");
				} else {
					stat.bucketIdColumn = mediaCursor.getColumnIndex(bucketIdColumn);
					stat.bucketNameColumn = mediaCursor.getColumnIndex("bucket_display_name");
				}

				// When grouped, the display name is the bucket or album name and no _data index is
				// set, so getData returns that name.
				if (stat.grouped) {
					stat.displayNameColumn = stat.bucketNameColumn;
				} else {
					stat.displayNameColumn = mediaCursor.getColumnIndex("_display_name");
					stat.dataColumn = mediaCursor.getColumnIndex("_data");
				}
			} else {
				stat.idColumn = mediaCursor.getColumnIndex("_id");
				stat.sizeColumn = mediaCursor.getColumnIndex("_size");
				stat.displayNameColumn = mediaCursor.getColumnIndex("_display_name");
			}

			// For example, the images URI plus child "42" gives that image's item URI, which
			// getThumbnail's fallbacks use.
			if (!child.isEmpty()) {
				stat.uri = Uri.withAppendedPath(baseUri, child);
			}

			return stat;
		} catch (Exception e) {
			return null;
		}
	}

	@Keep
	public void close() {
		for (int i = 0; i < cursors.length; i++) {
			if (cursors[i] != null) {
				cursors[i].close();
				cursors[i] = null;
			}
		}
	}

	@Keep
	public long getCreatedDate() {
		if (cursors[cursorIndex] != null && dateAddedColumn != -1) {
			return cursors[cursorIndex].getLong(dateAddedColumn);
		}
		return 0;
	}

	@Keep
	public String getData() {
		if (cursors[cursorIndex] != null) {
			if (dataColumn != -1) {
				return cursors[cursorIndex].getString(dataColumn);
			}
			if (displayNameColumn != -1) {
				return cursors[cursorIndex].getString(displayNameColumn);
			}
		}
		return null;
	}

	@Keep
	public long getDuration() {
		if (cursors[cursorIndex] != null && durationColumn != -1) {
			return cursors[cursorIndex].getLong(durationColumn);
		}
		return 0;
	}

	@Keep
	public String getFirst() {
		seenIds.clear();
		if (type == 6) {
			if (cursors[0].moveToFirst()) {
				return "0";
			}
			return null;
		}
		for (int i = 0; i < cursors.length; i++) {
			String id = readId(cursors[i]);
			if (id != null) {
				if (type == 5) {
					seenIds.add((int) currentBucket);
				}
				cursorIndex = i;
				return id;
			}
		}
		close();
		return null;
	}

	@Keep
	public String getMime() {
		if (cursors[cursorIndex] != null && mimeColumn != -1) {
			return cursors[cursorIndex].getString(mimeColumn);
		}
		return null;
	}

	@Keep
	public long getModifiedDate() {
		if (cursors[cursorIndex] != null && dateModifiedColumn != -1) {
			return cursors[cursorIndex].getLong(dateModifiedColumn);
		}
		return 0;
	}

	@Keep
	public String getNext() {
		if (cursors[cursorIndex] == null || idColumn == -1) {
			return null;
		}
		if (cursors[cursorIndex].getPosition() < 0) {
			return getFirst();
		}
		if (type == 6) {
			return null;
		}
		// Grouped example: image buckets [7,7,9] and video buckets [7,12]. getFirst gives "7" and
		// getNext gives "9". On the switch to video, readId reads 7, which has been seen, so the
		// loop repeats and moveToNext reaches 12, which is returned. The next call returns null.
		do {
			int bucketId;
			String nextId;

			if (grouped) {
				while (cursors[cursorIndex].moveToNext()) {
					bucketId = cursors[cursorIndex].getInt(bucketIdColumn);
					if (currentBucket != bucketId) {
						currentBucket = bucketId;
						if (!seenIds.contains(bucketId)) {
							seenIds.add(bucketId);
							return Long.toString(currentBucket);
						}
					}
				}
			} else {
				if (cursors[cursorIndex].moveToNext()) {
					currentId = cursors[cursorIndex].getLong(idColumn);
					return Long.toString(currentId);
				}
			}

			// The current cursor is used up. The search moves to the next cursor that has rows,
			// and returns null after the last slot.
			cursorIndex++;
			while (true) {
				if (cursorIndex == cursors.length) {
					return null;
				}
				nextId = readId(cursors[cursorIndex]);

				if (nextId != null) {
					break;
				}
				cursorIndex++;
			}
			// In ungrouped mode the next cursor's first row is returned as is. In grouped mode its
			// bucket is returned only if not yet seen.
			if (!grouped) {
				return nextId;
			}
		} while (seenIds.contains((int) currentBucket));
		seenIds.add((int) currentBucket);
		return Long.toString(currentBucket);
	}

	@Keep
	public long getSize() {
		return cursors[cursorIndex] != null ? cursors[cursorIndex].getLong(sizeColumn) : 0;
	}

	@Keep
	public Bitmap getThumbnail() {
		ContentResolver resolver = App.sActivity.getContentResolver();

		String mimeType = getMime();

		boolean video = mimeType != null && mimeType.startsWith("video/");

		Bitmap bitmap = null;

		if (video) {
			try {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, currentId, MediaStore.Video.Thumbnails.MINI_KIND, null);
			} catch (Throwable ex2) {

			}

			if (bitmap == null) {
				try {
					String path = uri.toString();
					bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				} catch (Throwable ex2) {

				}
			}
		} else {
			try {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, currentId, MediaStore.Images.Thumbnails.MINI_KIND, null);
			} catch (Throwable ex2) {

			}

			if (bitmap == null) {
				float scaleFactor = 1.0f;
				InputStream inputStream = null;
				Uri sourceUri = uri;

				try {
					final BitmapFactory.Options options;
					// The first pass reads only the bounds. The stream is opened again because
					// decoding used it up.
					options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					options.inJustDecodeBounds = true;

					inputStream = resolver.openInputStream(sourceUri);
					BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();

					inputStream = resolver.openInputStream(sourceUri);

					final int scale;
					if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
						bitmap = BitmapFactory.decodeStream(inputStream);
					} else {
						// Uses an even sample size to shrink large images while decoding. For
						// 4000x3000, min(12,9)=9 gives inSampleSize 8, about 500x375. The fit
						// below then uses min(0.64, 0.853)=0.64, giving 320x240.
						scale = Math.min(options.outWidth / 320, options.outHeight / 320);
						if (scale >= 2) {
							options.inSampleSize = 2 * (scale / 2);
							options.inJustDecodeBounds = false;
							options.inDither = false;
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							bitmap = BitmapFactory.decodeStream(inputStream, null, options);
						} else {
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
					}

					inputStream.close();

					// Fit the decoded image into a 320x320 box
					if (bitmap != null) {
						// Smaller images are scaled up too. For example, 160x100 gets factor
						// min(2, 3.2)=2 and becomes 320x200.
						scaleFactor = Math.min(320 / (float) bitmap.getWidth(), 320 / (float) bitmap.getHeight());

						final int width = Math.round(scaleFactor * bitmap.getWidth());
						final int height = Math.round(scaleFactor * bitmap.getHeight());
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}

				} catch (Throwable ex2) {
					bitmap = null;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}

		return bitmap;
	}

	public ContentFileStat() {}
}
