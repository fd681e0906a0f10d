/*
 * Wraps the task_list array of a response as RFTask objects, and stays null when that key is
 * absent.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RFTaskData {

    @SerializedName("task_list")
    @Expose
    public List<RFTask> taskList = null;

}
