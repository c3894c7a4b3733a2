/*
 * Rebuilds the channel table from the distinct channel names found in the program table. refresh
 * reads those names, deletes every channel row, and then inserts one row per name with a logo URL
 * from ChannelLogoManager.
 */
package com.obrolix.singapore.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.obrolix.singapore.database.ResolverInterface;

public class ChannelController {
	public static final String TAG = ChannelController.class.getSimpleName();
	public static final boolean DEBUG = false;
	
	private Context context;
	private ResolverInterface resolverIf;
	private ContentResolver resolver;
	
	public ChannelController(Context context) {
		this.context = context;
		
		this.resolverIf = ResolverInterface.getInstance();
		this.resolver = context.getContentResolver();
	}
	
	public void refresh() {
		/* Get unique channel names from program */
		Cursor cursor = this.resolver.query(ResolverInterface.getUriOfUniqueProgramChannel(), 
				new String[]{"channel"}, null, null, null);
		
		// The old rows are cleared before re-adding, so a channel that no longer appears among
		// programs drops out.
		this.removeAll();
		
		while(cursor.moveToNext()) {
			this.add(cursor.getString(0));
		}
		cursor.close();
	}
	
	public void add(String channelName) {
		// The logo URL strips all whitespace, so "Channel 5" gives BASE_URL + "Channel5.png".
		this.resolverIf.addToChannel(resolver, channelName, 
				ChannelLogoManager.createUrl(channelName));
	}

	public void removeAll() {
		this.resolver.delete(ResolverInterface.getUriOfChannel(), null, null);
	}
}
