/*
 * One event from getPCNv3, compared and matched by id alone.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RFPCNItemH implements Comparable<RFPCNItemH>
{
    @SerializedName("alert_level")
    @Expose
    public int alertLevel;
    @SerializedName("client_bind")
    @Expose
    public int clientBind;
    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("device")
    @Expose
    public int device;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("is_test")
    @Expose
    public boolean isTest;
    @SerializedName("message_text")
    @Expose
    public String messageText;
    @SerializedName("panel_data")
    @Expose
    public String panelData;
    @SerializedName("razdel")
    @Expose
    public int razdel;
    @SerializedName("razdel_id")
    @Expose
    public int razdelId;
    @SerializedName("stub")
    @Expose
    public int stub;
    @SerializedName("time")
    @Expose
    public String time;

    /**
     * Carries no Gson annotations, unlike the fields above it.
     */
    public int deviceNumber;

    /**
     * Scans the list in order and is true when any item has the same id, whatever its other fields
     * hold. An empty list gives false, and a null list throws NullPointerException.
     */
    public boolean contain(ArrayList<RFPCNItemH> list)
    {
        for (RFPCNItemH item : list)
            if (this.id == item.id)
                return true;
        return false;
    }

    /**
     * Orders by id ascending, the same key that contain matches on. Ids 3 and 7 give a negative
     * result, so a sort puts 3 first.
     */
    @Override
    public int compareTo(RFPCNItemH o) {
        return Integer.valueOf(id).compareTo(o.id);
    }
}
