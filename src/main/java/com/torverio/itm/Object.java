/*
 * Models one object record as a set of mostly string fields, filled either by the 18-argument
 * constructor or by the no-argument constructor plus setters, and implements Parcelable so Android
 * can pass it between components. writeToParcel, the Parcel constructor and CREATOR form one round
 * trip that carries 19 string fields in a fixed order, and the remaining fields do not travel.
 * getGeoPoint turns the center string into an osmdroid GeoPoint on demand and returns null when it
 * cannot. Which constructor built an instance decides whether tagOfObjects starts as an empty list
 * or as null.
 */
package com.torverio.itm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * Within com.torverio.itm this class shadows java.lang.Object, so an unqualified Object in this
 * package means this type. Write java.lang.Object when the root class is meant.
 */
public class Object  implements Parcelable {

    public String name;
    String id;
    String status_label;
    String status_name;
    String status;
    public String address_string;
    String comment;
    String security_squad_name;
    public String console_name;
    public String console_number;
    public String occupation;
    String referer_type_name;
    String referer_user__full_name;
    String charge_month_name;
    String charge_month;
    String charge_day;
    String password;
    public String bind;  // привязка
    String connect_cost;
    String ovd_status;
    String contract_name;
    String contract_status;
    public String id_sentry_user;
    String contract_status_name;
    String contract_ID;
    /**
     * The current cost entry is set through setCurrentCost or by direct assignment, and it is not
     * carried through the parcel.
     */
    public ObjectCostList currentCost;
    /**
     * Only the no-argument constructor allocates this as an empty list; the 18-argument and Parcel
     * constructors leave it null, so code that iterates it depends on how the instance was built.
     */
    public ArrayList<TagOfObject> tagOfObjects;
    public String center;  // Центр объекта в виде строки. Пример: "55.13523,37.5353".
                            // Может быть пустым или отсутствовать если не задано, необходимо учитывать
    
    public Object(String name, String id, String status_label, String status_name, String status, String address_string, String comment, String security_squad_name, String console_name, String console_number, String occupation, String referer_type_name, String charge_month_name, String charge_month, String charge_day, String password, String connect_cost, String ovd_status) {
        // Takes 18 values; referer_user__full_name, bind, the contract fields, id_sentry_user,
        // currentCost, tagOfObjects and center are not parameters and stay null until set.
        this.name = name;
        this.id = id;
        this.status_label = status_label;
        this.status_name = status_name;
        this.status = status;
        this.address_string = address_string;
        this.comment = comment;
        this.security_squad_name = security_squad_name;
        this.console_name = console_name;
        this.console_number = console_number;
        this.occupation = occupation;
        this.referer_type_name = referer_type_name;
        this.charge_month_name = charge_month_name;
        this.charge_month = charge_month;
        this.charge_day = charge_day;
        this.password = password;
        this.connect_cost = connect_cost;
        this.ovd_status = ovd_status;
    }


    public Object() {
        // Starts with an empty tag list so elements can be added without a null check, while every
        // string field stays null.
        tagOfObjects = new ArrayList<>();
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public void setReferer_user__full_name(String referer_user__full_name) {
        this.referer_user__full_name = referer_user__full_name;
    }

    public void setCurrentCost(ObjectCostList currentCost) {
        this.currentCost = currentCost;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public void setAddress_string(String address_string) {
        this.address_string = address_string;
    }

    public void setCharge_day(String charge_day) {
        this.charge_day = charge_day;
    }

    public void setCharge_month(String charge_month) {
        this.charge_month = charge_month;
    }

    public void setCharge_month_name(String charge_month_name) {
        this.charge_month_name = charge_month_name;
    }

    public void setConsole_name(String console_name) {
        this.console_name = console_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setReferer_type_name(String referer_type_name) {
        this.referer_type_name = referer_type_name;
    }

    public void setConsole_number(String console_number) {
        this.console_number = console_number;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurity_squad_name() {
        return security_squad_name;
    }

    public void setSecurity_squad_name(String security_squad_name) {
        this.security_squad_name = security_squad_name;
    }



    public void setContract_name(String contract_name) {
        this.contract_name = contract_name;
    }

    public void setContract_status(String contract_status) {
        this.contract_status = contract_status;
    }

    public void setId_sentry_user(String id_sentry_user) {
        this.id_sentry_user = id_sentry_user;
    }
    public void setContract_status_name(String contract_status_name) {
        this.contract_status_name = contract_status_name;
    }

    public void setContract_ID(String contract_ID) {
        this.contract_ID = contract_ID;
    }

    /**
     * Replaces the list reference as given, including the empty list made by the no-argument
     * constructor, and passing null leaves tagOfObjects null.
     */
    public void setTagOfObjects(ArrayList<TagOfObject> tagOfObjects) {
        this.tagOfObjects = tagOfObjects;
    }

    public void setConnect_cost(String connect_cost) {
        this.connect_cost = connect_cost;
    }

    public void setOvd_status(String ovd_status) {
        this.ovd_status = ovd_status;
    }

    // Parcelable
    public Object(Parcel in) {
        // Reads the 19 strings in the exact order writeToParcel wrote them. bind, the contract
        // fields, id_sentry_user, currentCost, tagOfObjects and center are not in the parcel, so a
        // copy rebuilt here has them null.
        name = in.readString();
        id = in.readString();
        status_label = in.readString();
        status_name = in.readString();
        status = in.readString();
        address_string = in.readString();
        comment = in.readString();
        security_squad_name = in.readString();
        console_name = in.readString();
        console_number = in.readString();
        occupation = in.readString();
        referer_type_name = in.readString();
        referer_user__full_name = in.readString();
        charge_month_name = in.readString();
        charge_month = in.readString();
        charge_day = in.readString();
        password = in.readString();
        connect_cost = in.readString();
        ovd_status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These 19 writes define the order the Parcel constructor depends on, so reordering or
        // inserting one here without the same change there shifts every later field.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(status_label);
        dest.writeString(status_name);
        dest.writeString(status);
        dest.writeString(address_string);
        dest.writeString(comment);
        dest.writeString(security_squad_name);
        dest.writeString(console_name);
        dest.writeString(console_number);
        dest.writeString(occupation);
        dest.writeString(referer_type_name);
        dest.writeString(referer_user__full_name);
        dest.writeString(charge_month_name);
        dest.writeString(charge_month);
        dest.writeString(charge_day);
        dest.writeString(password);
        dest.writeString(connect_cost);
        dest.writeString(ovd_status);
    }

    public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
        public Object createFromParcel(Parcel in) {
            return new Object(in);
        }

        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

    public void setCenter(String center)
    {
        // Stored unparsed; getGeoPoint parses it on each call, so a malformed value only shows up
        // there as a null result.
        this.center = center;
    }

    /**
     * Parses center as latitude then longitude. For "55.1, 37.6" the split gives "55.1" and "
     * 37.6", Double.parseDouble ignores the surrounding whitespace, and the result is
     * GeoPoint(55.1, 37.6). Returns null for a null or empty center and for any count of parts
     * other than two, such as "1,2,3" or "55.1," (split drops trailing empty strings). The catch
     * also turns any unparsable number into null.
     */
    public GeoPoint getGeoPoint()
    {
        if (center == null || center.isEmpty())
        {
            return null;
        }
        String[] coords = this.center.split(",");
        if (coords.length != 2)
            return null;

        try
        {
            double lat = Double.parseDouble(coords[0]);
            double lon = Double.parseDouble(coords[1]);

            return new GeoPoint(lat, lon);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
