/*
 * Builds File objects for two fixed folders under the external storage root, one also offered as
 * an absolute path string; nothing is created on disk.
 */
package com.belronix.bitmap;

import android.os.Environment;

import java.io.File;

public class PathManager {

    public static final String TAG = PathManager.class.getSimpleName();
    private static final boolean DEBUG = false;


    public static File getTempPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "TempFiles");
    }

    public static File getAppExternalPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "MalaysiaTvGuide");
    }

    public static String getAppExternalPathInString() {
        return getAppExternalPath().getAbsolutePath();
    }
}
