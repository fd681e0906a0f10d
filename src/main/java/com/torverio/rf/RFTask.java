/*
 * Gson maps one JSON task record onto these public fields through their @SerializedName keys, and
 * the methods turn them into display values. getSortDate and getCompleteDate both read
 * completeDate. getSortDate uses it as a day-level sort key with the newest day first, and
 * getCompleteDate uses it as a short date string guarded by isCompleteDatePresent. isViewed reads
 * the private viewed field, and getExtendedStatus combines statusLabel and id into a TaskStatus
 * with an icon and a title.
 */
package com.torverio.rf;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torverio.DateUtilsKt;
import com.torverio.R;

import java.util.List;

public class RFTask {

    @SerializedName("comment")
    @Expose
    public String comment;

    @SerializedName("create_date")
    @Expose
    public String createDate;

    @SerializedName("status_id")
    @Expose
    public int statusId;

    @SerializedName("task_type__name")
    @Expose
    public String taskTypeName;

    @SerializedName("address")
    @Expose
    public String address;

    /**
     * getSortDate parses this with the pattern dd.MM.yyyy HH:mm, and getCompleteDate keeps only
     * its first ten characters.
     */
    @SerializedName("complete_date")
    @Expose
    public String completeDate;

    @SerializedName("console_number")
    @Expose
    public int consoleNumber;

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("console")
    @Expose
    public String console;

    /**
     * Private, so code outside this class reads it only through isViewed and toString.
     */
    @SerializedName("viewed")
    @Expose
    private String viewed;

    @SerializedName("client__name")
    @Expose
    public String clientName;

    @SerializedName("subtype_list")
    @Expose
    public List<RFSubtypeList> subtypeList = null;

    @SerializedName("doer")
    @Expose
    public String doer;

    @SerializedName("object_id")
    @Expose
    public int objectId;

    @SerializedName("day")
    @Expose
    public String day;

    @SerializedName("object_name")
    @Expose
    public String objectName;

    @SerializedName("client")
    @Expose
    public int client;

    @SerializedName("status__name")
    @Expose
    public String statusName;

    @SerializedName("task_type_id")
    @Expose
    public int taskTypeId;

    /**
     * Chooses the icon and title in getExtendedStatus.
     */
    @SerializedName("status__label")
    @Expose
    public String statusLabel;

    @Override
    public String toString() {
        return "RFTask{" +
                "comment='" + comment + '\'' +
                ", createDate='" + createDate + '\'' +
                ", statusId=" + statusId +
                ", taskTypeName='" + taskTypeName + '\'' +
                ", address='" + address + '\'' +
                ", completeDate='" + completeDate + '\'' +
                ", consoleNumber=" + consoleNumber +
                ", id=" + id +
                ", console='" + console + '\'' +
                ", viewed='" + viewed + '\'' +
                ", clientName='" + clientName + '\'' +
                ", subtypeList=" + subtypeList +
                ", doer='" + doer + '\'' +
                ", objectId=" + objectId +
                ", day='" + day + '\'' +
                ", objectName='" + objectName + '\'' +
                ", client=" + client +
                ", statusName='" + statusName + '\'' +
                ", taskTypeId=" + taskTypeId +
                ", statusLabel='" + statusLabel + '\'' +
                '}';
    }

    /**
     * Returns the negated epoch millis of local midnight on the completion day, or null when
     * strToDate returns null. Because hour through millisecond are cleared, completions at 09:00
     * and 17:45 on the same day give equal keys. A completion on the next day gives a key about
     * 86,400,000 smaller, so an ascending sort lists it first.
     */
    public Long getSortDate() {
        // Calendar.getInstance uses the default time zone, so the day boundary follows the device
        // setting.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.util.Date date = DateUtilsKt.strToDate(this.completeDate, "dd.MM.yyyy HH:mm");
        if (date == null) return null;

        cal.setTime(date);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        //Invert time for in DESC order by complete date
        return -cal.getTimeInMillis();
    }

    /**
     * An empty value, a null value and the literal text "null" all count as no completion date.
     */
    public boolean isCompleteDatePresent() {
        if (TextUtils.isEmpty(this.completeDate)) return false;
        return !this.completeDate.equals("null");
    }

    /**
     * Returns the first ten characters, which is the dd.MM.yyyy part under the format getSortDate
     * parses, or an empty string when no date is present. A present value shorter than ten
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    public String getCompleteDate() {
        if (isCompleteDatePresent()) {
            return this.completeDate.substring(0, 10);
        }else{
            return "";
        }
    }

    /**
     * Any non-empty viewed value counts as viewed, and its content is not examined.
     */
    public boolean isViewed() {
       return !TextUtils.isEmpty(this.viewed);
    }

    /**
     * The labels process, new, expired, done and today each get their own drawable and a title
     * that ends in the task id. A null or unknown label falls through to the error icon and title.
     */
    public TaskStatus getExtendedStatus()
    {
       // A switch on a null String throws NullPointerException, so this check sends that case to
       // the error status instead.
       if(statusLabel!=null)
       switch (statusLabel){
           case "process": return new TaskStatus(R.drawable.process,"Заявка №"+id);
           case "new": return new TaskStatus(R.drawable.new1,"Новая заявка №"+id);
           case "expired": return new TaskStatus(R.drawable.expired,"Просроченная заявка №"+id);
           case "done": return new TaskStatus(R.drawable.ok,"Выполненная заявка №"+id);
           case "today": return new TaskStatus(R.drawable.ic_today_24,"Сегодняшняя заявка №"+id);

       }

       //Error status
        return new TaskStatus(R.drawable.ic_error_24,"Ошибка");
    }

}
