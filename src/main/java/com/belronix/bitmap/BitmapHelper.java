/*
 * Computes a BitmapFactory subsampling factor from image bounds already read into the options, and
 * builds or parses the string tags that join an image id to a shared prefix.
 */
package com.belronix.bitmap;

import android.graphics.BitmapFactory;

import com.belronix.generic.ChakLog;

public class BitmapHelper {

    public static final String TAG = "BitmapHelper";

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return calculateInSampleSize(options, reqWidth, reqHeight, false);
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight, boolean toDebug) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        ChakLog.d(TAG, toDebug, "reqHeight: " + reqHeight + " options.outHeight: " + options.outHeight);
        ChakLog.d(TAG, toDebug, "reWidth: " + reqWidth + " options.outWidth: " + options.outWidth);

        // Example: a 1000x800 image with a 200x100 request is wider than tall, so the factor is
        // round(800 / 100) = 8, while an image inside both limits keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // Scale by the shorter side of the image
            if (width > height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        ChakLog.d(TAG, toDebug, "inSampleSize: " + inSampleSize);
        return inSampleSize;
    }

    public static String makeTag(int showId) {
        return BitmapLoader.IMAGE_TAG_PREFIX + showId;
    }

    public static int getBmpIdFromTag(String tag) {
        // Strips every occurrence of the prefix and parses what is left, so makeTag(42) gives back
        // 42; any other leftover text throws NumberFormatException.
        return Integer.parseInt(tag.replace(BitmapLoader.IMAGE_TAG_PREFIX, ""));
    }

}
