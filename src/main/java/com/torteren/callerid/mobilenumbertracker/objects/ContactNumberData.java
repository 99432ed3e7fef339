/*
 * Serializable pair of a phone number and its type label, kept in a Contact's number list, with
 * both fields unchecked strings.
 */
package com.torteren.callerid.mobilenumbertracker.objects;

import java.io.Serializable;

public class ContactNumberData implements Serializable {
    String number;
    String type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
