/*
 * One history entry of a task: the user, the creation time, a comment, and the old and new date
 * values, all kept as the server's text.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFLog
{
    @SerializedName("comment")
    @Expose
    public String comment;
    @SerializedName("create_date")
    @Expose
    public String createDate;
    @SerializedName("new_date")
    @Expose
    public String newDate;
    @SerializedName("old_date")
    @Expose
    public String oldDate;
    @SerializedName("user")
    @Expose
    public String user;
}
