/*
 * An image view that hands fetching to a BitmapLoader and uses two flags, loading and loaded, to
 * block duplicate loads. A load creates or reuses one loader, gives it the target height and the
 * cropping choice, and starts it. The loader reports back through onLoadComplete, which sets the
 * drawable, flips the flags and notifies an optional listener. cancelTask or clear must run before
 * the same view can load again.
 */
package com.belronix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belronix.bitmap.BitmapLoader;
import com.belronix.generic.ChakLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class SmartImageView extends ImageView implements BitmapLoader.OnLoadCompleteListener{
	public final static String TAG = SmartImageView.class.getSimpleName();
	public final static boolean DEBUG = false;
	private String urlString;
	/**
	 * Held weakly, so the loader can be collected between loads; getBmpLoader then builds a fresh
	 * one on the next configured call.
	 */
	private WeakReference<BitmapLoader> bmpLoader;
	private int imageHeight;
	private boolean loading = false;
	private boolean loaded = false;
	BitmapLoader.OnLoadCompleteListener onLoadCompleteListener;
	boolean enableCropping = false;
	boolean debug = false;
	File customCache = null;
	
	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct();
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct();
	}

	public SmartImageView(Context context) {
		super(context);
		construct();
	}

	private void construct() {
		
	}
	
	public void setCustomCache(File file){
		customCache = file;
	}
	
	public void setDebug(boolean bool){
		debug = bool;
	}
	
	public void setOnLoadCompleteListener(BitmapLoader.OnLoadCompleteListener listener){
		onLoadCompleteListener = listener;
	}
	
	public void setUrl(String url) {
		urlString = url;
	}
	
	public void load() {
		load(urlString);
	}
	
	public void load(String url){
		// Runs only when the view is neither loaded nor loading. For example, a second load on a
		// finished image is ignored until cancelTask or clear resets both flags.
		if(readyToLoad()) {
			setLoading(true);
			BitmapLoader bl = getBmpLoader(url);
			if(customCache!=null){
				ChakLog.d(TAG, debug, "load: customCache is "+ customCache.getAbsolutePath());
			}
			if(customCache==null){
				ChakLog.d(TAG, debug, "load: customCache is null");
			}
			bl.setImageHeight(imageHeight);
			bl.setCropping(enableCropping);
			bl.load();
		}
	}
	
	public void setCropping(boolean toCrop){
		enableCropping = toCrop;
	}
	
	private boolean isCroppingEnabled(){
		return enableCropping;
	}
	
	@SuppressLint("NewApi")
	public void clear(){
		try{
			getBmpLoader().cancel();
		}catch(Exception e){}
		
		// The drawable is removed only after a finished load; a view that is still loading keeps
		// whatever it shows.
		if(!isLoading() && isLoaded()){
			setImageDrawable(null);
		}
		setLoading(false);
		setLoaded(false);
	}
	
	public void cancelTask(){
		ChakLog.d(TAG, debug, "cancelTask");
		try{
			getBmpLoader().cancel();
		}catch(Exception e){
			//Exception will be raise if BmpLoader is not available - can be ignored
		}
		
		setLoading(false);
		setLoaded(false);
	}
	
	public boolean readyToLoad(){
		return !isLoaded() && !isLoading();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean bool) {
		loaded = bool;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean bool) {
		loading = bool;
	}

	public BitmapLoader getBmpLoader(){
		// Only looks up the held loader and never creates one, so it returns null before the first
		// load; clear and cancelTask catch the resulting exception.
		return getBmpLoader("",true);
	}

	public BitmapLoader getBmpLoader(String url) {
		return getBmpLoader(url, false);
	}
	
	public BitmapLoader getBmpLoader(String url, boolean noConfigure){
		BitmapLoader bl = null;
		try{
			// The field is null before the first configured call, so the exception is caught and
			// bl stays null.
			bl = bmpLoader.get();
		}catch(Exception e){}
		
		// customCache and debug are read only when a new loader is built. Changing them later does
		// not reach a loader that is still held; only the height and url are refreshed.
		if(!noConfigure) {
			if(bl==null){
				bl = new BitmapLoader(this, url, customCache, this);
				bl.setDebug(debug);
				bl.setImageHeight(imageHeight);
				bmpLoader = new WeakReference<BitmapLoader>(bl);
			}else{
				bl.setImageHeight(imageHeight);
				bl.setUrl(url);
			}
		}
		
		return bl;
	}
	
	public void setImageHeight(int height){
		imageHeight = height;
	}

	@Override
	public void onLoadComplete(BitmapDrawable bd) {
		setImageDrawable(bd);
		setLoading(false);
		setLoaded(true);
		
		if(onLoadCompleteListener!=null){
			onLoadCompleteListener.onLoadComplete(bd);
		}
	}
}
