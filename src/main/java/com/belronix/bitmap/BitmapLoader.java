/*
 * Loads one image from a URL into a BitmapDrawable on a background AsyncTask. It reads a file
 * cache first and downloads into that same file when the cached copy cannot be decoded. Each
 * decode is subsampled toward the ImageView's width and imageHeight, each at least 50 dp, and the
 * bitmap may be cropped to a square. The task reads the URL, height, cropping and debug settings
 * while it runs, so they should be set before load(); the finished drawable reaches the listener
 * on the UI thread.
 */
package com.belronix.bitmap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.belronix.generic.ChakLog;
import com.belronix.generic.DensityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {

    // CONSTANTS
    public static final boolean DEBUG = false;
    public static final String TAG = BitmapLoader.class.getSimpleName();

    public static final int THUMBNAIL_SIZE = 200;
    public static final int CROP_LENGTH    = 150;
    private static final int MIN_REQ_HEIGHT_DP = 50;
    private static final int MIN_REQ_WIDTH_DP  = 50;

    private static final int CACHE_DIV_FACTOR = 8;
    public static final String IMAGE_TAG_PREFIX = "IMAGE_ID_";

    // CLASS VARIABLES
    String urlString = null;
    ImageView imgView;
    MemoryCache memoryCache;
    FileCache fileCache;
    /**
     * Treated as a pixel height in decodeFile, where it is raised to at least 50 dp in pixels, so
     * this default only wins on densities below 1.
     */
    int imageHeight = MIN_REQ_HEIGHT_DP;
    BitmapLoaderTask task;
    DensityManager dm;
    boolean enableCropping = false;
    private boolean debug = DEBUG;

    /**
     * Called from onPostExecute without a null check, so it has to be set before a load finishes.
     */
    public OnLoadCompleteListener onLoadCompleteListener;

    public interface OnLoadCompleteListener {
        public void onLoadComplete(BitmapDrawable bmpDrawable);
    }

    public BitmapLoader(ImageView imageView, OnLoadCompleteListener listener) {
        this(imageView, null, listener);
    }

    public BitmapLoader(ImageView imageView, String url, OnLoadCompleteListener listener) {
        this(imageView, url, null, listener);
    }

    public BitmapLoader(ImageView imgView, String url, File customCache, OnLoadCompleteListener listener) {
        this.urlString = url;
        this.imgView = imgView;
        this.onLoadCompleteListener = listener;
        this.fileCache   = new FileCache(imgView.getContext(), customCache);
        this.memoryCache = new MemoryCache();
    }

    @SuppressLint("NewApi")
    public void load() {
        // A null or empty URL hides the ImageView and starts no task, so the listener is never
        // called for it.
        if ((urlString != null) && (urlString.length() > 0)) {
            task = new BitmapLoaderTask();

            ChakLog.d(TAG, debug, "load: imageHeight is " + imageHeight);

            // From Honeycomb on, plain execute runs AsyncTasks one after another; the thread pool
            // lets several loaders fetch at once. The empty argument is ignored because the task
            // reads urlString.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
            else {
                task.execute("");
            }

            ChakLog.d(TAG, debug, "load(): Url: " + urlString);
        }
        else {
            imgView.setVisibility(View.GONE);
        }
    }

    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    public void cancel() {
        // Needs a prior load(), since task is only created there; interrupting lets the task's
        // isCancelled checks stop it between steps, and a cancelled task skips onPostExecute.
        task.cancel(true);
    }

    public void setUrl(String url) {
        this.urlString = url;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        ChakLog.d(TAG, debug, "setImageHeight: imageHeight is " + this.imageHeight);
    }

    public int getMinReqWidth() {
        // Floor for the requested width in decodeFile, the 50 dp constant expressed in pixels.
        return (int) DensityManager.convertDpToPixel(MIN_REQ_WIDTH_DP, imgView.getContext());
    }

    public int getMinReqHeight() {
        return (int) DensityManager.convertDpToPixel(MIN_REQ_HEIGHT_DP, imgView.getContext());
    }

    public void setCropping(boolean toCrop) {
        this.enableCropping = toCrop;
    }

    private boolean isCroppingEnabled() {
        return enableCropping;
    }

    /**
     * Runs getBitmap off the UI thread and hands the wrapped result to the listener; all its state
     * comes from the enclosing loader.
     */
    class BitmapLoaderTask extends AsyncTask<String, String, BitmapDrawable> {

        @Override
        protected BitmapDrawable doInBackground(String... fileName) {
            BitmapDrawable drawable = null;
            Long timeThen = System.currentTimeMillis();

            ChakLog.d(TAG, debug, "doInBackground(): imageHeight is " + imageHeight);

            // Cancellation is checked before and after the blocking load, so a cancelled task
            // returns null and AsyncTask reports it through onCancelled instead of onPostExecute.
            if (! isCancelled()) {
                Bitmap bmp = getBitmap(urlString);

                if (! isCancelled()) { // Second check of task cancel
                    // If loading failed, bmp is null and the drawable is still built, so the
                    // listener can receive a drawable with no bitmap.
                    drawable = new BitmapDrawable(imgView.getResources(), bmp);

                    Long diff = System.currentTimeMillis() - timeThen;
                    ChakLog.d(TAG, debug, "Load complete (" + diff + " ms)");
                }
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            onLoadCompleteListener.onLoadComplete(result);
        }

        /**
         * Tries the cached file first; only when that yields no bitmap does it open the URL,
         * stream the body into the cache file and decode that file again, so the downloaded copy
         * serves later calls. Returns null on cancellation or on any failure.
         */
        private Bitmap getBitmap(String url) {
            //from SD cache
            Bitmap b = null;

            File cacheFile = fileCache.getFile(url);
            // A missing or unreadable cache file decodes to null, which sends control on to the
            // download.
            b = decodeFile(cacheFile);

            if (b == null) {
                if (isCancelled()) {
                    return null;
                }

                // Try to fetch from HTTP
                HttpURLConnection conn;
                InputStream is = null;
                OutputStream os = null;

                try {
                    URL imageUrl = new URL(url);

                    conn = (HttpURLConnection) imageUrl.openConnection();
                } catch (Exception ex) {
                    ex.printStackTrace();

                    return null;
                }

                try {
                    if (isCancelled()) {
                        return null;
                    }

                    // 30 s for connecting and for each read, with redirects followed on this
                    // connection.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);
                    is = conn.getInputStream();
                    os = new FileOutputStream(cacheFile);

                    if (isCancelled()) {
                        is.close();
                        os.close();
                        conn.disconnect();

                        return null;
                    }

                    Utils.copyStream(is, os);
                    // Closed before decoding so the whole body is on disk when decodeFile reopens
                    // the file.
                    os.close();

                    if (isCancelled()) {
                        is.close();
                        os.close();
                        conn.disconnect();

                        return null;
                    }

                    Bitmap origBmp = decodeFile(cacheFile);

                    if (isCancelled()) {
                        is.close();
                        os.close();
                        conn.disconnect();

                        return null;
                    }

                    if (isCroppingEnabled()) {
                        int precropWidth = origBmp.getWidth();
                        int precropHeight = origBmp.getHeight();
                        // Crops the top-left square whose side is the shorter edge, e.g. a 300x200
                        // bitmap becomes 200x200 taken from (0, 0).
                        int cropDimen = Math.min(precropWidth, precropHeight);

                        ChakLog.d(TAG, debug, "Crop dimen: " + cropDimen);

                        if (isCancelled()) {
                            is.close();
                            os.close();
                            conn.disconnect();

                            return null;
                        }

                        b = Bitmap.createBitmap(origBmp, 0, 0, cropDimen, cropDimen);
                    }
                    else {
                        b = origBmp;
                    }

                    is.close();
                    os.close();
                    conn.disconnect();

                    return b;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A download cut short leaves a partial file, which must not be served later.
                    cacheFile.delete();

                    return null;
                }

                finally {
                    // Runs on every exit, including the cancellation returns that already closed
                    // these; errors from a second close are ignored.
                    try {
                        if (os != null) os.close();
                        if (is != null) is.close();
                    } catch (IOException e) { }
                    conn.disconnect();
                }
            } else {
                return b;
            }

        }

        /**
         * Decodes in two passes: the first reads only the bounds, the second decodes pixels with
         * the computed sample size, so a large image never has to be held at full size.
         */
        private Bitmap decodeFile(File f) {
            // decodes image and scales it to reduce memory consumption
            ChakLog.d(TAG, debug, "decodeFile(): imageHeight is " + imageHeight);

            try {
                // decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                try (FileInputStream in = new FileInputStream(f)) {
                    BitmapFactory.decodeStream(in, null, o);
                }

                if (isCancelled()) {
                    return null;
                }

                // decode with sample size
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                ChakLog.d(TAG, debug, "getminwidth:" + getMinReqWidth());
                ChakLog.d(TAG, debug, "reqwidth:" + Math.max(imgView.getWidth(), getMinReqWidth()));
                // Requested width is the view's current width or the 50 dp floor, whichever is
                // larger; a view not yet laid out reports 0, so the floor applies.
                int sampleSize = BitmapHelper.calculateInSampleSize(o,
                        Math.max(imgView.getWidth(), getMinReqWidth()),
                        Math.max(imageHeight, getMinReqHeight()),
                        debug);
                ChakLog.d(TAG, debug, "Sample size is " + sampleSize);
                o2.inSampleSize = sampleSize;

                if (isCancelled()) {
                    return null;
                }

                try (FileInputStream in = new FileInputStream(f)) {
                    return BitmapFactory.decodeStream(in, null, o2);
                }
            } catch (IOException e) {
            }

            // Reached when either pass throws an IOException, for example when the cache file does
            // not exist yet.
            return null;
        }

    }
}
