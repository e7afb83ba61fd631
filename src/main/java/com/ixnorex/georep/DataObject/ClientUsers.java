/*
 * Plain holder for one client user, an int id and a display name; toString returns only the name,
 * so a spinner row shows the name while getUser_id gives the id.
 */
package com.ixnorex.georep.DataObject;

/**
 * A user of the same client, a possible transfer recipient. toString gives the user's name, which
 * is what a spinner shows.
 */
public class ClientUsers {

    private int user_id;
    private String name = "";

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
