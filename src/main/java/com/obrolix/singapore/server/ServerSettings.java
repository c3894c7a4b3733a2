package com.obrolix.singapore.server;

public class ServerSettings {
	public static final String TAG = ServerSettings.class.getSimpleName();
	
	public static final String HOST = "http://msnchansea.vo.msecnd.net";
	/**
	 * Paths below are appended directly, so keep the trailing slash.
	 */
	public static final String API_ROOT = HOST + "/AFP/seahost/tvlisting/xml/";
	public static final String ALL_INFO = API_ROOT + "MSN_TV.xml";
		
}
