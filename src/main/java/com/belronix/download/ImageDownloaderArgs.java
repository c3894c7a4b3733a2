package com.belronix.download;

import android.content.Context;

/**
 * Holds one ImageDownloader run's inputs: the URLs and the save and temp directory paths, which
 * callers set after construction.
 */
public class ImageDownloaderArgs {
	public Context context;
	public String[] urls = null;
	public String savePath = null;
	public String tempPath = null;
	
	
	public ImageDownloaderArgs(Context c) {
		this.context = c;
	}
}
