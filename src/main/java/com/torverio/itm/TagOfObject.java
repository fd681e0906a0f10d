package com.torverio.itm;

/**
 * One subtype (tag) of an object: its id and name.
 */
public class TagOfObject {
    public String id;
    public String name;
}
