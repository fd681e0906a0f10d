/*
 * Answer of postReport, read only through getAnswer, which passes it through Utils.ns.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFReportResult
{
    @SerializedName("answer")
    @Expose
    private String answer;

    public String getAnswer()
    {
        return Utils.ns(answer);
    }
}
