/*
 * One report on a task as the server sends it: doer, status with its label and name, the squad
 * name, a comment, and the creation date and time as text.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFReport
{
    @SerializedName("comment")
    @Expose
    public String comment;
    @SerializedName("create_date")
    @Expose
    public String createDate;
    /**
     * doer, id and status are ints and read 0 when absent; their names and labels arrive as
     * separate strings.
     */
    @SerializedName("doer")
    @Expose
    public int doer;
    @SerializedName("doer__full_name")
    @Expose
    public String doerFullName;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("security_squad__name")
    @Expose
    public String securitySquadName;
    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("status__label")
    @Expose
    public String statusLabel;
    @SerializedName("status__name")
    @Expose
    public String statusName;
    @SerializedName("time")
    @Expose
    public String time;
}
