/*
 * Runs the app once from start to finish for a person to look at, asserting nothing. The sync
 * fills the database from the loopback listing server, and the run waits until every channel row
 * on screen has its logo. It then prints the action bar texts and the channel names and draws the
 * whole window into a PNG under target.
 */
package com.obrolix.singapore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belronix.view.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as this machine hosts it (README): the listing stand-in on loopback, then
 * MainActivity from the manifest, the sync it asks for, and a print and PNG of the screen.
 * Surefire skips it unless run with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Comes first so that the requests made by the activity's sync already go to the loopback
        // listing server.
        TestSupport.useListingStandIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runRequestedSync(activity);

        ListView channels = (ListView) activity.findViewById(R.id.channel_list);
        // Rows alone are not enough: logos load on other threads, and without waiting for them the
        // PNG would show empty logo slots.
        TestSupport.waitUntil(() -> channels.getChildCount() > 0 && logosLoaded(channels));

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView name = (TextView) channels.getChildAt(i).findViewById(R.id.txt_channel_name);
            System.out.println("Channel: " + name.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // setup() has already measured and laid out the decor view, so its size is that of the
        // emulated screen; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }

    /**
     * Gives true when no attached row has an unloaded logo, which also holds for an empty list, so
     * the caller checks the row count as well.
     */
    private static boolean logosLoaded(ListView channels) {
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (!((SmartImageView) channels.getChildAt(i).findViewById(R.id.logo)).isLoaded()) {
                return false;
            }
        }
        return true;
    }
}
