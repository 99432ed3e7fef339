/*
 * Serializable pair of an email address and its type label, kept in a Contact's email list, with
 * both fields unchecked strings.
 */
package com.torteren.callerid.mobilenumbertracker.objects;

import java.io.Serializable;

public class ContactEmailData implements Serializable {
    String email;
    String type;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
