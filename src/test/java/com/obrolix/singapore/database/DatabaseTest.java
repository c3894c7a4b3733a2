/*
 * Checks ResolverInterface through the app's content provider: column getters and setters, lookups
 * and deletes by column, the silent insert URI that sends no change notification, and the
 * distinct-channel query. It then calls LocalDatabase.onUpgrade directly on a hand-built old
 * schema. Each test begins with an empty database, which the counts of 0 and 1 rely on.
 */
package com.obrolix.singapore.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private final ResolverInterface db = ResolverInterface.getInstance();

    private static int id(Uri inserted) {
        // An inserted row comes back as a URI ending in the new id; for example, .../3 gives 3.
        return Integer.parseInt(inserted.getLastPathSegment());
    }

    private static int count(Cursor cursor) {
        // Counts and then closes, so a query result can be passed straight in without leaving its
        // cursor open.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void channelRowsByColumn() {
        int five = id(db.addToChannel(cr, "Channel 5", "five.png"));
        db.addToChannel(cr, "Suria", "suria.png");
        assertEquals(2, db.getItemCountOfChannel(cr));
        assertEquals("Channel 5", db.getChannelName(cr, five));

        db.setChannelName(cr, five, "Channel 5 HD");
        db.setChannelLogo(cr, five, "hd.png");
        assertEquals("hd.png", db.getChannelLogo(cr, five));
        assertEquals(1, count(db.getItemByChannelLogo(cr, "hd.png")));
        assertEquals(1, count(db.getItemByChannelName(cr, "Channel 5 HD")));
        // An id with no row gives an empty name rather than null.
        assertEquals("", db.getChannelName(cr, 999));

        assertEquals(1, db.deleteChannelItemByName(cr, "Suria"));
        assertEquals(1, db.deleteChannelItemById(cr, five));
        assertEquals(0, db.getItemCountOfChannel(cr));
    }

    @Test
    public void programRowsByColumn() {
        int news = id(db.addToProgram(cr, "News", "Headlines", "Channel 5", "2030-01-01T05:00:00.000Z", 1800, "7"));
        db.addToProgram(cr, "Drama", "Family", "Channel 8", "2030-01-01T06:00:00.000Z", 3600, "8");
        // Duration comes back as a number, so 1800 is compared as an Integer inside the list.
        assertEquals(Arrays.asList("News", "Headlines", "Channel 5", "2030-01-01T05:00:00.000Z", 1800, "7"),
                Arrays.asList(db.getProgramName(cr, news), db.getProgramDesc(cr, news), db.getProgramChannel(cr, news),
                        db.getProgramTimestart(cr, news), db.getProgramDuration(cr, news), db.getProgramEpisode(cr, news)));

        db.setProgramDuration(cr, news, 900);
        db.setProgramEpisode(cr, news, "7b");
        assertEquals(1, count(db.getItemByProgramDuration(cr, 900)));
        assertEquals(1, count(db.getItemByProgramEpisode(cr, "7b")));
        // A missing row reads as -1 for duration.
        assertEquals(-1, db.getProgramDuration(cr, 999));

        // News was cut to 900, so only Drama still lasts 3600.
        assertEquals(1, db.deleteProgramItemByDuration(cr, 3600));
        assertEquals(1, db.deleteProgramItemByTimestart(cr, "2030-01-01T05:00:00.000Z"));
        assertEquals(0, db.getItemCountOfProgram(cr));
    }

    @Test
    public void uniqueChannelsAndSilentInserts() {
        ContentValues values = new ContentValues();
        values.put("channel", "Okto");
        // Only the channel column is set; the silent URI stores the row but notifies no observers.
        cr.insert(ResolverInterface.getUriOfSilentProgram(), values);
        assertTrue(shadowOf(cr).getNotifiedUris().isEmpty());
        assertEquals(1, db.getItemCountOfProgram(cr));

        db.addToProgram(cr, "A", "", "Channel 5", "t1", 1, "");
        db.addToProgram(cr, "B", "", "Channel 5", "t2", 1, "");
        db.addToProgram(cr, "C", "", "Suria", "t3", 1, "");
        // The first notification comes from the first normal insert, since the silent one raised
        // none.
        assertEquals(ResolverInterface.getUriOfProgram(), shadowOf(cr).getNotifiedUris().get(0).uri);
        Cursor unique = cr.query(ResolverInterface.getUriOfUniqueProgramChannel(), null, null, null, null);
        // Four rows carry three channel names (Okto, Channel 5 twice and Suria), so the distinct
        // query returns three.
        assertEquals(3, unique.getCount());
        unique.close();
    }

    @Test
    public void upgradeRebuildsATableMissingAColumnAndCreatesAMissingTable() {
        // An in-memory database whose channel table lacks the logo column and which has no program
        // table.
        SQLiteDatabase sql = SQLiteDatabase.create(null);
        sql.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        sql.execSQL("INSERT INTO channel (name) VALUES ('Channel 5')");

        // The versions 0 and 1 serve only to trigger the upgrade; the existing name must survive
        // the rebuild.
        new LocalDatabase(RuntimeEnvironment.getApplication()).onUpgrade(sql, 0, 1);

        Cursor channel = sql.query("channel", LocalDatabase.CHANNEL_PROJECTION, null, null, null, null, null);
        assertTrue(channel.moveToFirst());
        // Columns follow CHANNEL_PROJECTION: 1 is the name, and 2 is the logo column the upgrade
        // added, null for the old row.
        assertEquals("Channel 5", channel.getString(1));
        assertNull(channel.getString(2));
        channel.close();
        // The program table did not exist before and is now created empty.
        assertEquals(0, count(sql.query("program", LocalDatabase.PROGRAM_PROJECTION, null, null, null, null, null)));
    }
}
