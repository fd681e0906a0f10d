/*
 * Holds one report as eleven public string fields with matching setters, and because the fields
 * are public, assigning directly and calling the setter have the same effect. Nothing is parsed or
 * checked, so create_date, time and the status values keep whatever text was supplied, and unset
 * fields stay null.
 */
package com.torverio.itm;

public class Report {
    public String security_squad;
    public String security_squad__name;
    public String comment;
    public String create_date;
    public String doer;
    public String doer__full_name;
    public String id;
    public String status;
    public String status__label;
    public String status__name;
    /**
     * Kept as a string separate from create_date; nothing here combines or formats the two.
     */
    public String time;

    public void setSecurity_squad(String security_squad) {
        this.security_squad = security_squad;
    }

    public void setSecurity_squad__name(String security_squad__name) {
        this.security_squad__name = security_squad__name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setDoer(String doer) {
        this.doer = doer;
    }

    public void setDoer__full_name(String doer__full_name) {
        this.doer__full_name = doer__full_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus__label(String status__label) {
        this.status__label = status__label;
    }

    public void setStatus__name(String status__name) {
        this.status__name = status__name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
