/*
 * Serves the app's sound assets as files to ContentResolver callers, read-only. Every other
 * provider operation is a stub that changes nothing and returns 0, null or false.
 */
package com.e1c.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Обеспечивает предоставление доступа к ресурсам приложения как к файлам через ContentProvider.
 */
public class SoundAssetProvider extends ContentProvider
{
	public SoundAssetProvider()
	{
		
	}
	
	// Вызывается только при открытии файла средствами ContentResolver
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
	{
		// Only mode "r", in any letter case, is accepted. "rw" or null fails.
		if (mode == null || mode.compareToIgnoreCase("r") != 0)
			throw new FileNotFoundException("Invalid mode: " + mode);
		
		List<String> segments = uri.getPathSegments();
		// Because && binds tighter than ||, the URI is rejected when it lacks segments, does not
		// have exactly two, or has a first segment other than "sounds" or "platform_sounds" in any
		// case.
		if (segments == null || segments.size() != 2 ||
			segments.get(0).compareToIgnoreCase("sounds") != 0 &&
			segments.get(0).compareToIgnoreCase("platform_sounds") != 0)
		{
			throw new FileNotFoundException("Invalid Uri: " + uri);
		}

		// The first segment keeps its case. .../Sounds/beep maps to asset "Sounds/beep.mp3", while
		// sounds/beep.wav stays "sounds/beep.wav".
		String path = segments.get(0) + "/" + segments.get(1);
		// Без расширения в имени ('.') считаем файл mp3
		if (segments.get(1).indexOf(46) < 0)
			path = path + ".mp3";

		try
		{
			// openFd opens only assets stored uncompressed. Its IOException is rethrown as
			// FileNotFoundException naming the asset path.
			return getContext().getAssets().openFd(path);
		}
		catch (IOException e)
		{
			throw new FileNotFoundException("Cannot open asset: " + path);
		}
	}
	
	@Override
	public int delete(Uri arg0, String arg1, String[] arg2)
	{
		return 0;
	}

	@Override
	public String getType(Uri arg0)
	{
		return null;
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		return false;
	}

	@Override
	public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4)
	{
		return null;
	}

	@Override
	public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3)
	{
		return 0;
	}
}
