/*
 * Gson envelope whose task key holds one RFTaskInfo.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFTaskDetails {

    @SerializedName("task")
    @Expose
    public RFTaskInfo task;

}
