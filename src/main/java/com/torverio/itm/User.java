/*
 * Holds one user's profile in eleven public string fields and two string lists. Each string field
 * has a setter that only assigns it. Nothing is parsed, so flags such as is_active and
 * auth_is_active stay strings, not booleans. The lists have no setters and are filled in place
 * through the public fields.
 */
package com.torverio.itm;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for a user profile. All values are kept as strings. group_list and
 * permission_list start empty and are never null.
 */
public class User {
    public String username;
    public String mobile_phone;
    public String address;
    public String post_name;
    public String email;
    public String full_name;
    public String auth_user_id;
    public String auth_is_active;
    public String id;
    public String post_id;
    public String is_active;
    /**
     * Each User gets its own empty lists, so entries added to one profile's lists do not appear in
     * another's.
     */
    public List<String> group_list = new ArrayList<>();
    public List<String> permission_list = new ArrayList<>();

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPost_name(String post_name) {
        this.post_name = post_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setAuth_user_id(String auth_user_id) {
        this.auth_user_id = auth_user_id;
    }

    public void setAuth_is_active(String auth_is_active) {
        this.auth_is_active = auth_is_active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }
}
