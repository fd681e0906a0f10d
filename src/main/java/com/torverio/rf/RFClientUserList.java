/*
 * One entry of a client user list: full name, numeric post and post name. post reads 0 when it is
 * missing.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFClientUserList
{
    @SerializedName("full_name")
    @Expose
    public String fullName;

    @SerializedName("post")
    @Expose
    public int post;

    @SerializedName("post__name")
    @Expose
    public String postName;
}
