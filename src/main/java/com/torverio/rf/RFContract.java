/*
 * One contract in RFClient, mapping the keys of object_list to RFObject entries; the map is null
 * when absent.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RFContract
{
    @SerializedName("object_list")
    @Expose
    private Map<String, RFObject> object_list;

    public Map<String, RFObject> getObject_list()
    {
        return object_list;
    }
}
