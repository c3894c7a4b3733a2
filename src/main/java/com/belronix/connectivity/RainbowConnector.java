/*
 * Performs one HTTP request to a fixed URL, optionally writing a form-encoded body, and parses the
 * whole reply as a JSONObject. execute runs its steps in order: configure, connect, write, read.
 * Every failure, from a bad URL to a non-JSON reply, yields null instead of an exception. The
 * connection is disconnected on every exit, and the setters must run before execute to take
 * effect.
 */
package com.belronix.connectivity;

import android.content.Context;
import android.os.Build;

import com.belronix.generic.ChakLog;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RainbowConnector {

    public static final String TAG = RainbowConnector.class.getSimpleName();

    private static final boolean DEBUG = false;
    private boolean debug = DEBUG;

    //Instance Members
    HttpURLConnection connection = null;
    URL url;
    private String apiUrl;
    private Context context;
    private String method = REQUEST_METHOD_GET;
    private boolean doInput   = true;  // read flag
    private boolean doOutput  = false; // write flag
    private int readTimeOut = 10 * 1000;  // read timeout in ms

    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET  = "GET";
    public static final String NO_ARGS = "";

    // Constructors
    public RainbowConnector(Context context, String apiUrl) {
        this.apiUrl  = apiUrl;
        this.context = context;
    }

    public JSONObject execute(String urlParams) {
        ChakLog.d(TAG, "Execute");
        JSONObject jsonResponse = null;

        if (debug) {
            ChakLog.d(TAG, "API URL: " + this.apiUrl);
            ChakLog.d(TAG, "URLParam: " + urlParams);
        }

        try {
            url = new URL(this.apiUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Read timeout only; the connect timeout is left at the connection's default.
            connection.setReadTimeout(this.readTimeOut);

            connection.setDoOutput(doOutput);
            connection.setRequestMethod(this.method);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2){
                // Asks the server to close the socket after this response rather than keep it
                // alive for reuse.
                connection.setRequestProperty("Connection", "close");
            }

            // Send a fixed-length body instead of chunked encoding
            if (urlParams != NO_ARGS) {
                // Reached unless urlParams is the NO_ARGS reference itself; the no-argument
                // execute passes the literal "", which is that same interned constant.
                connection.setFixedLengthStreamingMode(urlParams.getBytes().length);
            }

            //Connect to our url
            connection.connect();

            //Write
            if (doOutput) {
                // The body is written only when doOutput is set; writing has to come before
                // getInputStream reads the reply.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(urlParams);
                writer.flush();
                outputStream.close();
            }

            //Read
            InputStream is = connection.getInputStream();
            if (is != null) {
                jsonResponse = Utils.convertInputStreamToJson(is, debug);
            }
        }
        catch (Exception ex) {
            if (debug)
                ex.printStackTrace();
        }
        finally {
            if (connection != null)
                connection.disconnect();
        }

        return jsonResponse;
    }

    public JSONObject execute() {
        // Sends no body and, since the literal matches NO_ARGS, sets no fixed length.
        return execute("");
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public void setDoInput(boolean input) {
        this.doInput = input;
    }

    public void setDoOutput(boolean output) {
        this.doOutput = output;
    }

    public void setReadTimeOut(int timeOut) {
        this.readTimeOut = timeOut;
    }

    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    public void setInputOutputPost() {
        setDoInput(true);
        setDoOutput(true);
        setRequestMethod(REQUEST_METHOD_POST);
    }

}
