/*
 * A user as Gson reads it, with auth name, fio, user id and post name.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFDefaultActor
{
    @SerializedName("auth_name")
    @Expose
    public String authName;
    @SerializedName("fio")
    @Expose
    public String fio;
    /**
     * Integer rather than int, so a missing user_id stays null instead of becoming 0.
     */
    @SerializedName("user_id")
    @Expose
    public Integer userId;
    @SerializedName("post_name")
    @Expose
    public String postName;
}
