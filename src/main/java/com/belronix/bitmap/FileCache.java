/*
 * Maps image URLs to files in one cache directory, which is created at construction if missing;
 * callers read and write the returned files themselves.
 */
package com.belronix.bitmap;

import android.content.Context;

import java.io.File;

/**
 * Cache files for downloaded images, one per URL, in customCache when given, else in the app's
 * cache directory.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context, File customCache) {
        // A null customCache falls back to the app cache directory, and mkdirs also succeeds
        // quietly when the directory already exists.
        cacheDir = (customCache != null) ? customCache : context.getCacheDir();
        cacheDir.mkdirs();
    }

    /**
     * The file is named by the URL's hash code, so the same URL always maps to the same file.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
