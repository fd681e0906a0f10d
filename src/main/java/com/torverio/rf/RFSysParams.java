/*
 * Response of getSysParams, carrying the SUR_REPORT_DISTANCE value.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFSysParams
{
    @SerializedName("SUR_REPORT_DISTANCE")
    @Expose
    private int sur_report_distance;

    /**
     * Returns 0 when the key was absent, since the field is an int.
     */
    public int getReportDistance()
    {
        return sur_report_distance;
    }
}
