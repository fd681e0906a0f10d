/*
 * A subtype id and name from RFObject.subtypeList, with the name read through getName.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFSubtype
{
    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("name")
    @Expose
    private String name;

    public String getName()
    {
        return Utils.ns(name);
    }
}
