/*
 * Exposes the channel and program tables of the LocalDatabase SQLite helper through Android's
 * ContentProvider API. Each call first maps its URI through a static UriMatcher to an integer
 * code, and a switch on that code picks the table. For paths that end in a value, the switch also
 * builds a single-column equality filter from the last path segment. The helper is created in
 * onCreate and must exist before query, insert, update or delete run. Most writes notify observers
 * of the request URI, and query registers that same URI on each cursor it returns.
 */
package com.obrolix.singapore.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DatabaseContentProvider extends ContentProvider
{
	private static final String TAG = "DatabaseContentProvider";	
	/**
	 * Built from the class's canonical name, which is the same string as AUTHORITY, so this base
	 * URI and the matcher patterns share one authority.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseContentProvider.class.getCanonicalName());
	/**
	 * Created in onCreate and shared by all four data methods; each call asks it for a readable or
	 * writable database.
	 */
	private LocalDatabase dbHelper;			

	/**
	 * Match codes returned by uriMatcher; each must stay distinct from every other code here,
	 * because the data methods branch on them in their switch statements.
	 */
	public static final int CHANNEL = 0;
	public static final int CHANNEL_SPECIFY__ID = 1;
	public static final int CHANNEL_SPECIFY_NAME = 2;
	public static final int CHANNEL_SPECIFY_LOGO = 3;
	// other channel filters above this line...

	public static final int PROGRAM = 8;
	public static final int PROGRAM_SPECIFY__ID = 9;
	public static final int PROGRAM_SPECIFY_NAME = 10;
	public static final int PROGRAM_SPECIFY_DESC = 11;
	public static final int PROGRAM_SPECIFY_CHANNEL = 12;
	public static final int PROGRAM_SPECIFY_TIMESTART = 13;
	public static final int PROGRAM_SPECIFY_DURATION = 14;
	public static final int PROGRAM_SPECIFY_EPISODE = 15;
	// other program filters above this line...
	
	public static final int UNIQUE_PROGRAM_SPECIFY_CHANNEL = 16;
	/**
	 * UNIQUE_PROGRAM_SPECIFY_CHANNEL is handled only by query, and SILENT_PROGRAM only by insert;
	 * the other methods throw IllegalArgumentException for them.
	 */
	public static final int SILENT_PROGRAM = 17;

	/**
	 * Path patterns relative to AUTHORITY: '#' in UriMatcher matches one numeric segment and '*'
	 * matches any one segment, so 'channel/_id/7' matches CHANNEL__ID_PATH but 'channel/_id/abc'
	 * matches nothing.
	 */
	public static final String CHANNEL_PATH = "channel";
	public static final String CHANNEL__ID_PATH = "channel/_id/#";
	public static final String CHANNEL_NAME_PATH = "channel/name/*";
	public static final String CHANNEL_LOGO_PATH = "channel/logo/*";
	// other channel filters above this line...

	public static final String PROGRAM_PATH = "program";
	public static final String PROGRAM__ID_PATH = "program/_id/#";
	public static final String PROGRAM_NAME_PATH = "program/name/*";
	public static final String PROGRAM_DESC_PATH = "program/desc/*";	
	public static final String PROGRAM_CHANNEL_PATH = "program/channel/*";
	public static final String PROGRAM_TIMESTART_PATH = "program/timestart/*";
	public static final String PROGRAM_DURATION_PATH = "program/duration/#";
	public static final String PROGRAM_EPISODE_PATH = "program/episode/*";
	// other program filters above this line...
	
	public static final String UNIQUE_PROGRAM_CHANNEL_PATH = "UNIQUE/program/channel";
	public static final String SILENT_PROGRAM_CHANNEL_PATH = "SILENT/program";

	public static final String AUTHORITY = "com.obrolix.singapore.database.DatabaseContentProvider";
	/**
	 * Starts with NO_MATCH, so any URI not registered in the static block returns that code and
	 * falls to a default branch that throws.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static{
    	uriMatcher.addURI(AUTHORITY, CHANNEL_PATH, CHANNEL);
    	uriMatcher.addURI(AUTHORITY, CHANNEL__ID_PATH, CHANNEL_SPECIFY__ID);
    	uriMatcher.addURI(AUTHORITY, CHANNEL_NAME_PATH, CHANNEL_SPECIFY_NAME);
    	uriMatcher.addURI(AUTHORITY, CHANNEL_LOGO_PATH, CHANNEL_SPECIFY_LOGO);
    	// other channel filters above this line...

    	uriMatcher.addURI(AUTHORITY, PROGRAM_PATH, PROGRAM);    	
    	uriMatcher.addURI(AUTHORITY, PROGRAM__ID_PATH, PROGRAM_SPECIFY__ID);
    	uriMatcher.addURI(AUTHORITY, PROGRAM_NAME_PATH, PROGRAM_SPECIFY_NAME);
    	uriMatcher.addURI(AUTHORITY, PROGRAM_DESC_PATH, PROGRAM_SPECIFY_DESC);    	
    	uriMatcher.addURI(AUTHORITY, PROGRAM_CHANNEL_PATH, PROGRAM_SPECIFY_CHANNEL);
    	uriMatcher.addURI(AUTHORITY, PROGRAM_TIMESTART_PATH, PROGRAM_SPECIFY_TIMESTART);
    	uriMatcher.addURI(AUTHORITY, PROGRAM_DURATION_PATH, PROGRAM_SPECIFY_DURATION);
    	uriMatcher.addURI(AUTHORITY, PROGRAM_EPISODE_PATH, PROGRAM_SPECIFY_EPISODE);
    	// other program filters above this line...
    	
    	uriMatcher.addURI(AUTHORITY, UNIQUE_PROGRAM_CHANNEL_PATH, UNIQUE_PROGRAM_SPECIFY_CHANNEL);
    	uriMatcher.addURI(AUTHORITY, SILENT_PROGRAM_CHANNEL_PATH, SILENT_PROGRAM);
    }     
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{		
		// An unregistered URI, or a UNIQUE or SILENT path that delete has no case for, reaches the
		// default and throws before any row is deleted.
		int uriCode = uriMatcher.match(uri);		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int numberOfRowsAffected;
		// Set only in the bulk CHANNEL case, so deleting through the plain channel URI sends no
		// change notification while every other delete does.
		boolean dontNotify = false;
		
		switch (uriCode) {
			case CHANNEL:
				// Passes the caller's selection straight through; a null selection deletes every
				// channel row, because SQLiteDatabase.delete treats a null where clause as all
				// rows.
				numberOfRowsAffected = db.delete(LocalDatabase.CHANNEL_TABLE_NAME, selection, selectionArgs);
				dontNotify = true;
				break;
			case CHANNEL_SPECIFY__ID:
				// Value-filtered cases replace the caller's selection and arguments rather than
				// combining with them: deleting 'channel/_id/7' runs '_id = ?' with argument '7',
				// whatever selection was passed.
				selection = LocalDatabase.CHANNEL__ID + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.CHANNEL_TABLE_NAME, selection, selectionArgs);
				break;
			case CHANNEL_SPECIFY_NAME:
				selection = LocalDatabase.CHANNEL_NAME + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.CHANNEL_TABLE_NAME, selection, selectionArgs);
				break;
			case CHANNEL_SPECIFY_LOGO:
				selection = LocalDatabase.CHANNEL_LOGO + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.CHANNEL_TABLE_NAME, selection, selectionArgs);
				break;
				// other channel filters above this line...

			case PROGRAM:
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY__ID:
				selection = LocalDatabase.PROGRAM__ID + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_NAME:
				selection = LocalDatabase.PROGRAM_NAME + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_DESC:
				selection = LocalDatabase.PROGRAM_DESC + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_CHANNEL:
				selection = LocalDatabase.PROGRAM_CHANNEL + " = ?";
				// The channel segment is bound as text, so 'program/channel/5' deletes program
				// rows whose channel column equals '5'.
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_TIMESTART:
				selection = LocalDatabase.PROGRAM_TIMESTART + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_DURATION:
				selection = LocalDatabase.PROGRAM_DURATION + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_EPISODE:
				selection = LocalDatabase.PROGRAM_EPISODE + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.delete(LocalDatabase.PROGRAM_TABLE_NAME, selection, selectionArgs);
				break;
				// other program filters above this line...
				
			default: 
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// The notification targets the exact URI passed in, for example 'program/_id/9', rather
		// than the table's base URI.
		if(!dontNotify)
			getContext().getContentResolver().notifyChange(uri, null);
		
		// The number of rows the database reported as deleted; it is zero when no row matched the
		// filter.
		return numberOfRowsAffected;

	}

	@Override
	public String getType(Uri uri)
	{
		// Returns no MIME type for any URI, including unmatched ones.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) 
	{
		// Only CHANNEL, PROGRAM and SILENT_PROGRAM are accepted; inserting through a filtered path
		// such as 'program/_id/3' throws IllegalArgumentException.
		int uriCode = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Long id = 0l;
		String returnUriStr = "";
		boolean notifyChange = true;

		switch (uriCode) {
			case CHANNEL:
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and
				// that value goes into the returned path unchanged, for example 'channel/-1'.
				id = db.insert(LocalDatabase.CHANNEL_TABLE_NAME, null, contentvalues);
				// The returned URI is the path 'channel/<id>' with no scheme or authority, for
				// example 'channel/12'.
				returnUriStr = CHANNEL_PATH + "/" + id;
				break;

			case PROGRAM:
				id = db.insert(LocalDatabase.PROGRAM_TABLE_NAME, null, contentvalues);
				returnUriStr = PROGRAM_PATH + "/" + id;
				break;
				
			case SILENT_PROGRAM:
				id = db.insert(LocalDatabase.PROGRAM_TABLE_NAME, null, contentvalues);
				// Builds the same PROGRAM_PATH-based result as the PROGRAM case, so the returned
				// URI does not show whether an insert was silent.
				returnUriStr = PROGRAM_PATH + "/" + id;
				notifyChange = false;
				break;				

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}		
		
		if(notifyChange)
			getContext().getContentResolver().notifyChange(uri, null);
		
		return Uri.parse(returnUriStr);
	}

	@Override
	public boolean onCreate() 
	{	
		// Only constructs the helper; the database file is opened or created later, on the first
		// getReadableDatabase or getWritableDatabase call in a data method.
		dbHelper = new LocalDatabase(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		// Filtered cases override the caller's selection and selectionArgs the same way delete
		// does, while projection and sortOrder pass through; the final null argument to db.query
		// means no row limit.
		int uriCode = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper. getReadableDatabase();
		Cursor cursor;
		
		switch (uriCode) {
			case CHANNEL:
				cursor = db.query(LocalDatabase.CHANNEL_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
				break;
			case CHANNEL_SPECIFY__ID:
				selection = LocalDatabase.CHANNEL__ID + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.CHANNEL_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
				break;
			case CHANNEL_SPECIFY_NAME:
				selection = LocalDatabase.CHANNEL_NAME + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.CHANNEL_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
				break;
			case CHANNEL_SPECIFY_LOGO:
				selection = LocalDatabase.CHANNEL_LOGO + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				cursor = db.query(LocalDatabase.CHANNEL_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
				break;
				// other channel filters above this line...

			case PROGRAM:
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
				break;
			case PROGRAM_SPECIFY__ID:
				selection = LocalDatabase.PROGRAM__ID + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);				
				break;
			case PROGRAM_SPECIFY_NAME:
				selection = LocalDatabase.PROGRAM_NAME + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);	           
				break;
			case PROGRAM_SPECIFY_DESC:
				selection = LocalDatabase.PROGRAM_DESC + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
				break;
			case PROGRAM_SPECIFY_CHANNEL:
				selection = LocalDatabase.PROGRAM_CHANNEL + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);	           
				break;
			case PROGRAM_SPECIFY_TIMESTART:
				selection = LocalDatabase.PROGRAM_TIMESTART + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);	           
				break;
			case PROGRAM_SPECIFY_DURATION:
				selection = LocalDatabase.PROGRAM_DURATION + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);	           
				break;
			case PROGRAM_SPECIFY_EPISODE:
				selection = LocalDatabase.PROGRAM_EPISODE + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				cursor = db.query(LocalDatabase.PROGRAM_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);	           
				break;
				// other program filters above this line...
				
			case UNIQUE_PROGRAM_SPECIFY_CHANNEL:
				// Ignores projection, selection, selectionArgs and sortOrder and returns one
				// column of distinct channel values from the program table; programs on channels
				// A, A and B yield rows A and B.
				String q =  "SELECT DISTINCT " + LocalDatabase.PROGRAM_CHANNEL + " FROM " + LocalDatabase.PROGRAM_TABLE_NAME;
				cursor = db.rawQuery(q, null);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}		
     
		// Registers the request URI on the cursor, so a later notifyChange on that URI from
		// insert, update or delete marks the cursor as changed; silent inserts and bulk channel
		// deletes send no such notification.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs)
	{
		// Accepts the same codes as delete, and the filtered paths again replace the caller's
		// selection, so updating 'program/_id/4' changes only the row with _id 4.
		int uriCode = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int numberOfRowsAffected;
		
		switch (uriCode) {
			case CHANNEL:				
				// A null selection applies contentvalues to every channel row.
				numberOfRowsAffected = db.update(LocalDatabase.CHANNEL_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case CHANNEL_SPECIFY__ID:
				selection = LocalDatabase.CHANNEL__ID + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.update(LocalDatabase.CHANNEL_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case CHANNEL_SPECIFY_NAME:
				selection = LocalDatabase.CHANNEL_NAME + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.update(LocalDatabase.CHANNEL_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case CHANNEL_SPECIFY_LOGO:
				selection = LocalDatabase.CHANNEL_LOGO + " = ?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				numberOfRowsAffected = db.update(LocalDatabase.CHANNEL_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
				// other channel filters above this line...				

			case PROGRAM:
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY__ID:
				selection = LocalDatabase.PROGRAM__ID + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs); 
				break;
			case PROGRAM_SPECIFY_NAME:
				selection = LocalDatabase.PROGRAM_NAME + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_DESC:
				selection = LocalDatabase.PROGRAM_DESC + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_CHANNEL:
				selection = LocalDatabase.PROGRAM_CHANNEL + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_TIMESTART:
				selection = LocalDatabase.PROGRAM_TIMESTART + " = ?";
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_DURATION:
				selection = LocalDatabase.PROGRAM_DURATION + " = ?";				
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
			case PROGRAM_SPECIFY_EPISODE:
				selection = LocalDatabase.PROGRAM_EPISODE + " = ?";
				selectionArgs = new String[]{ uri.getLastPathSegment() };
				numberOfRowsAffected = db.update(LocalDatabase.PROGRAM_TABLE_NAME, contentvalues, selection, selectionArgs);
				break;
				// other program filters above this line...
				
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}		
		
		// Unlike delete and insert, every update that reaches this point notifies, including bulk
		// channel updates and updates that changed zero rows.
		getContext().getContentResolver().notifyChange(uri, null);
		return numberOfRowsAffected;
	}

}
