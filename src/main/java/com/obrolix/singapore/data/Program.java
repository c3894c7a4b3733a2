/*
 * Holds one programme entry; timeStart is stored as the "timestart" column, while timeStartUnix
 * drives threshold filtering.
 */
package com.obrolix.singapore.data;

import com.belronix.generic.ChakLog;

public class Program {

	public String name;
	public String desc;
	public String channel;
	public String timeStart;
	public Long timeStartUnix;
	public int duration;
	public String episode;

	/**
	 * This debug method dumps relevant fields.
	 */
	public void dump() {
		ChakLog.d("Program dump", "Channel: " + channel + " Program: " + name);
	}
}
