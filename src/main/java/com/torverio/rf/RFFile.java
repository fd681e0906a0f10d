/*
 * One file attached to a task as the server lists it: id, file name, description and the file
 * field, all filled by Gson.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFFile
{
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("file")
    @Expose
    public String file;
    @SerializedName("file_name")
    @Expose
    public String fileName;
    @SerializedName("id")
    @Expose
    public int id;
}
