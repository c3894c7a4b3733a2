/*
 * Defines the SQLite schema for the channel and program tables and opens the tv_guide.db file
 * through SQLiteOpenHelper. onCreate builds both tables on a fresh install. onUpgrade runs upgrade
 * once per table: it reads the live columns with getExistingColumns and compares them with the
 * wanted projection in requireUpgrade. The table is then left as it is, created, or rebuilt with
 * the shared columns copied over by a command from buildInsertCmd.
 */
package com.obrolix.singapore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belronix.generic.ChakLog;

import java.util.ArrayList;

public class LocalDatabase extends SQLiteOpenHelper
{	
	private static final String TAG = "LocalDatabase";
	
	private static final String DATABASE_NAME = "tv_guide.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when the stored file's version is below this number; while
	 * it stays at 1, only onCreate runs.
	 */
	private static final int DATABASE_VERSION = 1;
	
	//table's name
	public static final String CHANNEL_TABLE_NAME = "channel";
	public static final String PROGRAM_TABLE_NAME = "program";
	
	//table's col names
	public static final String CHANNEL__ID = "_id";
	public static final String CHANNEL_NAME = "name";
	public static final String CHANNEL_LOGO = "logo";	
	
	public static final String PROGRAM__ID = "_id";
	public static final String PROGRAM_NAME = "name";
	public static final String PROGRAM_DESC = "desc";	
	public static final String PROGRAM_CHANNEL = "channel";	
	public static final String PROGRAM_TIMESTART = "timestart";
	public static final String PROGRAM_DURATION = "duration";
	public static final String PROGRAM_EPISODE = "episode";

	private static final String RENAME_CHANNEL_TABLE = "ALTER TABLE " + CHANNEL_TABLE_NAME + " RENAME TO " + CHANNEL_TABLE_NAME + "_TEMP";
	private static final String CREATE_CHANNEL_TABLE = "CREATE TABLE " + CHANNEL_TABLE_NAME +" (" + CHANNEL__ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CHANNEL_NAME + " TEXT, " + CHANNEL_LOGO + " TEXT)";
	private static final String DROP_CHANNEL_TABLE = "DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME;
	private static final String DROP_CHANNEL_TEMP_TABLE = "DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME + "_TEMP";

	private static final String RENAME_PROGRAM_TABLE = "ALTER TABLE " + PROGRAM_TABLE_NAME + " RENAME TO " + PROGRAM_TABLE_NAME + "_TEMP";
	private static final String CREATE_PROGRAM_TABLE = "CREATE TABLE " + PROGRAM_TABLE_NAME +" (" + PROGRAM__ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PROGRAM_NAME + " TEXT, " + PROGRAM_DESC + " TEXT, " + PROGRAM_CHANNEL + " TEXT, " + PROGRAM_TIMESTART + " TEXT, " + PROGRAM_DURATION + " INTEGER, " + PROGRAM_EPISODE + " TEXT)";
	private static final String DROP_PROGRAM_TABLE = "DROP TABLE IF EXISTS " + PROGRAM_TABLE_NAME;
	private static final String DROP_PROGRAM_TEMP_TABLE = "DROP TABLE IF EXISTS " + PROGRAM_TABLE_NAME + "_TEMP";

	//table's col index
	public static final int CHANNEL__ID_INDEX = 0;
	public static final int CHANNEL_NAME_INDEX = 1;
	public static final int CHANNEL_LOGO_INDEX = 2;	
	
	public static final int PROGRAM__ID_INDEX = 0;
	public static final int PROGRAM_NAME_INDEX = 1;
	public static final int PROGRAM_DESC_INDEX = 2;	
	public static final int PROGRAM_CHANNEL_INDEX = 3;	
	public static final int PROGRAM_TIMESTART_INDEX = 4;
	public static final int PROGRAM_DURATION_INDEX = 5;
	public static final int PROGRAM_EPISODE_INDEX = 6;
	
	//table's col projection
	public static final String[] CHANNEL_PROJECTION = new String[] { 
		CHANNEL__ID, 
		CHANNEL_NAME, 
		CHANNEL_LOGO 
	};
	
	/**
	 * upgrade treats each name here as a required column, so a new column must be added here and
	 * to CREATE_PROGRAM_TABLE together.
	 */
	public static final String[] PROGRAM_PROJECTION = new String[] { 
		PROGRAM__ID, 
		PROGRAM_NAME, 
		PROGRAM_DESC,
		PROGRAM_CHANNEL,
		PROGRAM_TIMESTART,
		PROGRAM_DURATION,
		PROGRAM_EPISODE
	};
		
	public LocalDatabase(Context context)
    {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	
	
	@Override
	//creates all the tables for the first time
	public void onCreate(SQLiteDatabase db) 
	{  
		db.execSQL(CREATE_CHANNEL_TABLE);
		db.execSQL(CREATE_PROGRAM_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{  
		// Both tables go through the same check whatever oldVersion and newVersion are, because
		// each table is judged by its actual columns.
		Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		
		upgrade(
				db,
				CHANNEL_TABLE_NAME, 
				CHANNEL_TABLE_NAME + "_TEMP", 
				CHANNEL_PROJECTION,
				CREATE_CHANNEL_TABLE,
				RENAME_CHANNEL_TABLE,
				DROP_CHANNEL_TEMP_TABLE);
		
		upgrade(
				db,
				PROGRAM_TABLE_NAME, 
				PROGRAM_TABLE_NAME + "_TEMP", 
				PROGRAM_PROJECTION,
				CREATE_PROGRAM_TABLE,
				RENAME_PROGRAM_TABLE,
				DROP_PROGRAM_TEMP_TABLE);
	}
	
	/**
	 * Commands run in this order: rename, create, copy shared columns, drop temp. Creating before
	 * renaming would fail because the old table still holds the name.
	 */
	public void upgrade(
			SQLiteDatabase db,
			String tableName, 
			String temp_tableName, 
			String[] newCol, 
			String createTableCmd, 
			String renameTableCmd, 
			String dropTempTableCmd)
	{		
		String[] existingCol = getExistingColumns(db, tableName);	            	        
        UpgradeInfo upgradeInfo = requireUpgrade( existingCol, newCol );        
        ChakLog.d(TAG, "Upgrade" + tableName);
        
		// A rebuild copies only reusableCols, so new columns start as null; an old channel table
		// with (_id, name) becomes (_id, name, logo) with logo null.
		if(upgradeInfo.requireUpgrade)
		{			
			String insertCmd = buildInsertCmd(tableName, temp_tableName, upgradeInfo.reusableCols );
			
	        Log.d(TAG, "Table: " + tableName + " requires update.");
	        db.execSQL( renameTableCmd );
	        db.execSQL( createTableCmd );
	        db.execSQL( insertCmd );
	        db.execSQL( dropTempTableCmd );
	        
		} else if(upgradeInfo.createNew ) {
			
			Log.d(TAG, "Table: " + tableName + " needs to be created.");
			db.execSQL( createTableCmd );
			
		} else {
	        
			Log.d(TAG, "Table: " + tableName + " doesn't requires update.");
			
		}
	}        	

	
	public String buildInsertCmd(String tableName, String temp_tableName, ArrayList<String> reusableCols )
	{
        // Joins names with ', ' and no trailing comma: [_id, name] gives 'INSERT INTO channel
        // (_id, name) SELECT _id, name FROM channel_TEMP'.
        String cols = "";
	    for(int i = 0 ; i < reusableCols.size() ; i++)
	    {
	    	String col = reusableCols.get(i);
	    	cols += col;
	    	if(i != reusableCols.size() - 1 )
	    		cols += ", ";
	    }

		String result = "INSERT INTO " + tableName + " (" + cols + ") SELECT " + cols + " FROM " + temp_tableName;
	    return result;
	}	
	
	/**
	 * requireUpgrade becomes true only when a wanted column is missing from the table; extra
	 * existing columns alone never trigger a rebuild. Comparing existing {_id, name} with {_id,
	 * name, logo} collects _id and name and flags logo.
	 */
	public UpgradeInfo requireUpgrade(String[] existingCol, String[] newCol)
	{  
		UpgradeInfo info = new UpgradeInfo();
		info.requireUpgrade = false;
		if(existingCol == null)
			ChakLog.d(TAG, "exingCol is null");
		
		ChakLog.d(TAG, "exingCol length is " + existingCol.length);
		
		// An empty column list means the table is absent, so it is marked for creation instead of
		// comparison.
		if(existingCol.length > 0)
		{	
	        for(String newColName : newCol)
	        {
	        	ChakLog.d(TAG, "Comparing new col: " + newColName);
	        	boolean matchAtLeastOnce = false;
	        	for(String s : existingCol) {						        		
		        	if(s.equals(newColName))
		        	{
						info.reusableCols.add(s);
						matchAtLeastOnce = true;						        				        		
	        		}
				}
	        	if( !matchAtLeastOnce )
	        		info.requireUpgrade = true;
	        }        
		} else {
			info.createNew = true;
			info.requireUpgrade = false;
		}
		
		if(info.requireUpgrade)
			ChakLog.d(TAG, "requireUpgrade");
		else if(info.createNew)
			ChakLog.d(TAG, "createNew");
		
		return info;
	}
	
	public String[] getExistingColumns(SQLiteDatabase db, String tableName)
	{
		String testQuery = "PRAGMA table_info(" + tableName + ")";
		Cursor cursor = db.rawQuery(testQuery, null);
		
		String[] result = new String[cursor.getCount()];
		// The array is sized from getCount, and i advances with each moveToNext, so the slots are
		// filled in cursor order.
		for(int i = 0 ; cursor.moveToNext() ; i++ )
		{
            ChakLog.d(TAG, "Column Name: " + cursor.getString(1) );
            result[i] = cursor.getString(1);
		}
        
        cursor.close();
        return result;
	}

	/**
	 * Result of requireUpgrade: at most one of requireUpgrade and createNew ends true, and
	 * reusableCols lists the columns to copy during a rebuild.
	 */
	class UpgradeInfo
	{
		boolean requireUpgrade;
		boolean createNew;
		ArrayList<String> reusableCols;
		
		UpgradeInfo()
		{
			requireUpgrade = false;
			createNew = false;
			reusableCols = new ArrayList<String>();
		}
	}
	
	class TableColumn
	{
		String name = "";
		boolean use = false;
		
		TableColumn(String name)
		{
			this.name = name;
		}
	}
	
	/**
	 * Builds one TableColumn per given name, in input order, each with use starting false.
	 */
	class DbTable extends ArrayList<TableColumn>
	{
		DbTable(String[] name)
		{
			for(String col : name )
			{
				TableColumn tc = new TableColumn(col);
				this.add(tc);
			}
		}
	}
}
