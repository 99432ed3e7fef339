/*
 * Saves and reads four strings, passed in as json, in the app's default SharedPreferences, one key
 * per getter and setter pair. Each call fetches the preferences again from the given Context, so
 * callers share state only through the stored values. A getter returns an empty string until its
 * setter has run, and each set replaces the whole earlier value.
 */
package com.torteren.callerid.mobilenumbertracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    /**
     * The four key names differ, so one setter never overwrites another's data.
     */
    public static final String PREF_CONTACT_DATA = "pref_contact_data";
    public static final String PREF_SEARCH_CONTACT_INFO = "pref_search_contact_info";
    public static final String PREF_BLOCKLIST_DATA = "pref_blocklist_data";
    public static final String PREF_BLOCK_FROM_DATA = "pref_block_from_data";


    public static String getContactFromBlock(Context context) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // An empty string comes back whenever nothing is stored under this key.
        return prefs.getString(PREF_BLOCK_FROM_DATA, "");
    }

    public static void setContactFromBlock(Context context, String json) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() blocks until the write finishes, and its boolean result is discarded.
        prefs.edit().putString(PREF_BLOCK_FROM_DATA, json).commit();

    }

    public static String getContact(Context context) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(PREF_CONTACT_DATA, "");
    }

    public static void setContact(Context context, String json) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Passing null removes the key, after which getContact returns an empty string.
        prefs.edit().putString(PREF_CONTACT_DATA, json).commit();

    }

    public static String getBlockListInfo(Context context) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(PREF_BLOCKLIST_DATA, "");
    }

    public static void setBlockListInfo(Context context, String json) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PREF_BLOCKLIST_DATA, json).commit();

    }

    public static String getSearchContactInfo(Context context) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(PREF_SEARCH_CONTACT_INFO, "");
    }

    public static void setSearchContactInfo(Context context, String json) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PREF_SEARCH_CONTACT_INFO, json).commit();

    }


}
