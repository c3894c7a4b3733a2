/*
 * Stand-in for the guide's listing server, which cannot be reached from here. It serves, on
 * loopback, the listing (API_ROOT + "MSN_TV.xml") rendered from stubs/schedule.txt for today and
 * the next days, counted from the time of each request, and a placeholder logo per channel
 * (API_ROOT + "Images/<name>.png" from stubs/images). Anything else is a 404. The tvguide.stubs
 * system property names another data folder.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class ListingServer {

    public static final String API_ROOT = "/AFP/seahost/tvlisting/xml/";
    /** Days rendered: today and the four after it. */
    public static final int DAYS = 5;

    private static final ZoneId ZONE = ZoneId.of("Asia/Singapore");
    private static final DateTimeFormatter UTC_TEXT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /**
     * Starts a server on a free loopback port and returns its address, e.g. http://127.0.0.1:40123.
     */
    public static String start() throws IOException {
        return url(serve(ListingServer::handle), "");
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** An HTTP server with this handler on a free loopback port. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File data = new File(System.getProperty("tvguide.stubs", "stubs"));
        int status = 404;
        byte[] body = "Not found".getBytes(StandardCharsets.UTF_8);
        try {
            if (path.equals(API_ROOT + "MSN_TV.xml")) {
                body = listing(new File(data, "schedule.txt")).getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (path.startsWith(API_ROOT + "Images/")) {
                File logo = new File(new File(data, "images"), new File(path).getName());
                if (logo.isFile()) {
                    body = Files.readAllBytes(logo.toPath());
                    status = 200;
                }
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        reply(exchange, status, body);
    }

    /**
     * The glf > listings > Information > inf document for every schedule row on each day.
     */
    static String listing(File schedule) throws IOException {
        LocalDate today = LocalDate.now(ZONE);
        List<String> lines = Files.readAllLines(schedule.toPath(), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<glf><listings><Information>\n");
        for (int day = 0; day < DAYS; day++) {
            for (String line : lines) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                String start = UTC_TEXT.format(today.plusDays(day).atTime(LocalTime.parse(f[1])).atZone(ZONE));
                sb.append("<inf c=\"").append(escape(f[0]))
                        .append("\" pname=\"").append(escape(f[3]))
                        .append("\" pdesc=\"").append(escape(f[5]))
                        .append("\" dur=\"").append(Integer.parseInt(f[2]) * 60)
                        .append("\" s=\"").append(start)
                        .append("\" episode=\"").append(escape(f[4])).append("\"/>\n");
            }
        }
        return sb.append("</Information></listings></glf>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
