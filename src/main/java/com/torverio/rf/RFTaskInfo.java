/*
 * Gson maps the detailed view of one task onto these fields. They include lists of logs, reports
 * and files, post objects for the doer and the warden, and a map of client users. getInitiatorText
 * looks the initiator id up in that map to build a display name. isCompleteDatePresent and
 * getCompleteDate give the completion date as a short display string.
 */
package com.torverio.rf;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.Utils;

import java.util.List;
import java.util.Map;

public class RFTaskInfo {

    @SerializedName("log_list")
    @Expose
    public List<RFLog> logList = null;
    @SerializedName("complete_date")
    @Expose
    public String completeDate;
    /**
     * Keyed by user id as a string rather than an int, and getInitiatorText depends on this when
     * it matches initiator.
     */
    @SerializedName("client_user_list")
    @Expose
    public Map<String, RFClientUserList> clientUserList = null;
    @SerializedName("bind")
    @Expose
    public int bind;
    @SerializedName("status_id")
    @Expose
    public int statusId;
    @SerializedName("create_user__full_name")
    @Expose
    public String createUserFullName;
    @SerializedName("contract")
    @Expose
    public int contract;
    @SerializedName("task_type__name")
    @Expose
    public String taskTypeName;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("viewed")
    @Expose
    public String viewed;
    @SerializedName("client")
    @Expose
    public int client;
    @SerializedName("client__name")
    @Expose
    public String clientName;
    @SerializedName("report_list")
    @Expose
    public List<RFReport> reportList = null;
    @SerializedName("doer__full_name")
    @Expose
    public String doerFullName;
    @SerializedName("object_map_yandex")
    @Expose
    public String objectMapYandex;
    @SerializedName("doer")
    @Expose
    public int doer;
    @SerializedName("doer__post")
    @Expose
    public RFDoerPost doerPost;
    @SerializedName("object")
    @Expose
    public int object;
    @SerializedName("file_list")
    @Expose
    public List<RFFile> fileList = null;
    @SerializedName("object__name")
    @Expose
    public String objectName;
    @SerializedName("status__label")
    @Expose
    public String statusLabel;
    @SerializedName("task_type")
    @Expose
    public int taskType;
    @SerializedName("comment")
    @Expose
    public String comment;
    @SerializedName("create_date")
    @Expose
    public String createDate;
    @SerializedName("create_user")
    @Expose
    public int createUser;

    @SerializedName("warden__full_name")
    @Expose
    public String wardenFullName;
    @SerializedName("warden")
    @Expose
    public int warden;

    @SerializedName("warden__post")
    @Expose
    public RFWardenPost wardenPost;
    /**
     * getInitiatorText treats zero as no initiator.
     */
    @SerializedName("initiator")
    @Expose
    public int initiator;



    /**
     * Scans the keys for one equal to the decimal text of initiator, so initiator 42 matches key
     * "42" but not "042". With a non-empty postName the result is the full name followed by the
     * post in parentheses; otherwise it is the full name alone. The result is an empty string when
     * the map is null, initiator is 0, no key matches or the matching entry is null.
     */
    public String getInitiatorText()
    {
       if (clientUserList!=null && initiator!=0)
       {
            for (String key:clientUserList.keySet())
            {
               if ((key!=null) && (key.equals(String.valueOf(initiator))))
               {
                   RFClientUserList user =  clientUserList.get(key);
                   // A null entry does not stop the scan, but no other key can hold the same text,
                   // so the method ends by returning the empty string.
                   if (user!=null)
                   {
                       // Only fullName goes through Utils.ns, because postName is used only after
                       // it is known to be non-empty.
                       if (TextUtils.isEmpty(user.postName)) return(Utils.ns(user.fullName));
                       else  return(Utils.ns(user.fullName) +" ("+user.postName+")");
                   }
               }
            }
       }

        return "";
    }

    /**
     * As in RFTask, an empty value and the literal text "null" both count as no completion date.
     */
    public boolean isCompleteDatePresent() {
        if (TextUtils.isEmpty(this.completeDate)) return false;
        return !this.completeDate.equals("null");
    }

    /**
     * Returns the first ten characters of a present value, or an empty string when none is
     * present. A present value shorter than ten characters makes substring throw.
     */
    public String getCompleteDate() {
        if (isCompleteDatePresent()) {
            return this.completeDate.substring(0, 10);
        }else{
            return "";
        }
    }
}
