/*
 * Root of the getSearchData response: clients keyed by their JSON keys, each leading through
 * RFClient and RFContract down to RFObject, plus an error text.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

import java.util.Map;

public class RFSearchData
{
    @SerializedName("client_list")
    @Expose
    private Map<String, RFClient> client_list;

    @SerializedName("error")
    @Expose
    private String error;

    /**
     * Null when client_list is absent from the response.
     */
    public Map<String, RFClient> getClient_list()
    {
        return client_list;
    }

    public String getError()
    {
        return Utils.ns(error);
    }
}
