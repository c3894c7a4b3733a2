/*
 * Tests the view helpers on real Android graphics: SmartImageView loading from a local server and
 * from its FileCache, cropping, BitmapHelper's sample size and tags, and ProgressView's visibility
 * switches. The default server returns the same 64x48 PNG, red on the left half and blue on the
 * right, for every request, so loaded sizes and pixel colours tell which image arrived.
 */
package com.belronix.view;

import static com.obrolix.singapore.TestSupport.*;
import static stub.ListingServer.reply;
import static stub.ListingServer.serve;
import static stub.ListingServer.url;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.belronix.bitmap.BitmapHelper;
import com.belronix.bitmap.FileCache;
import com.obrolix.singapore.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** A 64x48 image, red on its left half and blue on its right. */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Blue starts at column width/2, so for an even width the two halves are equal.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the exact red and blue survive the round trip for the pixel checks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        byte[] image = png(64, 48);
        server = serve(exchange -> reply(exchange, 200, image));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Bitmap load(String url, boolean crop) throws Exception {
        SmartImageView view = new SmartImageView(context);
        view.setCropping(crop);
        view.load(url);
        // Loading is asynchronous; the view reports when its drawable has been set.
        waitUntil(view::isLoaded);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void smartImageViewDownloadsIntoTheFileCacheAndReadsItBack() throws Exception {
        String url = url(server, "/logo.png");
        Bitmap shown = load(url, false);
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        // A FileCache with no custom directory gives the same path the view stored its download
        // at.
        File cached = new FileCache(context, null).getFile(url);
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Overwrites the cache with a 10x10 image, so a width of 10 on the next load proves
            // the image came from the cache rather than the server.
            out.write(png(10, 10));
        }
        assertEquals(10, load(url, false).getWidth());
        // No handle is left open on the cache file after it has been read.
        assertEquals(0, openFiles(cached.getPath()));
    }

    @Test
    public void aDownloadCutShortIsNotCached() throws Exception {
        HttpServer dropping = serve(exchange -> {
            // A length of 0 means a chunked reply of unknown length, so the client can't tell the
            // body is short until the connection fails.
            exchange.sendResponseHeaders(200, 0);
            // Only the first 100 bytes of the image are sent before the exchange is aborted.
            exchange.getResponseBody().write(png(64, 48), 0, 100);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        String url = url(dropping, "/logo.png");
        load(url, false);
        dropping.stop(0);
        File cached = new FileCache(context, null).getFile(url);
        // A partial download must leave no cache file behind, or later loads would read a broken
        // image.
        assertFalse(cached.exists());
        assertEquals(0, openFiles(cached.getPath()));
    }

    @Test
    public void croppingKeepsTheTopLeftSquare() throws Exception {
        Bitmap cropped = load(url(server, "/crop.png"), true);
        // Cropping the 64x48 image keeps a 48x48 square, the length of the shorter side, taken
        // from the top-left corner.
        assertEquals(48, cropped.getWidth());
        assertEquals(48, cropped.getHeight());
        // Column 31 is still in the red half (columns 0 to 31). A centred crop would start at
        // column 8, which would put column 31 at 39 and make it blue.
        assertEquals(Color.RED, cropped.getPixel(31, 0));
        assertEquals(Color.BLUE, cropped.getPixel(47, 47));
    }

    @Test
    public void sampleSizeFollowsTheShorterSideAndTagsRoundTrip() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 600;
        // 1000x600 for a 200x200 request gives 3, that is 600/200 on the shorter side, and
        // swapping width and height gives the same result.
        assertEquals(3, BitmapHelper.calculateInSampleSize(options, 200, 200));
        options.outWidth = 600;
        options.outHeight = 1000;
        assertEquals(3, BitmapHelper.calculateInSampleSize(options, 200, 200));
        // Asking for the full size gives 1, which means no subsampling.
        assertEquals(1, BitmapHelper.calculateInSampleSize(options, 600, 1000));
        // A tag made from an id reads back as the same id.
        assertEquals(42, BitmapHelper.getBmpIdFromTag(BitmapHelper.makeTag(42)));
    }

    @Test
    public void progressViewShowsAndHidesItsParts() {
        ProgressView progress = new ProgressView(context);
        progress.setText("Loading");
        TextView text = (TextView) progress.findViewById(R.id.text);
        assertEquals("Loading", text.getText().toString());
        progress.hideText();
        progress.hideProgressBar();
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.progress_bar).getVisibility());
        progress.showProgressBar();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.progress_bar).getVisibility());
        // Text and progress bar can each be hidden on their own, and hide hides the whole view.
        progress.hide();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
