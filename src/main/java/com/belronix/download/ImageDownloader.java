/*
 * Downloads a list of image URLs on an AsyncTask background thread into a save directory, naming
 * each file by its URL's hashCode. For each URL, a file of that name in the temp directory is
 * copied to the save directory; otherwise the image is fetched over HTTP and written straight to
 * the save path. The first failure sets the result's flag false and ends the loop. Progress counts
 * reach the progress listener on the UI thread, and the final VerboseBoolean reaches the
 * completion listener in onPostExecute.
 */
package com.belronix.download;

import android.os.AsyncTask;

import com.belronix.generic.ChakLog;
import com.belronix.generic.VerboseBoolean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<ImageDownloaderArgs, Integer, VerboseBoolean> {
	public final static String TAG = ImageDownloader.class.getSimpleName();
	public static final boolean DEBUG = false;
	
	
	public OnDownloadCompleteListener onDownloadCompleteListener;
	
	public OnProgressUpdateListener onProgressUpdateListener;
	
	public void setOnDownloadCompleteListener(OnDownloadCompleteListener l) {
		this.onDownloadCompleteListener = l;
	}
	
	public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
		this.onProgressUpdateListener = l;
	}
	
	/**
	 * Reads only parameters[0]. The result starts true and becomes false at the first failed
	 * image, after which the remaining URLs are not processed.
	 */
	protected VerboseBoolean doInBackground(ImageDownloaderArgs... parameters) {
		
		VerboseBoolean bool = new VerboseBoolean();
		bool.bool = true;
		ImageDownloaderArgs args = parameters[0];
		
		String destinationDir = args.savePath;
		String cacheDir = args.tempPath;
		
		File destDir = new File(destinationDir);
		
		File cacheDirFile = new File(cacheDir);
		
		// Make directory if not there
		if (destDir.exists() == false) {
			ChakLog.d(TAG, destDir.getAbsolutePath() + " doesnt exist");
			// Creates any missing parent directories as well.
			destDir.mkdirs();
		}
		
		if(cacheDirFile.exists() == false) {
			ChakLog.d(TAG, cacheDirFile.getAbsolutePath() + " doesnt exist");
			cacheDirFile.mkdirs();
		}
		// Starts at 1 so each published value is the number of images finished so far, e.g. 1
		// after the first cached copy.
		int numCompletedImages = 1;
		// For each URL
		ChakLog.d(TAG, DEBUG, "Number of images to work on: " + args.urls.length);
		for (String url : args.urls) {		
			ChakLog.d(TAG, DEBUG, "Current image: " + url);
			// String.hashCode is fixed for a given string, so the same URL always maps to the same
			// file name; a negative hash keeps its minus sign in the name.
			String imageName = url.hashCode() + "";
			
			if (cacheDir != null) {
				String fullCachePath = cacheDir + "/" + imageName;
				String fullSavePath = destinationDir + "/" + imageName;
				ChakLog.d(TAG, DEBUG, "Full cache path is " + fullCachePath);
				ChakLog.d(TAG, DEBUG, "Full save path is " + fullSavePath);
				
				File cacheFile = new File(fullCachePath);
				
				if (cacheFile.exists() == false)  { 
					HttpURLConnection urlConnection = null;
					InputStream is = null;
					try {  
					    // Allows 30 seconds to connect and 30 seconds for each read, and follows
					    // redirects.
					    urlConnection = (HttpURLConnection) new URL(url).openConnection();  
					    urlConnection.setConnectTimeout(30000);  
					    urlConnection.setReadTimeout(30000);  
					    urlConnection.setInstanceFollowRedirects(true);   
					    
					    is = urlConnection.getInputStream();  
					    OutputStream os = new FileOutputStream(fullSavePath);   
					    byte buffer[] = new byte[1024]; 
					    
					    try {
						    int numberRead; 
						    
						    // read returns -1 at end of stream, which ends the copy.
						    while ((numberRead = is.read(buffer, 0, buffer.length)) >= 0) {  
						        os.write(buffer, 0, numberRead);     
						    }
						    //download this content to device Memory  
					    }
					    catch(Exception e) {
					    	bool.bool = false;
							e.printStackTrace();
		            		// Leaves the for loop, so later URLs are skipped; the finally blocks
		            		// still run first.
		            		break;
					    }
					    finally {
					    	os.close();    
					    }
					}
					catch(Exception e2) {
						bool.bool = false;
		            	e2.printStackTrace();  
		            	break;
					}
					finally {
						// Runs before each break too, so the network stream and connection are freed.
						try {
							if (is != null) is.close();
						} catch (IOException e) { }
						if (urlConnection != null) urlConnection.disconnect();
					}
				}
				else {
					ChakLog.d(TAG, DEBUG, "Cache exists for image at " + url);
					File destFile = new File(fullSavePath);
					if(destFile.exists() == false) {
						try {
							// An empty destination file is created first, and copy then fills it.
							destFile.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
							bool.bool = false;
							break;
						}
					}
					else {
						ChakLog.d(TAG, DEBUG, "Destination file already exists");
					}
					
					try {
						copy(cacheFile, destFile);
					}
					catch(Exception e) {
						e.printStackTrace();
						bool.bool = false;
						break;
					}
					
					// Progress is reported only for images copied from the cache
					publishProgress(numCompletedImages);
					// Counted only after a successful copy, so the next published value is one
					// higher.
					numCompletedImages++;
				}
	            
			}


		}
		return bool;
	} //end doInBackground
	
	/**
	 * Runs on the UI thread and forwards only the first value of each publishProgress call.
	 */
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		
		if(this.onProgressUpdateListener != null) {
			this.onProgressUpdateListener.onProgressUpdate(progress[0]);
		}
	}
	/**
	 * Receives the value returned by doInBackground, on the UI thread.
	 */
	protected void onPostExecute(VerboseBoolean finalBoolean) {
		if(onDownloadCompleteListener != null)
			onDownloadCompleteListener.onDownloadComplete(finalBoolean);
	}
	
	/**
	 * try-with-resources closes both streams even when a read or write throws. The loop ends once
	 * read returns -1.
	 */
	public void copy(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {

		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
	    }
	}
	
	public interface OnDownloadCompleteListener {
		public void onDownloadComplete(VerboseBoolean finalBoolean);
	}
	
	public interface OnProgressUpdateListener {
		public void onProgressUpdate(int progress);
	}
}
