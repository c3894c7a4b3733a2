/*
 * Launches MainActivity once and checks what onCreate leaves behind: the title, the channel
 * ListView, a programme fragment with a view, the loaded font and a request to start the sync
 * service.
 */
package com.obrolix.singapore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obrolix.singapore.controller.TvGuideService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensWithChannelListAndProgrammeFragmentAndStartsSync() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Singapore TV Guide", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.channel_list) instanceof ListView);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.program_list_frag).getView());
        assertNotNull(activity.tfRobotoThin);
        // This is the first service the activity queued; it is only queued, not run, so no sync
        // happens in this test.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(TvGuideService.class.getName(), service.getComponent().getClassName());
    }
}
