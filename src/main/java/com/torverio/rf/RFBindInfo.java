/*
 * Top-level body of getBindInfo, wrapping the bind under the key "bind".
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFBindInfo
{
    @SerializedName("bind")
    @Expose
    public RFBind bind;
}
