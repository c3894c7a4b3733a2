/*
 * Drives the sync path from start to finish: launching MainActivity queues TvGuideService, and
 * runRequestedSync runs it against the loopback listing server. The tests then check the loading
 * dialog, any toast, the channel and programme tables, and TvGuideController's choice to download,
 * prune or skip. Dialogs and toasts are read from Robolectric's shadows, which keep the latest
 * one, so a test that must see no new dialog resets them first. The stubs folder is a JVM-wide
 * system property that the server reads on every request, so the test that changes it clears it in
 * finally.
 */
package com.obrolix.singapore;

import static com.obrolix.singapore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.obrolix.singapore.controller.TvGuideController;
import com.obrolix.singapore.database.DatabaseContentProvider;
import com.obrolix.singapore.database.ResolverInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    private Context context;
    private ContentResolver resolver;
    private ResolverInterface db = ResolverInterface.getInstance();

    @Before
    public void setUp() throws Exception {
        useListingStandIn();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Each call builds a new activity, which queues its own sync request, and then runs that
     * request to the end.
     */
    private MainActivity launchAndSync() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runRequestedSync(activity);
        return activity;
    }

    private void addProgram(String channel, long start) {
        // Puts the label in the channel column so each row can be found by it; every row lasts
        // 3600 seconds.
        db.addToProgram(resolver, "Show", "About it", channel, utc(start), 3600, "1");
    }

    private String loadingText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_loading)).getText().toString();
    }

    @Test
    public void firstSyncFillsProgrammesAndChannels() throws Exception {
        MainActivity activity = launchAndSync();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an empty programme table the dialog says Initializing..., and it is dismissed once
        // the sync ends; no toast means nothing failed.
        assertEquals("Initializing...", loadingText(dialog));
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());

        assertEquals(4, db.getItemCountOfChannel(resolver));
        Cursor channels = db.getItemByChannelName(resolver, "Channel 5");
        assertTrue(channels.moveToFirst());
        // Column 2 holds the logo URL, built from the channel name without its space.
        assertEquals(com.obrolix.singapore.server.ServerSettings.API_ROOT + "Images/Channel5.png", channels.getString(2));
        channels.close();
        Cursor programs = db.getItemByProgramChannel(resolver, "Channel 5");
        // Expects at least four Channel 5 rows for each of the five days the loopback server
        // renders.
        assertTrue(programs.getCount() >= 5 * 4);
        programs.close();

        ListView list = (ListView) activity.findViewById(R.id.channel_list);
        // The channel list refills through its loader after the sync, so its count is polled.
        waitUntil(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void downloadDependsOnHowFarAheadTheListingGoes() throws Exception {
        TvGuideController controller = new TvGuideController(context);
        // Before any data exists, the controller reports an empty table.
        assertEquals(TvGuideController.PROGRAM_TABLE_FOR_UPDATE_EMPTY, controller.shouldDownload().code);

        // Latest programme passed: the "Updating..." dialog, then a download of what is newer.
        long now = System.currentTimeMillis();
        // The only programme started two hours ago, so the listing has run out. The sync shows
        // Updating..., and afterwards the five downloaded days leave nothing to fetch.
        addProgram("Old", now - 2 * HOUR);
        launchAndSync();
        assertEquals("Updating...", loadingText(ShadowDialog.getLatestDialog()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(TvGuideController.PROGRAM_TABLE_DONT_UPDATE, controller.shouldDownload().code);

        // Less than 3 days left: downloads without a dialog, keeping only programmes after the latest.
        resolver.delete(ResolverInterface.getUriOfProgram(), null, null);
        // One day and one second ahead, which is under the three-day mark.
        long latest = now + DAY + 1000;
        addProgram("Kept", latest);
        // Clears the remembered dialog so the null check below sees only what this launch shows.
        ShadowDialog.reset();
        launchAndSync();
        assertNull(ShadowDialog.getLatestDialog());
        // Start times are fixed-width UTC text, so <= compares them in time order. One match means
        // no downloaded row starts at or before latest.
        Cursor earlier = resolver.query(ResolverInterface.getUriOfProgram(), null, "timestart <= ?",
                new String[]{utc(latest)}, null);
        assertEquals(1, earlier.getCount());
        earlier.close();
        assertTrue(db.getItemCountOfProgram(resolver) > 1);

        // 3 days or more: no download.
        resolver.delete(ResolverInterface.getUriOfProgram(), null, null);
        addProgram("Kept", now + 4 * DAY);
        // Four days ahead is past the three-day mark, so startProcess returns RESULT_OK and leaves
        // the table as it was.
        assertEquals(TvGuideController.RESULT_OK, controller.startProcess());
        assertEquals(1, db.getItemCountOfProgram(resolver));
    }

    /** The app's provider, keeping each cursor that it hands out. */
    public static class CursorKeepingProvider extends DatabaseContentProvider {
        /**
         * Holds every cursor the provider returned, in order, so the test can check afterwards
         * that the caller closed each one.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void removeOlderPrunesPastDaysAndChannelsFollow() {
        // Registers this subclass under the app's authority, so the resolver calls below reach it.
        CursorKeepingProvider provider = Robolectric.setupContentProvider(CursorKeepingProvider.class,
                DatabaseContentProvider.AUTHORITY);
        long now = System.currentTimeMillis();
        // Gone started two days ago and is pruned, while Recent, an hour ago, stays. Later is four
        // days ahead, so no download happens and only local rows are involved.
        addProgram("Gone", now - 2 * DAY);
        addProgram("Recent", now - HOUR);
        addProgram("Later", now + 4 * DAY);
        db.addToChannel(resolver, "Stale", "logo");

        new TvGuideController(context).startProcess();
        for (Cursor cursor : provider.cursors) {
            assertTrue(cursor.isClosed());
        }

        assertEquals(0, db.getItemByProgramChannel(resolver, "Gone").getCount());
        assertEquals(1, db.getItemByProgramChannel(resolver, "Recent").getCount());
        // The channel table is rebuilt from the channels of the remaining programmes, so Stale
        // goes and Recent and Later remain.
        assertEquals(2, db.getItemCountOfChannel(resolver));
        assertEquals(1, db.getItemByChannelName(resolver, "Recent").getCount());
        assertEquals(1, db.getItemByChannelName(resolver, "Later").getCount());
    }

    @Test
    public void failedSyncsToastAndHideTheDialog() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the sync gives up before making any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        launchAndSync();
        assertEquals("Programme schedule not updated: no internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverErrorToastsAndHidesTheDialog() {
        // Points the loopback server at a folder with no schedule.txt. Reading it throws, the
        // server answers 500 and the sync fails. The server reads the property on each request, so
        // no restart is needed, and clearing it in finally keeps later tests on the default data.
        System.setProperty("tvguide.stubs", "no-such-folder");
        try {
            launchAndSync();
        } finally {
            System.clearProperty("tvguide.stubs");
        }
        assertEquals("Programme schedule not updated", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
