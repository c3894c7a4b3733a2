/*
 * Builds app-store links and opens them with view intents. The store-selection switches are fixed
 * on index 0, so the Uri getters return market-scheme links, while getAppStoreUrl gives an https
 * web link. The no-argument variants fill in this app's own package. The goto methods wrap those
 * Uris in a view intent and start it from the caller's context.
 */
package com.belronix.marketing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStoreManager {
	
	public static final String TAG = AppStoreManager.class.getSimpleName();
	
	public static Uri getDeveloperStoreUri(){
		String s = null;
		// App store in use: 0 = Google Play, 1 = Amazon, 2 = Samsung
		switch (0) {
		case 2:
			throw new RuntimeException("Unsupported app store");
		case 1:
			throw new RuntimeException("Unsupported app store");
		case 0:
			s = "market://search?q=pub:Example Studio";
			break;
		default:
			break;
		}
		return Uri.parse(s);
	}
	
	public static Uri getAppStoreUri(String packageName){
		String s = null;
		// App store in use: 0 = Google Play, 1 = Amazon, 2 = Samsung
		switch (0) {
		case 2:
			s = "samsungapps://ProductDetail/" + packageName;
			break;
		case 1:
			s = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
			break;
		case 0:
			s = "market://details?id=" + packageName;
			break;
		default:
			break;
		}
		
		return Uri.parse(s);
	}
	
	public static String getAppStoreUrl(String packageName){
		return "https://play.google.com/store/apps/details?id="+packageName;
	}
	
	public static String getAppStoreUrl(){
		return getAppStoreUrl("com.obrolix.singapore");
	}
	
	public static Uri getAppStoreUri() {
		return getAppStoreUri("com.obrolix.singapore");
	}
	
	public static boolean isOnSamsungAppStore(){
		return false;
	}
	
	public static void gotoDeveloperPage(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(getDeveloperStoreUri());
	    // Every exception from startActivity is printed and dropped, so the call returns normally
	    // even when no installed app handles the market scheme.
	    try {
	    	context.startActivity(intent);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public static void gotoAppStore(Activity activity){
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(getAppStoreUri());
	    // Only a missing handler is swallowed here, and silently; any other failure reaches the
	    // caller.
	    try {
	    	activity.startActivity(intent);
	    } catch (ActivityNotFoundException anfe) {
		}
	}
	
	public static void gotoWebsite(Context context){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
		// There is no try here, so an ActivityNotFoundException from a device without a browser
		// reaches the caller.
		context.startActivity(browserIntent);
	}
	
}
