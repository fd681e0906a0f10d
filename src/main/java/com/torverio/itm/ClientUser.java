package com.torverio.itm;

/**
 * Plain holder for one client contact: name (general), address and the phone's type and number.
 */
public class ClientUser {
    public String phone_type;
    public String phone;
    public String address;
    private String general;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getGeneral() {
        return general;
    }
}
