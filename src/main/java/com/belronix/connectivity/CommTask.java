/*
 * Runs one RainbowConnector request on a background thread and passes the parsed JSON, or null, to
 * an optional listener on the UI thread. The setters store the method, input and output flags,
 * read timeout and debug flag, and doInBackground copies them onto a fresh connector, so they must
 * be set before execute. The first execute argument becomes the request body.
 */
package com.belronix.connectivity;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class CommTask extends AsyncTask<String, Integer, JSONObject> {

    public interface OnPostExecuteListener {
        public void respondOnPostExecute(JSONObject serverResponse);
    }

    public static final String TAG = CommTask.class.getSimpleName();
    public static final boolean DEBUG = false;
    private boolean debug = DEBUG;

    private Context context;
    String    url;
    private String method = REQUEST_METHOD_GET;
    /**
     * Both flags start false and are always copied over the connector's own defaults.
     */
    private boolean doInput;
    private boolean doOutput;
    /**
     * Defaults to the connector's 10 s. It is always passed on, and for HttpURLConnection 0 means
     * no read timeout.
     */
    private int timeOut = 10 * 1000;  // read timeout in ms
    protected OnPostExecuteListener onPostExecuteListener;

    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET  = "GET";
    public static final String NO_ARGS = "";

    /**
     * Set while the background request runs, then cleared after it returns and again after the
     * listener is called.
     */
    private boolean running = false;

    public CommTask(Context context, String url) {
        this.url = url;
    }

    public CommTask(Context context, String url, OnPostExecuteListener listener) {
        this(context, url);
        this.onPostExecuteListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... urlParams) {

        running = true;
        RainbowConnector rainbowConnector = new RainbowConnector(context, url);

        rainbowConnector.setDebug(this.debug);
        rainbowConnector.setRequestMethod(method);
        rainbowConnector.setDoInput(doInput);
        rainbowConnector.setDoOutput(doOutput);
        rainbowConnector.setReadTimeOut(timeOut);

        // Only urlParams[0] is read, so execute needs at least one argument; pass NO_ARGS for an
        // empty body.
        JSONObject jsonObj = rainbowConnector.execute(urlParams[0]);

        running = false;
        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (onPostExecuteListener != null) {
            onPostExecuteListener.respondOnPostExecute(response);
        }

        running = false;
    }

    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
        this.onPostExecuteListener = onPostExecuteListener;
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
        this.timeOut = timeOut;
    }

    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Makes the connector write the first execute argument as a POST body and read the reply.
     */
    public void setInputOutputPost() {
        setDoInput(true);
        setDoOutput(true);
        setRequestMethod(REQUEST_METHOD_POST);
    }

}
