/*
 * Tests the connectivity helpers against a local HTTP server that is started before each test and
 * stopped after it. RainbowConnector is checked for GET, POST, a reply that isn't JSON and an
 * unreachable server. CommTask is checked for handing the parsed reply to its listener with both
 * methods. Utils is checked for turning a JSON reply into a RainbowServerResponse.
 */
package com.belronix.connectivity;

import static com.obrolix.singapore.TestSupport.*;
import static stub.ListingServer.reply;
import static stub.ListingServer.serve;
import static stub.ListingServer.url;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private HttpServer server;

    /** /json answers with JSON naming the method and echoing the body; anything else is plain text. */
    @Before
    public void setUp() throws Exception {
        server = serve(exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = exchange.getRequestURI().getPath().equals("/json")
                    ? "{\"method\":" + JSONObject.quote(exchange.getRequestMethod()) + ",\"body\":" + JSONObject.quote(body) + "}"
                    : "plain text";
            reply(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void connectorGetsAndPostsJson() throws Exception {
        // A connector sends GET unless setInputOutputPost has been called.
        JSONObject got = new RainbowConnector(RuntimeEnvironment.getApplication(), url(server, "/json")).execute();
        assertEquals("GET", got.getString("method"));

        RainbowConnector post = new RainbowConnector(RuntimeEnvironment.getApplication(), url(server, "/json"));
        post.setInputOutputPost();
        // The argument to execute is sent as the request body unchanged, so the form string comes
        // back as it was.
        JSONObject posted = post.execute("a=1&b=two");
        assertEquals("POST", posted.getString("method"));
        assertEquals("a=1&b=two", posted.getString("body"));

        // A reply body that isn't JSON yields null rather than an exception.
        assertNull(new RainbowConnector(RuntimeEnvironment.getApplication(), url(server, "/text")).execute());
        String dead = url(server, "/json");
        // Stopping the server first makes the same URL unreachable, and that failure also comes
        // back as null.
        server.stop(0);
        assertNull(new RainbowConnector(RuntimeEnvironment.getApplication(), dead).execute());
    }

    @Test
    public void commTaskHandsTheReplyToItsListener() throws Exception {
        JSONObject[] received = new JSONObject[1];
        CommTask task = new CommTask(RuntimeEnvironment.getApplication(), url(server, "/json"),
                response -> received[0] = response);
        task.setInputOutputPost();
        task.execute("q=tv");
        // CommTask delivers its reply asynchronously, so the test waits until the listener has
        // stored it.
        waitUntil(() -> received[0] != null);
        assertEquals("q=tv", received[0].getString("body"));
        // Once the listener has run, the task no longer reports itself as running.
        assertFalse(task.isRunning());

        received[0] = null;
        new CommTask(RuntimeEnvironment.getApplication(), url(server, "/json"), response -> received[0] = response)
                .execute(CommTask.NO_ARGS);
        waitUntil(() -> received[0] != null);
        assertEquals("GET", received[0].getString("method"));
    }

    @Test
    public void serverResponsesAreDigested() throws Exception {
        RainbowServerResponse response = Utils.convertJSONToServerResponse(
                new JSONObject().put("TYPE", "FAILED").put("MSG", "(42) Not found"));
        assertTrue(response.isFailed());
        assertFalse(response.isSuccess());
        assertEquals("42", response.msgCode);
        assertEquals("(42) Not found", response.msg);
        // A code at the end of the message isn't picked up, so the code slot returned by digestMsg
        // is empty.
        assertEquals("", Utils.digestMsg("Not found (42)")[1]);

        // A reply missing TYPE and a reply missing MSG must each raise JSONException rather than
        // produce a partial response.
        for (JSONObject incomplete : new JSONObject[]{new JSONObject().put("MSG", "x"), new JSONObject().put("TYPE", "ERROR")}) {
            try {
                Utils.convertJSONToServerResponse(incomplete);
                fail();
            } catch (JSONException expected) {
            }
        }
    }
}
