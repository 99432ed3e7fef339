/*
 * Gson model for a lookup response, holding a message, a status code and a nested info object with
 * name, address, image URL and carrier, each tied to its JSON key.
 */
package com.torteren.callerid.mobilenumbertracker.objects;

import com.google.gson.annotations.SerializedName;

public class SearchContactInfo {
    @SerializedName("msg")
    public String msg;
    /**
     * CallReceiver treats status_code 1 as a found contact.
     */
    @SerializedName("status_code")
    public int status_code;

    @SerializedName("info")
    public Info info;

    public class Info {
        @SerializedName("name")
        public String name;
        @SerializedName("address")
        public String address;
        @SerializedName("image")
        public String image;
        @SerializedName("carrier")
        public String carrier;
    }
}
