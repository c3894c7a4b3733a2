/*
 * Runs the TV guide sync on the IntentService worker thread and reports its outcome in-process.
 * Each intent creates a TvGuideController and calls startProcess, which can download, prune and
 * refresh tables. The returned RESULT_* code is then broadcast locally under BROADCAST_ACTION in
 * the SERVICE_RESULT extra.
 */
package com.obrolix.singapore.controller;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belronix.generic.ChakLog;

public class TvGuideService extends IntentService {
	public static final String TAG = TvGuideService.class.getSimpleName();
	public static final boolean DEBUG = false;
	
	public static final String BROADCAST_ACTION = "com.obrolix.singapore.channel.ChannelService.BROADCAST_ACTION";
	public static final String SERVICE_RESULT = "com.obrolix.singapore.channel.ChannelService.SERVICE_RESULT";
	
	public TvGuideService() {
		this(TAG);
	}

	public TvGuideService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ChakLog.d(TAG, "onHandleIntent()");
		
		Context context = this.getApplicationContext();
		
		TvGuideController controller = new TvGuideController(context);
		int result = controller.startProcess();
		
		ChakLog.d(TAG, "onHandleIntent() -- Result: "+result);
		
		// The extra carries the int from startProcess, and the broadcast stays inside this app.
		Intent localIntent = new Intent(BROADCAST_ACTION).putExtra(SERVICE_RESULT, result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

}
