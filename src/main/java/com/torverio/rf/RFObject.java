/*
 * One object under a contract in the search result, with its address, bind, console, name, status
 * and subtypes. The numeric fields are public, and the string fields are private and read through
 * getters that pass them through Utils.ns.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

import java.util.List;

public class RFObject
{
    @SerializedName("address_string")
    @Expose
    private String addressString;

    /**
     * bind, console, consoleNumber and status are ints, so each one reads 0 when the server leaves
     * it out.
     */
    @SerializedName("bind")
    @Expose
    public int bind;

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("console")
    @Expose
    public int console;

    @SerializedName("console__name")
    @Expose
    private String consoleName;

    @SerializedName("console_number")
    @Expose
    public int consoleNumber;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("status")
    @Expose
    public int status;

    @SerializedName("status__label")
    @Expose
    private String statusLabel;

    @SerializedName("status__name")
    @Expose
    private String statusName;

    /**
     * Null rather than empty when subtype_list is absent from the response.
     */
    @SerializedName("subtype_list")
    @Expose
    public List<RFSubtype> subtypeList = null;

    public String getComment()
    {
        return Utils.ns(comment);
    }

    public String getAddressString()
    {
        return Utils.ns(addressString);
    }

    public String getConsoleName()
    {
        return Utils.ns(consoleName);
    }

    public String getName()
    {
        return Utils.ns(name);
    }

    public String getStatusName()
    {
        return Utils.ns(statusName);
    }

    public String getStatusLabel()
    {
        return Utils.ns(statusLabel);
    }
}
