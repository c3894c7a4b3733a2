package com.obrolix.singapore.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.belronix.connectivity.Connectivity;
import com.belronix.datetime.ISO8601;
import com.belronix.generic.ChakLog;
import com.obrolix.singapore.GuideParser;
import com.obrolix.singapore.data.TVGuide;
import com.obrolix.singapore.database.ResolverInterface;
import com.obrolix.singapore.datetime.DatetimeHelper;
import com.obrolix.singapore.server.ServerSettings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

/**
 * Decides whether to download the guide, inserts the new programmes, prunes old ones and rebuilds
 * the channel table.
 */
public class TvGuideController {
	public static final String TAG = TvGuideController.class.getSimpleName();
	public static final boolean DEBUG = false;
	
	/**
	 * RESULT_* codes come back from startProcess() and are broadcast by TvGuideService.
	 */
	public static final int RESULT_MEH = 0; 
	public static final int RESULT_OK = 10;
	public static final int RESULT_SYNC_INCOMPLETE_NO_CONNECTION = 20;
	public static final int RESULT_SYNC_INCOMPLETE_ERROR = 30;

	/**
	 * PROGRAM_TABLE_* codes come from shouldDownload() and are sent as the UPDATE_TYPE extra of
	 * the loading-dialog broadcast.
	 */
	public static final int PROGRAM_TABLE_DONT_UPDATE = 10;
	public static final int PROGRAM_TABLE_FOR_UPDATE_IN_BG = 0;
	public static final int PROGRAM_TABLE_FOR_UPDATE_OUTDATED = 30;
	public static final int PROGRAM_TABLE_FOR_UPDATE_EMPTY = 20;
	
	public static final String UPDATE_TYPE = "com.obrolix.singapore.UPDATE_TYPE";
	public static final String ACTION_SHOW_LOADING_DIALOG = "com.obrolix.singapore.controller.ACTION_SHOW_LOADING_DIALOG";
	
	private Context context;
	private ResolverInterface resolverIf;
	private ContentResolver resolver;
	
	public TvGuideController(Context context) {
		this.context = context;
		
		this.resolverIf = ResolverInterface.getInstance();
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * The work runs on the service's worker thread, not on the caller's thread.
	 */
	public void start() {
		Intent intent = new Intent(context, TvGuideService.class);
		this.context.startService(intent);
	}
	
	/**
	 * Returns false on any exception while downloading, parsing or inserting. Programmes inserted
	 * before the failure stay in the table.
	 */
	public boolean loadFromServer() {
		ChakLog.d(TAG, "loadFromServer()");
		boolean result = true;
		String urlAddress = ServerSettings.ALL_INFO;
		InputStreamReader is = null;
		
		try {
			URL url = new URL(urlAddress);
			is = new InputStreamReader(url.openStream());
			GuideParser parser = new GuideParser(is);
			TVGuide tvGuide = parser.parse();
			
			/* Add to database through controllers */
			ProgramController pc = new ProgramController(this.context);
			// Threshold in Unix seconds. It stays 0, keeping every parsed programme, when the
			// table is empty or the latest time cannot be parsed.
			Long t_earliest = 0L;
			String t_latest_str = getTimeLatest(resolver);
			if(t_latest_str!=null) {
				Calendar t_latest_cal = null;
				try{
					t_latest_cal = DatetimeHelper.getCalendar(t_latest_str);
				} catch(Exception e) {}
				if(t_latest_cal!=null) {
					// Converts milliseconds to seconds to match Program.timeStartUnix, e.g.
					// 1,700,000,000,000 ms becomes 1,700,000,000 s.
					t_earliest = t_latest_cal.getTimeInMillis()/1000;
				}
			}
			pc.add(tvGuide, t_earliest);
		} catch(Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			try {
				if(is!=null) is.close();
			} catch(IOException e) {}
		}
		return result;
	}
	
	/**
	 * Main method to start this controller. Controller will first query content provider
	 * to see how outdated the time part is. Accordingly it will start new download
	 * and update local database. If it is up to date it will not change anything
	 * @return One of the RESULT_* codes
	 */
	public int startProcess() {
		/* First determine when we should get TV data from server */
		int result = RESULT_OK;
		ShouldDownloadResult shouldDownloadResult = shouldDownload();
		int shouldDownload = shouldDownloadResult.code;
		ChakLog.d(TAG, "startProcess() - shouldDownload code: "+shouldDownload);
		/* If DB is empty or outdated, show dialog */
		if( (shouldDownloadResult.code == PROGRAM_TABLE_FOR_UPDATE_EMPTY) ||
				(shouldDownloadResult.code == PROGRAM_TABLE_FOR_UPDATE_OUTDATED)) {
			Intent localIntent = new Intent(ACTION_SHOW_LOADING_DIALOG)
			.putExtra(UPDATE_TYPE, shouldDownload);
			LocalBroadcastManager.getInstance(this.context).sendBroadcast(localIntent);
		}
		
		// IN_BG still downloads. Only DONT_UPDATE skips the download.
		if(shouldDownload!=PROGRAM_TABLE_DONT_UPDATE) {
			if(Connectivity.isConnected(this.context)) {
				if(loadFromServer()) {
					result = RESULT_OK;
				} else {
					result = RESULT_SYNC_INCOMPLETE_ERROR;
				}
			} else {
				result = RESULT_SYNC_INCOMPLETE_NO_CONNECTION;
			}
		}

		/* Keep only last 6 hr from previous programme */
		removeOlder();
		
		/* =============== Now refresh channel table ================ */
		/* This must be after every program table change */
		ChannelController cc = new ChannelController(context);
		// Runs even when the download failed or was skipped, so channels whose programmes were
		// just pruned drop out.
		cc.refresh();
		
		return result;
	}

	/**
	 * code holds one of the PROGRAM_TABLE_* values. shouldDownload() sets only code.
	 */
	public class ShouldDownloadResult { 
		public int code = 0; 
		public Long tLatest = 0L; 
		public Long tDesiredSyncStop = 0L;
	}
	
	/**
	 * Identify whether and how the programme table should be updated.
	 * @return One of: <ul><li>PROGRAM_TABLE_DONT_UPDATE</li><li>PROGRAM_TABLE_FOR_UPDATE_IN_BG</li>
	 * <li>PROGRAM_TABLE_FOR_UPDATE_OUTDATED</li><li>PROGRAM_TABLE_FOR_UPDATE_EMPTY</li>
	 */
	public ShouldDownloadResult shouldDownload() {
		/** 
		 * Rules:
		 * - If DB is empty/first run: PROGRAM_TABLE_FOR_UPDATE_EMPTY.
		 * - If the latest programme has passed: PROGRAM_TABLE_FOR_UPDATE_OUTDATED.
		 * - If less than 3 days of programmes remain: PROGRAM_TABLE_FOR_UPDATE_IN_BG.
		 * - Otherwise: PROGRAM_TABLE_DONT_UPDATE.
		 */
		ShouldDownloadResult result = new ShouldDownloadResult();
		ChakLog.d(TAG, "shouldDownload()");
		
		// Both times are compared through getTimeInMillis, which means as absolute instants
		// whatever the Calendars' zones are.
		Calendar t_now = DatetimeHelper.getMalaysiaTimeNow(); 
		Calendar t_latest = null;
		// On an empty table MAX() returns one row holding NULL, so t_latest stays null.
		String t_latest_str = getTimeLatest(resolver);

		if(t_latest_str!=null) {
			t_latest = DatetimeHelper.getCalendar(t_latest_str);
		}
		
		/* First test for empty program table. */
		if(t_latest == null) {
			ChakLog.d(TAG, "shouldDownload() - yes");
			result.code = PROGRAM_TABLE_FOR_UPDATE_EMPTY;
		} else if(t_now.getTimeInMillis()>t_latest.getTimeInMillis()){
			/* Not empty but the latest programme has passed */
			ChakLog.d(TAG, "shouldDownload() - yes");
			result.code = PROGRAM_TABLE_FOR_UPDATE_OUTDATED;
		} else if((t_now.getTimeInMillis() + 3*24*3600*1000) > t_latest.getTimeInMillis()) {
			/* Less than 3 days of programmes left, update in background */
			ChakLog.d(TAG, "shouldDownload() - yes");
			// 3 days is 259,200,000 ms, which is still within int range, so the int product does
			// not overflow.
			result.code = PROGRAM_TABLE_FOR_UPDATE_IN_BG;
		} else { 
			/* Current time is more than 3 days earlier than latest programme */
			ChakLog.d(TAG, "shouldDownload() - no");
			result.code = PROGRAM_TABLE_DONT_UPDATE;
		}
		
		return result;
	}
	
	public void removeOlder() {
		Calendar t_now = DatetimeHelper.getMalaysiaTimeNow();
		/* Keep programmes from the last 6 hours */
		t_now.add(Calendar.HOUR, -6);
		ChakLog.d(TAG, "removeOlder() than " + ISO8601.fromCalendar(t_now));
		// The cutoff is now minus 6 hours. Rows starting before it are deleted.
		String t_now_str = ISO8601.fromCalendar(t_now);
		Uri uri = ResolverInterface.getUriOfProgram();
		// SQLite compares the result of datetime() as text. The cutoff is therefore only right
		// while timestart is stored in the same text form.
		String selection = "timestart < datetime(?)";
		String[] selectionArgs = {t_now_str}; 
		resolver.delete(uri, selection, selectionArgs);
	}
	
	/**
	 * Returns the latest stored start time as text, or null when there are no programmes.
	 */
	public String getTimeLatest(ContentResolver resolver) {
		String result = null;
		Uri uri = ResolverInterface.getUriOfProgram();
		Cursor cursor = resolver.query(uri, new String[]{"MAX(timestart)"}, null, null, null);
		if(cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		/* Close the cursor */
		cursor.close();
		return result;
	}
}
