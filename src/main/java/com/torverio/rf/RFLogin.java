/*
 * Login response holding a single answer string.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFLogin
{
    @SerializedName("answer")
    @Expose
    private String answer;

    public String getAnswer()
    {
        return Utils.ns(answer);
    }

    /**
     * Reads the raw field and is true only for a non-null answer equal to "success" ignoring case.
     * "Success" passes, while a missing answer fails.
     */
    public boolean isOK()
    {
        return answer != null && answer.toLowerCase().equals("success");
    }
}
