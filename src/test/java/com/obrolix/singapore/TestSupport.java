package com.obrolix.singapore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obrolix.singapore.controller.TvGuideService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.ListingServer;

/** Test helpers: the listing stand-in, the host's part of a sync, waiting on background work. */
public class TestSupport {

    /** Starts the listing stand-in once per JVM and points the app at it (before ServerSettings loads). */
    public static void useListingStandIn() throws IOException {
        if (System.getProperty("tvguide.host") == null) {
            System.setProperty("tvguide.host", ListingServer.start());
        }
    }

    /** Runs the TvGuideService that the activity asked for, as Android would, and delivers its broadcasts. */
    public static void runRequestedSync(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(TvGuideService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders and image loads work on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** A start time in the listing's form, e.g. 2026-12-16T05:00:00.000Z. */
    public static String utc(long millis) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(millis);
    }
}
