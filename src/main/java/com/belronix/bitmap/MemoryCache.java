package com.belronix.bitmap;

/**
 * In-memory bitmap cache. BitmapLoader keeps one, but stores nothing in it yet.
 */
public class MemoryCache {
}
