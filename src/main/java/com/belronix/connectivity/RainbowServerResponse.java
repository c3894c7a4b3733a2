/*
 * Holds the type, text and optional numeric code of a server reply, and checks the type against
 * three fixed values.
 */
package com.belronix.connectivity;

public class RainbowServerResponse {
    public static final String TAG = RainbowServerResponse.class.getSimpleName();
    public static final boolean DEBUG = false;

    public static final String MSG_TYPE_SUCCESS = "SUCCESS";
    public static final String MSG_TYPE_FAILED  = "FAILED";
    public static final String MSG_TYPE_ERROR   = "ERROR";

    public String type = "";
    public String msg  = "";
    public String msgCode = "";

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Type = ");
        sb.append(type);
        sb.append("; ");

        // The code part is left out when empty; for example, type FAILED, code 7 and msg x print
        // "Type = FAILED; Msg Code = 7; Msg = x".
        if (msgCode.length() > 0) {
            sb.append("Msg Code = ");
            sb.append(msgCode);
            sb.append("; ");
        }

        sb.append("Msg = ");
        sb.append(msg);

        return sb.toString();
    }

    public boolean isSuccess() {
        return type.equals(MSG_TYPE_SUCCESS);
    }

    public boolean isFailed() {
        return type.equals(MSG_TYPE_FAILED);
    }

    public boolean isError() {
        return type.equals(MSG_TYPE_ERROR);
    }

    public boolean responseCodeIs(String code) {
        // code must not be null; an absent code is stored as "", so only responseCodeIs("")
        // matches it.
        return code.equals(msgCode);
    }

}
