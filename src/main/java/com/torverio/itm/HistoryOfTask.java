/*
 * Holds one entry of a task's history in seven public string fields. Each setter only assigns its
 * field, with no parsing or checks. A field stays null until set, and it can also be written
 * directly.
 */
package com.torverio.itm;

/**
 * Plain holder for one task log entry. All values are kept as unparsed strings.
 */
public class HistoryOfTask {
    public String comment;
    public String create_date;
    public String new_date;
    public String old_date;
    public String user;
    public String time;
    public String id;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setNew_date(String new_date) {
        this.new_date = new_date;
    }

    public void setOld_date(String old_date) {
        this.old_date = old_date;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setId(String id) {
        this.id = id;
    }
}
