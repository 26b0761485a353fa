package com.minozo.sgkoreasdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtils {

    /**
     * The manifest's application meta-data value as text (numbers too), or null when it is missing.
     */
    public static String getMetaValue(Context context, String name) {
        try {
            // An unknown package name gives null, like a missing entry.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // toString returns numbers and booleans as text; an integer 5 comes back as "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
