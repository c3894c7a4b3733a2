/*
 * Gives callers single-call access to the channel and program tables through a ContentResolver.
 * Each helper builds a content URI with the static builders near the end. The URI is either the
 * bare table path for whole-table work, or table/column/value to select rows by one column. It is
 * then passed, with a LocalDatabase projection or ContentValues, to query, insert, update or
 * delete. The single-field getters open a cursor, read one column of the first row and close it,
 * returning "" or -1 when nothing matches. Methods that return a Cursor leave it open for the
 * caller.
 */
package com.obrolix.singapore.database;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ResolverInterface extends Application{
	private static final String TAG = "ResolverInterface";
	/**
	 * The shared instance, which stays null until getInstance first runs.
	 */
	private static ResolverInterface resolverInterface;
	//For channel table
	public Cursor getAllItemsInChannel(final ContentResolver cr){
		// The returned cursor stays open with its columns in CHANNEL_PROJECTION order, and the
		// caller must close it.
		Uri uri = ResolverInterface.getUriOfChannel();
		return cr.query(uri, LocalDatabase.CHANNEL_PROJECTION, null, null, null);
	}
    /**
     * Counts rows by passing the SQL expression "count(*) AS count" as the projection, so the
     * single result row carries the total in column 0. It returns -1 rather than 0 when the cursor
     * has no first row, which lets callers tell "no answer" apart from a zero count.
     */
    public int getItemCountOfChannel(final ContentResolver cr){
		Uri uri = ResolverInterface.getUriOfChannel();	
		Cursor cursor = cr.query(uri, new String[] {"count(*) AS count"}, null, null, null);
		int count = -1;
		if (cursor.moveToFirst()) {
		    count = cursor.getInt(0);
		}
		cursor.close();
		return count;
    }

	/**
	 * The row is addressed in the path as channel/_id/<id>, so no selection is passed. The result
	 * is the deleted-row count that the provider reports.
	 */
	public int deleteChannelItemById(final ContentResolver cr, int _id){
		Uri uri = ResolverInterface.getUriOfChannelId(_id);
		return cr.delete(uri, null, null);
	}
	/**
	 * Uses the same path form as the delete above, and the cursor stays open for the caller.
	 */
	public Cursor getItemByChannelId(final ContentResolver cr, int _id){
		Uri uri = ResolverInterface.getUriOfChannelId(_id);
		return cr.query(uri, LocalDatabase.CHANNEL_PROJECTION, null, null, null);
	}
	
	/**
	 * The name travels as a URI path segment, not as a selection argument.
	 */
	public int deleteChannelItemByName(final ContentResolver cr, String name){
		Uri uri = ResolverInterface.getUriOfChannelName(name);
		return cr.delete(uri, null, null);
	}
	/**
	 * Reads column index 1, so it stays correct only while name is second in
	 * LocalDatabase.CHANNEL_PROJECTION. An id with no matching row returns the empty string.
	 */
	public String getChannelName(final ContentResolver cr, int _id){
		String name = "";		
		Uri uri = ResolverInterface.getUriOfChannelId(_id);
		Cursor c = cr.query(uri, LocalDatabase.CHANNEL_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			name = c.getString(1);
		}
		c.close();
		return name;
	}
	public Cursor getItemByChannelName(final ContentResolver cr, String name){
		Uri uri = ResolverInterface.getUriOfChannelName(name);
		return cr.query(uri, LocalDatabase.CHANNEL_PROJECTION, null, null, null);
	}
	/**
	 * Changes only the name column of the row addressed by channel/_id/<id>, and returns the
	 * provider's updated-row count.
	 */
	public int setChannelName(final ContentResolver cr, int _id, String name){
		Uri uri = ResolverInterface.getUriOfChannelId(_id);
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		return cr.update(uri, cv, null, null);
	}
	
	public int deleteChannelItemByLogo(final ContentResolver cr, String logo){
		Uri uri = ResolverInterface.getUriOfChannelLogo(logo);
		return cr.delete(uri, null, null);
	}
	/**
	 * Follows the same pattern as getChannelName but reads column index 2, which is the position
	 * of logo in CHANNEL_PROJECTION.
	 */
	public String getChannelLogo(final ContentResolver cr, int _id){
		String logo = "";
		Uri uri = ResolverInterface.getUriOfChannelId(_id);
		Cursor c = cr.query(uri, LocalDatabase.CHANNEL_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			logo = c.getString(2);
		}
		c.close();
		return logo;
	}
	public Cursor getItemByChannelLogo(final ContentResolver cr, String logo){
		Uri uri = ResolverInterface.getUriOfChannelLogo(logo);
		return cr.query(uri, LocalDatabase.CHANNEL_PROJECTION, null, null, null);
	}
	public int setChannelLogo(final ContentResolver cr, int _id, String logo){
		Uri uri = ResolverInterface.getUriOfChannelId(_id);
		ContentValues cv = new ContentValues();
		cv.put("logo", logo);
		return cr.update(uri, cv, null, null);
	}
	
	/**
	 * No _id is supplied here, and the result is the URI that the provider returns for the insert.
	 */
	public Uri addToChannel(final ContentResolver cr, String name, String logo){
		Uri uri = ResolverInterface.getUriOfChannel();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("logo", logo);
		return cr.insert(uri, cv);
	}
	
	/**
	 * Unlike the single-field setters, this sends to the bare table URI with _id among the values
	 * and no selection. Which row changes therefore depends on how the provider reads these
	 * values.
	 */
	public int updateChannel(final ContentResolver cr, int _id, String name, String logo){
		Uri uri = ResolverInterface.getUriOfChannel();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		cv.put("name", name);
		cv.put("logo", logo);
		return cr.update(uri, cv, null, null);
	}

	//For Program table
	public Cursor getAllItemsInProgram(final ContentResolver cr){
		// The cursor stays open in PROGRAM_PROJECTION order, and the caller must close it.
		Uri uri = ResolverInterface.getUriOfProgram();
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}
	/**
	 * Uses the same count(*) technique as getItemCountOfChannel, returning -1 when no row comes
	 * back.
	 */
	public int getItemCountOfProgram(final ContentResolver cr){
		Uri uri = ResolverInterface.getUriOfProgram();	
		Cursor cursor = cr.query(uri, new String[] {"count(*) AS count"}, null, null, null);
		int count = -1;
		if (cursor.moveToFirst()) {
		    count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Deletes the row addressed by program/_id/<id>.
	 */
	public int deleteProgramItemById(final ContentResolver cr, int _id){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		return cr.delete(uri, null, null);
	}
	public Cursor getItemByProgramId(final ContentResolver cr, int _id){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}

	public int deleteProgramItemByName(final ContentResolver cr, String name){
		Uri uri = ResolverInterface.getUriOfProgramName(name);
		return cr.delete(uri, null, null);
	}
	/**
	 * Every program getter follows one scheme: it queries program/_id/<id>, reads a fixed index of
	 * PROGRAM_PROJECTION from the first row and closes the cursor. The indexes are name 1, desc 2,
	 * channel 3, timestart 4, duration 5 and episode 6, so reordering that projection breaks all
	 * of them.
	 */
	public String getProgramName(final ContentResolver cr, int _id){
		String name = "";		
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		Cursor c = cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			name = c.getString(1);
		}
		c.close();
		return name;
	}
	public Cursor getItemByProgramName(final ContentResolver cr, String name){
		Uri uri = ResolverInterface.getUriOfProgramName(name);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}
	public int setProgramName(final ContentResolver cr, int _id, String name){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		return cr.update(uri, cv, null, null);
	}
	

	public int deleteProgramItemByDesc(final ContentResolver cr, String desc){
		Uri uri = ResolverInterface.getUriOfProgramDesc(desc);
		return cr.delete(uri, null, null);
	}
	/**
	 * Reads column index 2, and returns the empty string when no row matches.
	 */
	public String getProgramDesc(final ContentResolver cr, int _id){
		String desc = "";
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		Cursor c = cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			desc = c.getString(2);
		}
		c.close();
		return desc;
	}
	public Cursor getItemByProgramDesc(final ContentResolver cr, String desc){
		Uri uri = ResolverInterface.getUriOfProgramDesc(desc);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}
	public int setProgramDesc(final ContentResolver cr, int _id, String desc){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		ContentValues cv = new ContentValues();
		cv.put("desc", desc);
		return cr.update(uri, cv, null, null);
	}
	
	public int deleteProgramItemByChannel(final ContentResolver cr, String channel){
		Uri uri = ResolverInterface.getUriOfProgramChannel(channel);
		return cr.delete(uri, null, null);
	}

	/**
	 * Reads column index 3 as text, even though the value names a channel.
	 */
	public String getProgramChannel(final ContentResolver cr, int _id){
		String channel = "";
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		Cursor c = cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			channel = c.getString(3);
		}
		c.close();
		return channel;
	}
	public Cursor getItemByProgramChannel(final ContentResolver cr, String channel){
		Uri uri = ResolverInterface.getUriOfProgramChannel(channel);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}
	public int setProgramChannel(final ContentResolver cr, int _id, String channel){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		ContentValues cv = new ContentValues();
		cv.put("channel", channel);
		return cr.update(uri, cv, null, null);
	}
	
	public int deleteProgramItemByTimestart(final ContentResolver cr, String timestart){
		Uri uri = ResolverInterface.getUriOfProgramTimestart(timestart);
		return cr.delete(uri, null, null);
	}
	/**
	 * Reads column index 4 as a string, so any parsing is left to the caller.
	 */
	public String getProgramTimestart(final ContentResolver cr, int _id){
		String timestart = "";
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		Cursor c = cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			timestart = c.getString(4);
		}
		c.close();
		return timestart;
	}
	public Cursor getItemByProgramTimestart(final ContentResolver cr, String timestart){
		Uri uri = ResolverInterface.getUriOfProgramTimestart(timestart);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}
	public int setProgramTimestart(final ContentResolver cr, int _id, String timestart){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		ContentValues cv = new ContentValues();
		cv.put("timestart", timestart);
		return cr.update(uri, cv, null, null);
	}

	/**
	 * The int becomes a path segment, so 30 gives program/duration/30.
	 */
	public int deleteProgramItemByDuration(final ContentResolver cr, int duration){
		Uri uri = ResolverInterface.getUriOfProgramDuration(duration);
		return cr.delete(uri, null, null);
	}	
	/**
	 * The only numeric getter: it reads index 5 with getInt and returns -1 rather than "" when no
	 * row matches.
	 */
	public int getProgramDuration(final ContentResolver cr, int _id){
		int duration = -1;
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		Cursor c = cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			duration = c.getInt(5);
		}
		c.close();
		return duration;
	}	
	public Cursor getItemByProgramDuration(final ContentResolver cr, int duration){
		Uri uri = ResolverInterface.getUriOfProgramDuration(duration);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}	
	/**
	 * Stores duration as an int, which matches the getInt read in getProgramDuration.
	 */
	public int setProgramDuration(final ContentResolver cr, int _id, int duration){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		ContentValues cv = new ContentValues();
		cv.put("duration", duration);
		return cr.update(uri, cv, null, null);
	}

	public int deleteProgramItemByEpisode(final ContentResolver cr, String episode){
		Uri uri = ResolverInterface.getUriOfProgramEpisode(episode);
		return cr.delete(uri, null, null);
	}
	/**
	 * Reads column index 6, and returns the empty string when no row matches.
	 */
	public String getProgramEpisode(final ContentResolver cr, int _id){
		String episode = "";
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		Cursor c = cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
		if (c.moveToNext()) {
			episode = c.getString(6);
		}
		c.close();
		return episode;
	}
	public Cursor getItemByProgramEpisode(final ContentResolver cr, String episode){
		Uri uri = ResolverInterface.getUriOfProgramEpisode(episode);
		return cr.query(uri, LocalDatabase.PROGRAM_PROJECTION, null, null, null);
	}
	public int setProgramEpisode(final ContentResolver cr, int _id, String episode){
		Uri uri = ResolverInterface.getUriOfProgramId(_id);
		ContentValues cv = new ContentValues();
		cv.put("episode", episode);
		return cr.update(uri, cv, null, null);
	}

	/**
	 * Fills every program column except _id, putting duration in as an int and the rest as
	 * strings.
	 */
	public Uri addToProgram(final ContentResolver cr, String name, String desc, String channel, String timestart, int duration, String episode){
		Uri uri = ResolverInterface.getUriOfProgram();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("desc", desc);
		cv.put("channel", channel);
		cv.put("timestart", timestart);
		cv.put("duration", duration);
		cv.put("episode", episode);
		return cr.insert(uri, cv);
	}
	
	/**
	 * Takes the same form as updateChannel: the bare table URI, _id inside the values and no
	 * selection.
	 */
	public int updateProgram(final ContentResolver cr, int _id, String name, String desc, String channel, String timestart, int duration, String episode){
		Uri uri = ResolverInterface.getUriOfProgram();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		cv.put("name", name);
		cv.put("desc", desc);
		cv.put("channel", channel);
		cv.put("timestart", timestart);
		cv.put("duration", duration);
		cv.put("episode", episode);
		return cr.update(uri, cv, null, null);
	}
		//Uri
	public static Uri getUriOfChannel() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("channel");
		return builder.build();
	}
	/**
	 * Appends "_id" and the number as two more segments, so 7 gives .../channel/_id/7.
	 */
	public static Uri getUriOfChannelId(int number) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("channel");
		builder.appendPath("_id");
		builder.appendPath(Integer.toString(number));
		return builder.build();
	}	
	/**
	 * appendPath percent-encodes the value, so "News Asia" becomes the single segment News%20Asia,
	 * and a slash inside a name cannot add segments.
	 */
	public static Uri getUriOfChannelName(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("channel");
		builder.appendPath("name");
		builder.appendPath(name);
		return builder.build();
	}
	public static Uri getUriOfChannelLogo(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("channel");
		builder.appendPath("logo");
		builder.appendPath(name);
		return builder.build();
	}
	/**
	 * Gives .../program, which addresses the whole program table.
	 */
	public static Uri getUriOfProgram() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		return builder.build();
	}
	/**
	 * For example, 12 gives .../program/_id/12.
	 */
	public static Uri getUriOfProgramId(int number) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("_id");
		builder.appendPath(Integer.toString(number));
		return builder.build();
	}	
	public static Uri getUriOfProgramName(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("name");
		builder.appendPath(name);
		return builder.build();
	}
	public static Uri getUriOfProgramDesc(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("desc");
		builder.appendPath(name);
		return builder.build();
	}
	public static Uri getUriOfProgramChannel(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("channel");
		builder.appendPath(name);
		return builder.build();
	}
	public static Uri getUriOfProgramTimestart(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("timestart");
		builder.appendPath(name);
		return builder.build();
	}
	/**
	 * The only program filter built from an int. Integer.toString keeps the sign, so -1 gives
	 * .../program/duration/-1.
	 */
	public static Uri getUriOfProgramDuration(int number) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("duration");
		builder.appendPath(Integer.toString(number));
		return builder.build();
	}
	public static Uri getUriOfProgramEpisode(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("program");
		builder.appendPath("episode");
		builder.appendPath(name);
		return builder.build();
	}
	
	/**
	 * Creates the instance with a plain constructor on the first call and returns that same object
	 * on later calls. The null check is not synchronized.
	 */
	public static ResolverInterface getInstance(){
		if(resolverInterface == null){
			resolverInterface = new ResolverInterface();
		}
		return resolverInterface;
	}
	
	/**
	 * Only delegates to Application.onCreate.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Places UNIQUE before the table to give .../UNIQUE/program/channel, with no value segment.
	 */
	public static Uri getUriOfUniqueProgramChannel() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("UNIQUE");
		builder.appendPath("program");
		builder.appendPath("channel");
		return builder.build();
	}
	/**
	 * Places SILENT before the table to give .../SILENT/program.
	 */
	public static Uri getUriOfSilentProgram() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("SILENT");
		builder.appendPath("program");
		return builder.build();
	}
}
