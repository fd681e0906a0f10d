/*
 * Response of postTag, holding an answer string and a file number.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFTagResult
{
    @SerializedName("answer")
    @Expose
    private String answer;

    @SerializedName("file")
    @Expose
    private int file;

    public String getAnswer()
    {
        return Utils.ns(answer);
    }

    /**
     * Returns 0 when the response has no file key, since the field is an int.
     */
    public int getFile()
    {
        return file;
    }
}
