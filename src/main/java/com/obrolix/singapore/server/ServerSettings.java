package com.obrolix.singapore.server;

public class ServerSettings {
	public static final String TAG = ServerSettings.class.getSimpleName();
	
	/**
	 * The listing server. The tvguide.host system property, when set, points the app at another one.
	 */
	public static final String HOST = System.getProperty("tvguide.host", "http://msnchansea.vo.msecnd.net");
	/**
	 * Paths below are appended directly, so keep the trailing slash.
	 */
	public static final String API_ROOT = HOST + "/AFP/seahost/tvlisting/xml/";
	public static final String ALL_INFO = API_ROOT + "MSN_TV.xml";
		
}
