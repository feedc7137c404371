/*
 * Reads and writes string values in the private "config" preferences file.
 */
package com.gallarel.agentwebapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SP_Utils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Any value is stored as its string form, so 2 is read back as "2" and null as "null".
        sp(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
