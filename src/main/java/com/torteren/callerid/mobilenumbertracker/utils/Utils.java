package com.torteren.callerid.mobilenumbertracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static void saveToUserDefault(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getFromUserDefault(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    // 1 shows the caller ID overlay, 0 does not; on until the user turns it off
    public static int getCallerIdInteger(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void setCallerIdInteger(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    // 1 blocks by that rule, 0 does not: the block list (seeded by the intro) is on, not-in-contacts is off
    public static int getBlockList(Context context, String key) {
        return prefs(context).getInt(key, Constant.PREF_VALID_IN_BLOCKLIST.equals(key) ? 1 : 0);
    }

    public static void setBlockList(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
