/*
 * Gson target for a bind, holding its "object" entry as an RFBindObject.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFBind
{
    @SerializedName("object")
    @Expose
    public RFBindObject object;
}
