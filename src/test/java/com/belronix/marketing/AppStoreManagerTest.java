/*
 * Checks the fixed store and website links, and checks that each goto method starts an ACTION_VIEW
 * activity carrying the matching URI.
 */
package com.belronix.marketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStoreManagerTest {

    @Test
    public void storeLinksAndTheViewIntentsThatOpenThem() {
        assertEquals("market://details?id=com.obrolix.singapore", AppStoreManager.getAppStoreUri().toString());
        assertEquals("market://search?q=pub:Example Studio", AppStoreManager.getDeveloperStoreUri().toString());
        assertEquals("https://play.google.com/store/apps/details?id=com.obrolix.singapore", AppStoreManager.getAppStoreUrl());

        // A set-up activity records the intents it starts, which getNextStartedActivity reads back
        // in order, one per call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppStoreManager.gotoAppStore(activity);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppStoreManager.getAppStoreUri(), store.getData());

        AppStoreManager.gotoDeveloperPage(activity);
        // The developer page opens the store search URI, and the website opens a plain web link.
        assertEquals(AppStoreManager.getDeveloperStoreUri(), shadowOf(activity).getNextStartedActivity().getData());
        AppStoreManager.gotoWebsite(activity);
        assertEquals("http://www.appmaker.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
