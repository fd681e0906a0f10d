/*
 * Holds one cost entry as string fields filled only through setters, with no getters, parsing or
 * validation. Only cost_type__name and cost_value are public, so they are the two values code
 * outside this package can read back. cost_value stays a string, so any arithmetic on it must
 * parse it first.
 */
package com.torverio.itm;

public class ObjectCostList {
    String begin_date;
    String charge_month_day;
    String charge_month_id;
    String cost_type;
    String cost_type__label;
    public String cost_type__name;
    public String cost_value;
    String id;
    String index;

    public void setId(String id) {
        this.id = id;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public void setCharge_month_day(String charge_month_day) {
        this.charge_month_day = charge_month_day;
    }

    public void setCharge_month_id(String charge_month_id) {
        this.charge_month_id = charge_month_id;
    }

    public void setCost_type(String cost_type) {
        this.cost_type = cost_type;
    }

    public void setCost_type__label(String cost_type__label) {
        this.cost_type__label = cost_type__label;
    }

    public void setCost_type__name(String cost_type__name) {
        this.cost_type__name = cost_type__name;
    }

    public void setCost_value(String cost_value) {
        this.cost_value = cost_value;
    }


    public void setIndex(String index) {
        this.index = index;
    }
}
