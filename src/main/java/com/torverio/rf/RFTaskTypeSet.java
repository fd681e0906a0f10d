/*
 * One entry of the task_type_set array, holding a numeric id, a label and a display name.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFTaskTypeSet {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("label")
    @Expose
    public String label;
    @SerializedName("name")
    @Expose
    public String name;

}
