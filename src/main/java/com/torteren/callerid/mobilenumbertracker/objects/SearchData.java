/*
 * Result of a caller lookup: name, address, country code, number, image and carrier, each string
 * except cc starting empty rather than null. Equality and hashing use only cc and phonenumber, so
 * an entry is found again for the same country code and national number even when its name or
 * other details differ.
 */
package com.torteren.callerid.mobilenumbertracker.objects;

public class SearchData {
    String name = "";
    String address = "";
    String cc;
    String phonenumber = "";
    String image = "";
    String carrier = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    // A lookup is cached once per country code and number; cc is null for numbers without '+'
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchData)) {
            return false;
        }
        SearchData other = (SearchData) o;
        // Null-aware comparison of both key fields: cc 91 with 9812345678 equals any entry holding
        // those two values, and a null cc only equals another null cc.
        return (cc == null ? other.cc == null : cc.equals(other.cc))
                && (phonenumber == null ? other.phonenumber == null : phonenumber.equals(other.phonenumber));
    }

    @Override
    public int hashCode() {
        // Combines the keys as 31 times the cc hash plus the number hash, using 0 for a null part,
        // so entries that are equal hash alike.
        return (cc == null ? 0 : cc.hashCode()) * 31 + (phonenumber == null ? 0 : phonenumber.hashCode());
    }
}
