/*
 * Gson wrapper for task_type_set, a list of RFTaskTypeSet, which stays null when that key is
 * absent.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RFTaskTypes {

    @SerializedName("task_type_set")
    @Expose
    public List<RFTaskTypeSet> taskTypeSet = null;

}
