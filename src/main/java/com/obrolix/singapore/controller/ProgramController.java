/*
 * Reads program names and writes TV guide programs into the content provider. A parsed TVGuide
 * goes through add(TVGuide, Long), which filters each Program by start time and inserts the kept
 * ones through the silent-program URI. After the loop it sends one change notification for the
 * program URI.
 */
package com.obrolix.singapore.controller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.belronix.generic.ChakLog;
import com.obrolix.singapore.data.Program;
import com.obrolix.singapore.data.TVGuide;
import com.obrolix.singapore.database.ResolverInterface;

public class ProgramController {
	public static final String TAG = ProgramController.class.getSimpleName();
	public static final boolean DEBUG = false;
	
	private Context context;
	private ResolverInterface resolverIf;
	private ContentResolver resolver;
	
	public ProgramController(Context context) {
		this.context = context;
		
		this.resolverIf = ResolverInterface.getInstance();
		this.resolver = context.getContentResolver();
	}
	
	public int getNowShowing_id(int serviceId) {
		/* Lookup is not implemented; always reports no program */
		int result = -1;
		return result;
	}

	/**
	 * Return the string name based on the program _id in database.
	 *
	 * @param serviceId
	 * @return program name string. Empty if no current showing is found.
	 */
	public String getCurrentShowNameByServiceId(int serviceId) {
		ChakLog.d(TAG,"getCurrentShowName: serviceId is"+serviceId);
		int program_id = getNowShowing_id(serviceId);
		ChakLog.d(TAG,"getCurrentShowName: program _id is" + program_id);
		String result = "";
		// Since getNowShowing_id returns -1, this test fails and the method returns an empty
		// string.
		if(program_id>0) result = this.resolverIf.getProgramName(resolver, program_id);
		return result;
	}

	public String getCurrentShowNameById(int _id) {
		/* Given program_id, return program_name */
		String result = "";
		// Ids of zero or below return "" without querying.
		if(_id>0) result = this.resolverIf.getProgramName(resolver, _id);
		return result;
	}

	private void add(Program program) {
		// Rows go in through the silent-program URI, and observers are notified once by
		// add(TVGuide, Long) rather than once per row.
		Uri uri = ResolverInterface.getUriOfSilentProgram();
		ContentValues values = new ContentValues();
		values.put("name", program.name);
		values.put("desc", program.desc);
		values.put("channel", program.channel);
		values.put("timestart", program.timeStart);
		values.put("duration", program.duration);
		values.put("episode", program.episode);
		this.resolver.insert(uri, values);
	}
	
	public void add(Program program, Long threshold) {
		// The comparison is strict and in Unix seconds. With a threshold of 1000, a program at
		// 1000 is skipped and one at 1001 is inserted, so a threshold of 0 keeps every positive
		// start time.
		if(program.timeStartUnix>threshold) {
			add(program);
		}
	}
	
	public void add(TVGuide tvGuide, Long threshold) {
		for(Program program : tvGuide.programs) {
			add(program, threshold);
		}
		// This runs once after all inserts, so observers reload a single time per guide.
		this.context.getContentResolver().notifyChange(ResolverInterface.getUriOfProgram(), null);
	}

	
	@SuppressWarnings("unused")
	private void removeAll() {
		/* Not in use. Use removeOlder() from TvGuideController. */
		resolver.delete(ResolverInterface.getUriOfChannel(), null, null);
	}
}
