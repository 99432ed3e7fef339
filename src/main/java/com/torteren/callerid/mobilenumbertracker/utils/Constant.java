/*
 * Holds string keys and the lookup URLs. Both URLs are built once, at class load, from the
 * optional lookup.server system property; when that property is set, it replaces the default host
 * in both.
 */
package com.torteren.callerid.mobilenumbertracker.utils;

public class Constant {

    public static final String IS_SPLASH = "is_splash";
    public static final String SHARED_PREFS = "CallerId";
    public static final String PREF_CALLER_ID = "pref_caller_id";
    public static final String PREF_VALID_CC = "pref_valid_cc";
    public static final String PREF_VALID_NOT_IN_CONTACT = "pref_valid_not_in_contact";
    public static final String PREF_VALID_IN_BLOCKLIST = "pref_valid_in_blocklist";

    // -Dlookup.server=http://127.0.0.1:PORT points both lookups at a server on this machine
    public static final String LOOKUP_SERVER = System.getProperty("lookup.server");

    /**
     * With lookup.server set to S, this is S followed by /service/callerid/Api_searchnumber/, and
     * SEARCH_CONTACT adds searchnumber to it.
     */
    public static final String base_url = (LOOKUP_SERVER == null ? "https://www.callerapi.example" : LOOKUP_SERVER) + "/service/callerid/Api_searchnumber/";

    public static final String SEARCH_CONTACT = base_url + "searchnumber";

    /**
     * Ends inside an open query value, so a phone number is appended directly to it.
     */
    public static final String SEARCH_PAGE = (LOOKUP_SERVER == null ? "https://www.show-caller.com" : LOOKUP_SERVER) + "/search?phonenumber=+";

}
