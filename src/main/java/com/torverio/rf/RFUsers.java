/*
 * Gson wrapper that holds the user_list array of RFUser and a default_actor object; each stays
 * null when its key is absent.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RFUsers {

    @SerializedName("user_list")
    @Expose
    public List<RFUser> userList = null;

    @SerializedName("default_actor")
    @Expose
    public RFDefaultActor defaultActor;

}
