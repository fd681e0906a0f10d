/*
 * Gson-mapped reply that carries an errors string, a permissions string and an RFUser. Both
 * strings are returned through Utils.ns, while getUser returns the field as is, so it can be null.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFUserData {

    @SerializedName("errors")
    @Expose
    private String errors;

    @SerializedName("permissions")
    @Expose
    private String permissions;

    @SerializedName("user")
    @Expose
    private RFUser user;

    public RFUser getUser() {
        return user;
    }

    public String getPermissions() {
        return Utils.ns(permissions);
    }

    public String getErrors() {
        return Utils.ns(errors);
    }
}
