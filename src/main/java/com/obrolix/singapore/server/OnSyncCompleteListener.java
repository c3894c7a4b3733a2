/*
 * Callback receiving a sync's JSON result and HTTP response code.
 */
package com.obrolix.singapore.server;

import org.json.JSONObject;

public interface OnSyncCompleteListener{
	public void onSyncComplete(JSONObject jObj, int httpResponseCode);
}
