/*
 * Subclass of the provider that overrides getType to return null, and overrides onCreate to build
 * its own LocalDatabase helper in a field of its own.
 */
package com.obrolix.singapore.database;

import android.content.UriMatcher;
import android.net.Uri;

public class DatabaseContentProviderHardcode extends DatabaseContentProvider
{
	public static final String UNIQUE_PROGRAM_CHANNEL_PATH = "UNIQUE/program/channel";
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private LocalDatabase dbHelper;

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public boolean onCreate() 
	{	
		dbHelper = new LocalDatabase(getContext());
		return false;
	}
}
