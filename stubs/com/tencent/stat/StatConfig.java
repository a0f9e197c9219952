package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent MTA's configuration, which no registry serves. The custom properties that
 * the MTA server's online configuration pushes are read from the local SharedPreferences file
 * STORE, which a run or a test fills.
 */
public class StatConfig {
    public static final String STORE = "MtaOnlineConfig";
    private static SharedPreferences sProperties;

    public static void init(Context context) {
        sProperties = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static String getCustomProperty(String key, String defaultValue) {
        if (sProperties == null)
            return defaultValue;
        return sProperties.getString(key, defaultValue);
    }
}
