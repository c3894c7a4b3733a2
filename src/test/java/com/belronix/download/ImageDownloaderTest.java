/*
 * Tests ImageDownloader against a local server that answers /img paths with the path itself as the
 * body and answers anything else with 404. Each run waits for the completion listener, collects
 * progress values along the way, and then checks the files saved under each URL's hash code.
 */
package com.belronix.download;

import static com.obrolix.singapore.TestSupport.*;
import static stub.ListingServer.reply;
import static stub.ListingServer.serve;
import static stub.ListingServer.url;
import static org.junit.Assert.*;

import com.belronix.generic.VerboseBoolean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> progress = new ArrayList<>();

    /**
     * Listeners are set before execute so that no callback is missed; the progress list is shared
     * by every run within a test.
     */
    private VerboseBoolean download(ImageDownloaderArgs args) throws Exception {
        VerboseBoolean[] result = new VerboseBoolean[1];
        ImageDownloader downloader = new ImageDownloader();
        downloader.setOnDownloadCompleteListener(done -> result[0] = done);
        downloader.setOnProgressUpdateListener(progress::add);
        downloader.execute(args);
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void downloadsOrCopiesEachUrlAndStopsAtTheFirstFailure() throws Exception {
        // Counts open sockets before the test so that leaked connections show up at the end.
        long sockets = openFiles("socket:");
        HttpServer server = serve(exchange -> {
            boolean known = exchange.getRequestURI().getPath().startsWith("/img");
            // Asks for each connection to close after its reply, so any sockets still open at the
            // end were left by the downloader.
            exchange.getResponseHeaders().set("Connection", "close");
            reply(exchange, known ? 200 : 404, exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8));
        });
        String fresh = url(server, "/img1");
        String cached = url(server, "/img2");
        String missing = url(server, "/missing");
        File save = new File(folder.getRoot(), "save");
        File temp = folder.newFolder("temp");
        // A file seeded in the temp folder under the URL's hash code makes that URL count as
        // already fetched.
        Files.write(new File(temp, "" + cached.hashCode()).toPath(), "from cache".getBytes(StandardCharsets.UTF_8));

        ImageDownloaderArgs args = new ImageDownloaderArgs(RuntimeEnvironment.getApplication());
        args.savePath = save.getPath();
        args.tempPath = temp.getPath();
        args.urls = new String[]{fresh, cached};
        assertTrue(download(args).bool);
        assertEquals("/img1", read(new File(save, "" + fresh.hashCode())));
        // Finding the seeded content rather than the server's /img2 shows the cached file was
        // copied instead of downloaded.
        assertEquals("from cache", read(new File(save, "" + cached.hashCode())));
        // Only one progress update, with the value 1, arrives for the two URLs.
        assertEquals(List.of(1), progress);

        String after = url(server, "/img3");
        args.urls = new String[]{missing, after};
        // The 404 makes the run fail, and the URL after it is never fetched.
        assertFalse(download(args).bool);
        assertFalse(new File(save, "" + after.hashCode()).exists());
        server.stop(0);
        // At most the starting count means every connection the downloader opened has been closed.
        assertTrue(openFiles("socket:") <= sockets);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
