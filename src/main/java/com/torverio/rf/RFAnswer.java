/*
 * Gson maps the server reply onto an answer, a status, an error code and error text in two fields;
 * every string getter and both checks pass the raw field through Utils.ns before use.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFAnswer {

    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("error_code")
    @Expose
    private int errorCode;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("error_ru")
    @Expose
    private String errorRu;

    public boolean isBlocked() {

        // Lowercasing first makes the match case-insensitive, so "BLOCKED" or "Blocked" also
        // count.
        return "blocked".equals(Utils.ns(status).toLowerCase());
    }

    public boolean isSuccess() {

        return "success".equals(Utils.ns(answer).toLowerCase());
    }

    public String getAnswer() {
        return Utils.ns(answer);
    }

    /**
     * Gson leaves this at 0 when the reply has no error_code key.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return Utils.ns(error);
    }

    public String getErrorRu() {
        return Utils.ns(errorRu);
    }
}
