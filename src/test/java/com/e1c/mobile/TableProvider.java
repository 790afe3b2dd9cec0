/*
 * Stands in for a system content provider in tests. register builds it for an authority through
 * Robolectric, which calls onCreate to open a fresh in-memory database, and then runs the given
 * statements. query, update and delete map a URI to a table with table() and narrow the selection
 * to one row with where(). insert returns the URI with the new row id appended, and column reads
 * one column back for assertions.
 */
package com.e1c.mobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test helper: a content provider over an in-memory SQLite database, registered for an authority in
 * place of a system provider (contacts, calendar, SMS, call log). A URI names the table by its last
 * path segment that is no number (by the authority when it has none); a number after it picks the
 * row with that _id.
 */
public class TableProvider extends ContentProvider
{
	/**
	 * Public so tests can insert and inspect rows directly, without going through the provider.
	 */
	public SQLiteDatabase db;

	/** Registers a provider for the authority and runs the statements (the tables) on its database. */
	public static TableProvider register(String authority, String... statements)
	{
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		TableProvider provider = Robolectric.buildContentProvider(TableProvider.class).create(info).get();
		for (String statement : statements)
			provider.db.execSQL(statement);
		return provider;
	}

	/** The values of one column, in row order, of the rows that the selection picks. */
	public String[] column(String table, String column, String selection)
	{
		// Ordered by _id, so values come in insertion order when ids increase with each insert.
		try (Cursor cursor = db.query(table, new String[] {column}, selection, null, null, null, "_id"))
		{
			String[] values = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				values[i] = cursor.getString(0);
			return values;
		}
	}

	@Override
	public boolean onCreate()
	{
		// A null path gives an in-memory database that lives as long as this provider does.
		db = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri)
	{
		List<String> segments = uri.getPathSegments();
		for (int i = segments.size() - 1; i >= 0; i--)
			if (!TextUtils.isDigitsOnly(segments.get(i)))
				return segments.get(i);
		return uri.getAuthority();
	}

	private static String where(Uri uri, String selection)
	{
		String last = uri.getLastPathSegment();
		if (last == null || !TextUtils.isDigitsOnly(last))
			return selection;
		String byId = "_id=" + last;
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// insertOrThrow raises an exception instead of returning -1, so a failed insert fails the
		// test rather than yielding a URI that ends in -1.
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
