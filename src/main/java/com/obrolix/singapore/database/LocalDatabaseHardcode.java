package com.obrolix.singapore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belronix.generic.ChakLog;

import java.util.ArrayList;

public class LocalDatabaseHardcode {
	public static final  String TAG = "LocalDatabase";
	public LocalDatabaseHardcode(Context context) {
		
	}

	public void onCreate(SQLiteDatabase db) {
	}
	
	/**
	 * The caller supplies all the SQL except the copy step. The order matters: the rename frees
	 * the original name so that createTable can reuse it, rows are copied from the renamed table
	 * into the new one, and the renamed table is dropped only after that copy.
	 */
	public void upgrade(SQLiteDatabase db, String tableName, String rtempName, String[] projection, String createTable, String renameTable, String dropTempTable){
		String[] existingCol = getExistingColumns(db, tableName);
		UpgradeInfo upgradeInfo = requireUpgrade(existingCol, projection);
		ChakLog.d(TAG, "Upgrade" + tableName);
		
		if(upgradeInfo.requireUpgrade)
		{
			// Built from columns read before the rename, so it lists the old table's columns and
			// copies them from rtempName into tableName.
			String insertOldToTemp = buildInsertCmd(tableName, rtempName, upgradeInfo.reusableCols);
			Log.d(TAG, "Table: " + tableName + " requires update.");
			db.execSQL(renameTable);
			db.execSQL(createTable);
			db.execSQL(insertOldToTemp);
			db.execSQL(dropTempTable);
		}
		else if(upgradeInfo.createNew)
		{
			Log.d(TAG, "Table: " + tableName + " needs to be created.");
			db.execSQL(createTable);
		}
		else
		{
			Log.d(TAG, "Table: " + tableName + " doesn't requires update.");
		}
	}
	
	/**
	 * Joins the columns with ", " and uses the same list on both sides. For example, newTable
	 * "channel", tempTable "tmp" and columns [_id, name] give "INSERT INTO channel (_id, name)
	 * SELECT _id, name FROM tmp".
	 */
	public String buildInsertCmd(String newTable, String tempTable, ArrayList<String> insertColumns)
	{
		String colCmds = "";
		for(int i = 0; i < insertColumns.size(); i++)
		{
			String currentCol = insertColumns.get(i);
			colCmds += currentCol;
			if(i != insertColumns.size() - 1)
			{
				colCmds += ", ";
			}
		}
		String ret = "INSERT INTO " + newTable + " (" + colCmds + ") SELECT " + colCmds + " FROM " + tempTable;
		return ret;
	}
	
	/**
	 * Sets requireUpgrade when any wanted column is missing from olds, and collects matching
	 * columns into reusableCols. Extra old columns alone do not trigger an upgrade. For example,
	 * olds {_id, name} and new {_id, name, logo} give reusable [_id, name] and requireUpgrade
	 * true. An empty olds array sets createNew instead.
	 */
	public UpgradeInfo requireUpgrade(String[] olds, String[] newCols)
	{
		UpgradeInfo info = new UpgradeInfo();
		info.requireUpgrade = false;
		
		if(olds == null)ChakLog.d(TAG, "exingCol is null");
		
		ChakLog.d(TAG, "exingCol length is " + olds.length);
		
		if(olds.length > 0)
		{
			for(String newCol : newCols)
			{
				ChakLog.d(TAG, "Comparing new col: " + newCol);		
				boolean hasSameCol = false;			
				for(String old : olds)
				{
					if(old.equals(newCol))
					{
						info.reusableCols.add(old);
						hasSameCol = true;
					}
				}
				if(false == hasSameCol)
				{
					info.requireUpgrade = true;
				}
			}
		}
		else
		{
			info.createNew = true;
			info.requireUpgrade = false;
		}
		
		if(info.requireUpgrade){
			ChakLog.d(TAG, "requireUpgrade");
		}
		else if(info.createNew)
		{
			ChakLog.d(TAG, "createNew");
		}
		
		return info;
	}
	
	public String[] getExistingColumns(SQLiteDatabase db, String tableName)
	{
		String testQuery = "PRAGMA table_info(" + tableName + ")";
		Cursor testCursor = db.rawQuery(testQuery, null);
		String[] testCursorCols = new String[testCursor.getCount()];
		int i = 0;
		while(testCursor.moveToNext())
		{
			ChakLog.d(TAG, "Column Name: " + testCursor.getString(1));
			testCursorCols[i] = testCursor.getString(1);
			i++;
		}
		testCursor.close();
		return testCursorCols;
	}
	
	class UpgradeInfo{
		boolean requireUpgrade = false;
		boolean createNew = false;
		ArrayList<String> reusableCols = new ArrayList<String>();
	}
	
	/**
	 * Wraps each column name in a TableColumn whose use flag starts false.
	 */
	class DbTable extends ArrayList<TableColumn>
	{
		DbTable(String[] cols)
		{
			for(String col : cols)
			{
				this.add(new TableColumn(col));
			}
		}
	}
	
	class TableColumn
	{
		String name = "";
		boolean use = false;
		TableColumn(String name){ this.name = name;}
	}
}
