/*
 * One client in RFSearchData, with its contracts keyed by the JSON object's keys. The map is null
 * when the key is absent.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RFClient
{
    @SerializedName("contract_list")
    @Expose
    private Map<String, RFContract> contract_list;

    public Map<String, RFContract> getContract_list()
    {
        return contract_list;
    }
}
