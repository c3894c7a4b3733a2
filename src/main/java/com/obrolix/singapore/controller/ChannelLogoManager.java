package com.obrolix.singapore.controller;

import com.obrolix.singapore.server.ServerSettings;

public class ChannelLogoManager {

	public static final int LOGO_WIDTH = 150;

	private static final String BASE_URL = ServerSettings.API_ROOT + "Images/";

	/**
	 * Whitespace is stripped, so "Channel 5" gives BASE_URL + "Channel5.png". A null channelName
	 * throws.
	 */
	public static String createUrl(String channelName) {
		/* Logo file name is the channel name without whitespace */
		String result = BASE_URL + channelName.replaceAll("\\s", "" ) + ".png";
		return result;
	}
}
