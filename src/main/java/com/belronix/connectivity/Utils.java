/*
 * Turns an HTTP reply stream into a string, a JSONObject or a RainbowServerResponse, each step
 * building on the one before. It also splits a leading numeric code off server messages and makes
 * random strings.
 */
package com.belronix.connectivity;

import com.belronix.generic.ChakLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * 36 characters: the ten digits and the lowercase Latin letters.
     */
    private static final char[] subset = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

    public static String convertInputStreamToString(InputStream is, boolean debug)
            throws IOException {

        InputStream bufferedIs = new BufferedInputStream(is);
        BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedIs));
        StringBuilder sb = new StringBuilder();
        String line;

        // readLine drops line terminators, so a multi-line body is joined with no separators; the
        // reader uses the platform default charset, and the stream is not closed here.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        String serverResponse = sb.toString();

        if (debug) {
            ChakLog.d(TAG, "Raw server response: " + serverResponse);
        }

        return serverResponse;
    }

    public static String convertInputStreamToString(InputStream is) throws IOException {
        return convertInputStreamToString(is, DEBUG);
    }


    public static JSONObject convertInputStreamToJson(InputStream is, boolean debug)
            throws IOException, JSONException {

        //Convert Inputstream to String, then to JSON
        String strResponse = convertInputStreamToString(is, debug);
        // Throws JSONException when the joined text is not one JSON object.
        JSONObject jsonRes = new JSONObject(strResponse);

        return jsonRes;
    }

    public static JSONObject convertInputStreamToJson(InputStream is)
            throws IOException, JSONException {

        return convertInputStreamToJson(is, DEBUG);
    }

    public static RainbowServerResponse
    convertInputStreamToServerResponse(InputStream is)
            throws IOException, JSONException {

        JSONObject jsonObj = convertInputStreamToJson(is);
        return convertJSONToServerResponse(jsonObj);
    }

    public static RainbowServerResponse
    convertJSONToServerResponse(JSONObject jsonObj)
            throws IOException, JSONException {

        RainbowServerResponse serverResponse = new RainbowServerResponse();
        // getString throws JSONException if TYPE or MSG is absent.
        serverResponse.type = jsonObj.getString("TYPE");

        String[] msgDigest = digestMsg(jsonObj.getString("MSG"));
        serverResponse.msg  = msgDigest[0];

        // Without a leading code, msgCode keeps its default "".
        if (msgDigest[1].length() > 0)
            serverResponse.msgCode = msgDigest[1];

        return serverResponse;
    }

    public static String[] digestMsg(String msg) {

        String[] result = {"", ""};

        // A leading "(123)" holds the message code
        Pattern pattern = Pattern.compile("^\\(\\d+\\)");
        // Example: "(42) Bad input" gives code "42" and keeps the whole text, prefix included, as
        // the message; a code anywhere but the start is not matched.
        Matcher matcher = pattern.matcher(msg);

        if (matcher.find()) {
            // start + 1 and end - 1 skip the parentheses.
            result[1] = msg.substring(matcher.start() + 1, matcher.end() - 1);
            result[0] = msg;
        } else {
            result[0] = msg;
        }

        return result;
    }

    public static String generateRandomString(int length) {
        Random r = new Random();
        // Zero length gives "" and a negative one throws NegativeArraySizeException; each
        // character is drawn uniformly from subset.
        char[] buf = new char[length];
        for (int i = 0; i < buf.length; ++i) {
            buf[i] = subset[r.nextInt(subset.length)];
        }
        return new String(buf);
    }
}
