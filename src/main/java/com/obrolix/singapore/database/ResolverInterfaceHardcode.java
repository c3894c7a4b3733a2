/*
 * Redeclares the UNIQUE and SILENT URI builders of ResolverInterface with identical paths, plus
 * its own static instance field and getInstance. Static methods are hidden rather than overridden,
 * so the class named at the call decides which one runs. Its getInstance stores a plain
 * ResolverInterface, not this subclass, in a field separate from the parent's.
 */
package com.obrolix.singapore.database;

import android.net.Uri;

public class ResolverInterfaceHardcode extends ResolverInterface{
	private static final String TAG = "ResolverInterfaceHardcode";
	private static ResolverInterface resolverInterface;

	public static Uri getUriOfUniqueProgramChannel() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("UNIQUE");
		builder.appendPath("program");
		builder.appendPath("channel");
		return builder.build();
	}
	public static Uri getUriOfSilentProgram() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority("com.obrolix.singapore.database.DatabaseContentProvider");
		builder.appendPath("SILENT");
		builder.appendPath("program");
		return builder.build();
	}
	
	public static ResolverInterface getInstance(){
		if(resolverInterface == null){
			resolverInterface = new ResolverInterface();
		}
		return resolverInterface;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
