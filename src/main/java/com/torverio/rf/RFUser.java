/*
 * Gson-mapped user record. userId, userPost and username are private and can be read only through
 * getters. Each of the three string getters passes its value through Utils.ns, including those for
 * the public fullName and userPostName.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFUser{

    /**
     * The JSON carries user_id and id as separate keys, filling separate fields.
     */
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("is_active")
    @Expose
    public int isActive;
    @SerializedName("user_post__name")
    @Expose
    public String userPostName;
    @SerializedName("user_post")
    @Expose
    private int userPost;
    @SerializedName("full__name")
    @Expose
    public String fullName;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("username")
    @Expose
    private String username;

    public String getUsername() {
        return Utils.ns(username);
    }

    public String getFullName() {
        return Utils.ns(fullName);
    }

    public int getUserPost() {
        return userPost;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserPostName() {
        return Utils.ns(userPostName );
    }
}
