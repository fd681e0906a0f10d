/*
 * Body of getPCNv3: an answer string, the start and end of the range as text, and the event list
 * in data.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RFPCNHistory
{
    @SerializedName("answer")
    @Expose
    public String answer;
    /**
     * Null when data is absent from the response.
     */
    @SerializedName("data")
    @Expose
    public List<RFPCNItemH> data = null;
    @SerializedName("end_range")
    @Expose
    public String endRange;
    @SerializedName("start_range")
    @Expose
    public String startRange;
}
