/*
 * A BitmapDrawable that also remembers the BitmapLoadingTask producing its image, held only weakly
 * so the drawable never keeps that task alive.
 */
package com.belronix.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncBitmapDrawable extends BitmapDrawable {

    public static final String TAG = AsyncBitmapDrawable.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Cleared by the garbage collector once nothing else refers to the task.
     */
    private WeakReference<BitmapLoadingTask> bmpTaskRef;


    public AsyncBitmapDrawable(Resources res, Bitmap bitmap,
                               BitmapLoadingTask bitmapTask) {
        super(res, bitmap);
        bmpTaskRef = new WeakReference<BitmapLoadingTask>(bitmapTask);
    }

    public BitmapLoadingTask getBmpTask() {
        try {
            // Returns null after the task has been collected.
            BitmapLoadingTask bmpTask = bmpTaskRef.get();
            return bmpTask;
        }
        catch (Exception e) { }
        return null;
    }

    public void cancelTask() {
    }

}
