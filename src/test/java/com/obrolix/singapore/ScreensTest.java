/*
 * Seeds the content provider with four channels and seven programmes, six of them on Channel 5,
 * timed either around the moment the test runs or on fixed days in 2030. It then drives the real
 * activities through Robolectric to check how the channel and programme lists sort, label, colour
 * and expand their rows. The lists fill through loaders off the main thread, so every read goes
 * through TestSupport helpers that wait for rows and then bind them with getView.
 */
package com.obrolix.singapore;

import static com.obrolix.singapore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.belronix.bitmap.FileCache;
import com.belronix.view.SmartImageView;
import com.obrolix.singapore.controller.ChannelLogoManager;
import com.obrolix.singapore.database.ResolverInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Records what a programme row hands to FbActivity.share. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Null until a share button is pressed; after that it holds the name, caption and
         * description in the order share received them.
         */
        String[] shared;

        @Override
        public void share(String name, String cap, String desc) {
            // Overriding without calling super keeps the real share from running, so the test can
            // read the arguments instead.
            shared = new String[]{name, cap, desc};
        }
    }

    private static final long MINUTE = 60 * 1000L;
    /**
     * Two hundred 'x' characters: a new char array holds only '\0', and replace turns each into
     * 'x'. That is long enough for the short description to be cut to 139 characters while the
     * long one keeps all 200.
     */
    private static final String LONG_DESC = new String(new char[200]).replace('\0', 'x');

    private ContentResolver resolver;
    private ResolverInterface db = ResolverInterface.getInstance();

    @Before
    public void setUp() throws Exception {
        // Runs first so the host property is already set before any app class that reads it is
        // loaded.
        useListingStandIn();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The names go in out of order, with one in a raw form; the list is expected to sort them
        // and show Channelnewsasia as Channel News Asia.
        for (String name : new String[]{"Suria", "okto", "Channelnewsasia", "Channel 5"}) {
            db.addToChannel(resolver, name, ChannelLogoManager.createUrl(name));
        }
        long now = System.currentTimeMillis();
        // Durations are in seconds, so each of these runs an hour. Aired ran from 180 to 120
        // minutes ago, Now started 10 minutes ago and has 50 left, and Next starts in an hour.
        db.addToProgram(resolver, "Aired", "Earlier", "Channel 5", utc(now - 180 * MINUTE), 3600, "1");
        db.addToProgram(resolver, "Now", LONG_DESC, "Channel 5", utc(now - 10 * MINUTE), 3600, "2");
        db.addToProgram(resolver, "Next", "Later", "Channel 5", utc(now + 60 * MINUTE), 3600, "3");
        // 05:05 UTC is expected to read 1:05PM, eight hours later. Morning, at 01:00 UTC on
        // January 2, reads 9:00AM under a January 2 header. Drama shares January 1 with Lunch
        // News, so it gets no header.
        db.addToProgram(resolver, "Lunch News", "News", "Channel 5", "2030-01-01T05:05:00.000Z", 3600, "4");
        db.addToProgram(resolver, "Drama", "Drama", "Channel 5", "2030-01-01T06:00:00.000Z", 3600, "5");
        db.addToProgram(resolver, "Morning", "Morning", "Channel 5", "2030-01-02T01:00:00.000Z", 3600, "6");
        // This one is on another channel, so it must not appear among Channel 5's six rows.
        db.addToProgram(resolver, "Elsewhere", "Other", "Suria", utc(now), 3600, "1");
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static int background(View row) {
        // getCurrent picks the drawable for the row's present state; the cast fails if that
        // drawable is not a plain colour.
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor();
    }

    @Test
    public void channelRowsAreSortedRenamedAndShowTheirLogo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView channels = channelList(activity);
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = text(row(channels, i), R.id.txt_channel_name);
        }
        assertEquals(4, channels.getCount());
        assertArrayEquals(new String[]{"Channel 5", "Channel News Asia", "okto", "Suria"}, names);

        SmartImageView logo = (SmartImageView) row(channels, 0).findViewById(R.id.logo);
        // The logo arrives from the loopback server on another thread.
        waitUntil(logo::isLoaded);
        assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
        // The downloaded logo is also written to the file cache under its URL; a non-empty file
        // shows that the bytes reached disk.
        assertTrue(new FileCache(activity, null).getFile(ChannelLogoManager.createUrl("Channel 5")).length() > 0);
    }

    @Test
    public void choosingAChannelListsItsProgrammes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(activity, "Channel 5");

        // Choosing a channel closes the sliding pane so the programmes show.
        assertFalse(((SlidingPaneLayout) activity.findViewById(R.id.sliding_pane)).isOpen());
        assertEquals("Channel 5", activity.getSupportActionBar().getSubtitle());
        ListView programs = programList(activity);
        assertEquals(6, programs.getCount());
        String[] names = new String[6];
        for (int i = 0; i < 6; i++) {
            names[i] = text(row(programs, i), R.id.txt_name);
        }
        assertArrayEquals(new String[]{"Aired", "Now", "Next", "Lunch News", "Drama", "Morning"}, names);

        View aired = row(programs, 0);
        // The first row opens its day, so it shows the date header; a programme that has ended
        // gets the grey background and no now-showing mark.
        assertEquals(View.VISIBLE, visibility(aired, R.id.header));
        assertEquals(0xFFF1F1F1, background(aired));
        assertEquals(View.GONE, visibility(aired, R.id.now_showing));
        View now = row(programs, 1);
        // Backgrounds follow the time of day: the current programme is 0xFFFFE8CB and the upcoming
        // one 0xFFD3E98E.
        assertEquals(0xFFFFE8CB, background(now));
        assertEquals(View.VISIBLE, visibility(now, R.id.now_showing));
        // The 200-character description is cut to 139 characters in the collapsed view.
        assertEquals(139, text(now, R.id.txt_desc).length());
        assertEquals(LONG_DESC, text(now, R.id.txt_long_desc));
        assertEquals(0xFFD3E98E, background(row(programs, 2)));

        View lunch = row(programs, 3);
        assertEquals("1:05PM", text(lunch, R.id.txt_time));
        assertEquals("January 1, 2030", text(lunch, R.id.header));
        assertEquals(View.GONE, visibility(row(programs, 4), R.id.header));
        assertEquals("9:00AM", text(row(programs, 5), R.id.txt_time));
        assertEquals("January 2, 2030", text(row(programs, 5), R.id.header));
    }

    @Test
    public void rowButtonsShareAndSearchAndATapExpandsTheRow() throws Exception {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        choose(activity, "Channel 5");
        ListView programs = programList(activity);
        // row() binds a fresh view rather than the one on screen, so the clicks and visibility
        // checks below act on that detached view.
        View row = row(programs, 3);

        row.findViewById(R.id.btn_share).performClick();
        assertArrayEquals(new String[]{"Lunch News", "1:05PM", "News"}, activity.shared);

        // The more button opens a web search with the programme name as the query.
        row.findViewById(R.id.btn_more).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Lunch News", search.getStringExtra(SearchManager.QUERY));

        // Each item click toggles the row. The first shows the details and the long description in
        // place of the short one; the second collapses it again.
        programs.performItemClick(row, 3, 0);
        assertEquals(View.VISIBLE, visibility(row, R.id.details));
        assertEquals(View.VISIBLE, visibility(row, R.id.txt_long_desc));
        assertEquals(View.GONE, visibility(row, R.id.txt_desc));
        programs.performItemClick(row, 3, 0);
        assertEquals(View.GONE, visibility(row, R.id.details));
        assertEquals(View.VISIBLE, visibility(row, R.id.txt_desc));
    }

    @Test
    public void chosenChannelShowsAgainAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        choose(controller.get(), "Channel 5");
        // Waiting for the programme list ensures the choice took effect before the activity is
        // torn down.
        programList(controller.get());

        controller.recreate();
        // After recreation the Channel 5 programmes are listed again without choosing the channel
        // a second time.
        assertEquals("Aired", text(row(programList(controller.get()), 0), R.id.txt_name));
    }

    @Test
    public void programDetailOpensWithLayoutMenuAndFonts() {
        ProgramDetailActivity activity = Robolectric.buildActivity(ProgramDetailActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content));
        // A PopupMenu serves here only as a way to get an empty Menu to hand to
        // onCreateOptionsMenu.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_share));
        assertNotNull(activity.tfRobotoThin);
    }
}
