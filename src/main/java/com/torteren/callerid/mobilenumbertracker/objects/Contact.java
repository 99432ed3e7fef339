/*
 * Serializable record of one contact from the contacts provider: its id, display name, a primary
 * phone, an index letter, and lists of numbers and emails. Identity rests on the id alone, so two
 * Contact objects with the same id are equal whatever their names or numbers, and a probe built
 * with only setId finds a cached entry. The number and email lists start empty rather than null
 * and stay so unless a setter replaces them.
 */
package com.torteren.callerid.mobilenumbertracker.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact implements Serializable {
    String id;
    String name;
    String phone;
    // first letter of the name on the first contact of each letter, "" on the rest
    String alphabet = "";
    ArrayList<ContactNumberData> contactNumberDatas = new ArrayList<>();
    ArrayList<ContactEmailData> contactEmailDatas = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    public ArrayList<ContactNumberData> getContactNumberDatas() {
        return contactNumberDatas;
    }

    public void setContactNumberDatas(ArrayList<ContactNumberData> contactNumberDatas) {
        this.contactNumberDatas = contactNumberDatas;
    }

    public ArrayList<ContactEmailData> getContactEmailDatas() {
        return contactEmailDatas;
    }

    public void setContactEmailDatas(ArrayList<ContactEmailData> contactEmailDatas) {
        this.contactEmailDatas = contactEmailDatas;
    }

    // A contact is the provider's contact: cached entries are found with a probe holding only the id
    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && id != null && id.equals(((Contact) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, matching equals, so equal contacts land in the same bucket; a null
        // id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
