/*
 * Content provider, built on the support-library FileProvider, that turns app file paths into
 * content URIs and serves them. toContentUri maps paths under the files, cache or exchange
 * directory to content URIs and records each one in a static URI-to-File map. delete, getType,
 * openFile and query first check for a wrapped external URI, which they forward to the content
 * resolver, then consult the map, and otherwise fall back to FileProvider. wrapExternalUri and
 * unwrapExternalUri carry another URI in the query parameter o under an "external" path of this
 * authority.
 */
package com.e1c.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class ExFileProvider
	extends FileProvider
{
	/**
	 * Shared by toContentUri and every provider call; this class only adds entries, so each
	 * distinct converted path stays registered.
	 */
	public static final HashMap uriFileMap = new HashMap();

	/**
	 * Columns that query reports when the caller passes a null projection.
	 */
	public static final String[] defaultProjection = new String[] {
		OpenableColumns.DISPLAY_NAME,
		OpenableColumns.SIZE
	};

	/**
	 * Filled lazily by getAuthority, whose first call needs App.sActivity to be set.
	 */
	public static String authority;

	public static String getAuthority()
	{
		if (authority == null)
			authority = App.sActivity.getApplicationContext().getPackageName() + ".fileprovider";

		return authority;
	}

	/**
	 * Returns null unless the URI has this authority and its first path segment is "external"; the
	 * result is parsed from the o parameter, so a URI built by wrapExternalUri round-trips to its
	 * original.
	 */
	public static Uri unwrapExternalUri(Uri uri)
	{
		if (!uri.getAuthority().equals(getAuthority()))
			return null;

		if (!uri.getPathSegments().get(0).equals("external"))
			return null;

		return Uri.parse(uri.getQueryParameter("o"));
	}

	public static Uri wrapExternalUri(Uri uri)
	{
		String authorityName = getAuthority();
		// Only the last path segment becomes the visible name, e.g. a path /a/b/report.pdf yields
		// a content URI with path external/report.pdf and the full original URI in o.
		String[] pathSegments = uri.getPath().split("/");

		String fileName = pathSegments[pathSegments.length - 1];

		uri = new Uri.Builder()
			.scheme("content")
			.authority(authorityName)
			.appendPath("external")
			.appendPath(fileName)
			.appendQueryParameter("o", uri.toString())
			.build();

		return uri;
	}

	public static Uri toContentUri(App app, String url)
	{
		Uri uri = Uri.parse(url);

		String scheme = "";
		if (uri.isAbsolute())
		{
			scheme = uri.getScheme();

			String lowerScheme = scheme.toLowerCase(Locale.ROOT);
			if (!scheme.equals(lowerScheme))
			{
				uri = uri.buildUpon()
					.scheme(lowerScheme).build();

				scheme = lowerScheme;
			}
		}

		// A bare path such as /data/x has no scheme, so the leading slash alone selects file
		// handling.
		if ("file".compareToIgnoreCase(scheme) == 0 || url.startsWith("/"))
		{
			String path = uri.getPath();

			String authorityName = getAuthority();
					
			try
			{
				String appDataDir = app.getFilesDir().getCanonicalPath();
				String cacheDir = app.getCacheDir().getCanonicalPath();
				String exchangeDir = Utils.getExchangeDirectory();
			
				File file = new File(path);
				// Canonical paths resolve symlinks and ".." segments, so the prefix checks below
				// compare real locations.
				String canonicalPath = file.getCanonicalPath();

				String relativePath = null;

				// The first match wins, e.g. a canonical path equal to the files directory plus
				// /docs/a.txt becomes files/docs/a.txt; the exchange directory is considered only
				// on API 24 and up.
				if (canonicalPath.startsWith(appDataDir))
					relativePath = "files" + canonicalPath.substring(appDataDir.length());
				else if (canonicalPath.startsWith(cacheDir))
					relativePath = "cache" + canonicalPath.substring(cacheDir.length());
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && exchangeDir != null && canonicalPath.startsWith(exchangeDir))
					relativePath = "docs" + canonicalPath.substring(exchangeDir.length());

				if (relativePath != null)
				{
					uri = new Uri.Builder()
						.scheme("content")
						.authority(authorityName)
						.path(relativePath)
						.build();
						
					// Registers the URI so that the provider overrides below serve exactly this
					// File.
					uriFileMap.put(uri, file);
				}
				else
				{
					// Outside the three directories, only an existing file or directory is
					// converted, through FileProvider's configured roots, which throw
					// IllegalArgumentException when no root covers it; otherwise the parsed URI is
					// returned.
					boolean isFileOrDir = file.isFile() || file.isDirectory();
					if (isFileOrDir)
						uri = FileProvider.getUriForFile(app, authorityName, file);
				}
			}
			catch (IOException e)
			{
				// A canonicalisation failure surfaces as IllegalArgumentException rather than
				// IOException.
				throw new IllegalArgumentException("Failed to resolve canonical path for " + path);
			}
		}

		return uri;
	}

	@Override
	public final void attachInfo(Context context, ProviderInfo info)
	{
		super.attachInfo(context, info);
		
		// Startup fails unless the manifest declares the provider non-exported and granting URI
		// permissions.
		if (info.exported)
			throw new SecurityException("Provider must not be exported");
		if (!info.grantUriPermissions)
			throw new SecurityException("Provider must grant uri permissions");
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		Uri extUri = unwrapExternalUri(uri);
		if (extUri != null)
		{
			// Wrapped external URIs are never deleted here; zero rows are reported.
			return 0;
		}

		File file = (File)uriFileMap.get(uri);
		if (file == null)
			return super.delete(uri, selection, selectionArgs);

		// Deletes the mapped file directly and reports one row on success; the map entry is kept.
		return file.delete() ? 1 : 0;
	}

	@Override
	public final String getType(Uri uri)
	{
		Uri extUri = unwrapExternalUri(uri);
		if (extUri != null)
			return getContext().getContentResolver().getType(extUri);

		String extension = null;

		File file = (File)uriFileMap.get(uri);
		if (file != null)
		{
			// The extension is the text after the last dot, e.g. report.tar.gz gives gz; a name
			// without a dot has no extension.
			int dot = file.getName().lastIndexOf('.');
			if (dot >= 0)
				extension = file.getName().substring(dot + 1);
		}
		else
		{
			String fileName = uri.getPath();
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0)
				extension = fileName.substring(dot + 1);
		}

		// Return file mime type based on extension

		if (extension != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime.getMimeTypeFromExtension(extension);
			if (type != null)
				return type;
		}

		// Fallback when there is no extension or MimeTypeMap does not know it.
		return "application/octet-stream";
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		return super.insert(uri, values);
	}

	@Override
	public final boolean onCreate()
	{
		return true;
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		 Uri extUri = unwrapExternalUri(uri);
		 if (extUri != null)
			 return getContext().getContentResolver().openFileDescriptor(extUri, mode);

		File file = (File)uriFileMap.get(uri);
		if (file == null)
			return super.openFile(uri, mode);

		int modeBits;
		// Maps ContentResolver mode strings to ParcelFileDescriptor flags; every writing mode
		// creates a missing file, w and wt both truncate, and any other string is rejected.
		if ("r".equals(mode))
			modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
		else if ("w".equals(mode) || "wt".equals(mode))
			modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY
				| ParcelFileDescriptor.MODE_CREATE
				| ParcelFileDescriptor.MODE_TRUNCATE;
		else if ("wa".equals(mode))
			modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY
				| ParcelFileDescriptor.MODE_CREATE
				| ParcelFileDescriptor.MODE_APPEND;
		else if ("rw".equals(mode))
			modeBits = ParcelFileDescriptor.MODE_READ_WRITE
				| ParcelFileDescriptor.MODE_CREATE;
		else if ("rwt".equals(mode))
			modeBits = ParcelFileDescriptor.MODE_READ_WRITE
				| ParcelFileDescriptor.MODE_CREATE
				| ParcelFileDescriptor.MODE_TRUNCATE;
		else
			throw new IllegalArgumentException("Invalid mode: " + mode);

		return ParcelFileDescriptor.open(file, modeBits);
	}

	@Override
	public final Cursor query(
		Uri uri,
		String[] projection,
		String selection,
		String[] selectionArgs,
		String sortOrder)
	{
		 Uri extUri = unwrapExternalUri(uri);
		 if (extUri != null)
			return getContext().getContentResolver().query(extUri, projection, selection, selectionArgs, sortOrder);

		File file = (File)uriFileMap.get(uri);
		if (file == null)
			return super.query(uri, projection, selection, selectionArgs, sortOrder);

		// Only DISPLAY_NAME and SIZE are supported; other columns are skipped and i counts the
		// kept ones, e.g. a projection of size and _id yields the single column size.
		if (projection == null)
			projection = defaultProjection;

		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int i = 0;

		for (String col : projection)
		{
			if (OpenableColumns.DISPLAY_NAME.equals(col))
			{
				cols[i] = OpenableColumns.DISPLAY_NAME;
				values[i++] = file.getName();
			}
			else if (OpenableColumns.SIZE.equals(col))
			{
				cols[i] = OpenableColumns.SIZE;
				values[i++] = file.length();
			}
		}

		String[] trimmedCols = new String[i];
		System.arraycopy(cols, 0, trimmedCols, 0, i);

		Object[] trimmedValues = new Object[i];
		System.arraycopy(values, 0, trimmedValues, 0, i);

		// The cursor always holds one row describing the mapped file.
		MatrixCursor cursor = new MatrixCursor(trimmedCols, 1);
		cursor.addRow(trimmedValues);

		return cursor;
	}

	@Override
	public final int update(
		Uri uri,
		ContentValues values,
		String selection,
		String[] selectionArgs)
	{
		return super.update(uri, values, selection, selectionArgs);
	}
}
