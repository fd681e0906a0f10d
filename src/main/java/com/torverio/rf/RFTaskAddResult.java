/*
 * Gson-bound result of adding a task: an answer text read through Utils.ns and an integer file
 * value.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

public class RFTaskAddResult {

    @SerializedName("answer")
    @Expose
    private String answer;

    @SerializedName("file")
    @Expose
    private int file;

    public String getAnswer() {
        return Utils.ns(answer);
    }

    public int getFile() {
        return file;
    }

}
