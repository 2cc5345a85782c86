/*
 * One location group, holding its name and the contacts filed under it by LocationFragment, and it
 * is Serializable.
 */
package com.example.object;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationData implements Serializable {
    private String state = "";
    private ArrayList<ContactData> contactDatas = new ArrayList<ContactData>();

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the live list rather than a copy, so callers add contacts to it directly.
     */
    public ArrayList<ContactData> getContactDatas() {
        return contactDatas;
    }

}
