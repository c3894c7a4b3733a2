/*
 * Shared helpers for the Robolectric tests. They start one loopback listing server per JVM and put
 * its address in the tvguide.host property, run the sync service an activity queued, and wait by
 * polling. Accessors wait for a list's loader before binding its rows. Robolectric runs work
 * posted to the main looper only when the looper is idled, so waitUntil and runRequestedSync both
 * idle it.
 */
package com.obrolix.singapore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrolix.singapore.controller.TvGuideService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

import stub.ListingServer;

/** Test helpers: the listing stand-in, the host's part of a sync, waiting on background work, the screens' lists. */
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
        // handleIntent runs the service's work on this thread, so the sync is over when it
        // returns.
        Robolectric.buildIntentService(TvGuideService.class, intent).create().handleIntent();
        // Runs everything the sync posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders and image loads work on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep plus an idle, roughly ten seconds before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again because the loop also ends when the rounds run out.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** This process's open files whose path starts with this text ("socket:" for sockets), from Linux's /proc/self/fd. */
    public static long openFiles(String pathStart) {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // A descriptor that closes between listing and reading makes the read fail and
                    // is not counted.
                    return Files.readSymbolicLink(fd).toString().startsWith(pathStart);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A start time in the listing's form, e.g. 2026-12-16T05:00:00.000Z. */
    public static String utc(long millis) {
        // A new formatter on each call, fixed to UTC; for example, 0 gives
        // 1970-01-01T00:00:00.000Z.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(millis);
    }

    /** The channel list once its loader has delivered rows. */
    public static ListView channelList(MainActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.channel_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The programme list once its loader has delivered rows. */
    public static ListView programList(MainActivity activity) throws Exception {
        // The fragment's root view is itself the ListView.
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.program_list_frag).getView();
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The row bound at this position, as the list binds it. */
    public static View row(ListView list, int position) {
        // No convertView is passed, so the adapter inflates and binds a new row. This works for
        // rows that are off screen, but the result is not one of the list's own children.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the channel row with this name. */
    public static void choose(MainActivity activity, String channel) throws Exception {
        ListView channels = channelList(activity);
        // Every row whose name matches is clicked, with the adapter's own row id; if none matches,
        // nothing happens and no error is raised.
        for (int i = 0; i < channels.getCount(); i++) {
            View row = row(channels, i);
            if (text(row, R.id.txt_channel_name).equals(channel)) {
                channels.performItemClick(row, i, channels.getAdapter().getItemId(i));
            }
        }
    }
}
