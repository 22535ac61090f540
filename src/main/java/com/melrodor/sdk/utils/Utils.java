/*
 * Small helpers: reading a string from the app's manifest meta-data, and formatting the failure
 * messages that channels report.
 */
package com.melrodor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * Returns defaultValue when the key is absent or not a string, or when the lookup throws.
     */
    public static String getStringMetaData(Context context, String key, String defaultValue) {
        try {
            // A missing meta-data bundle throws inside the try and so also gives defaultValue.
            String value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The message that a failed request reports: what failed, on which channel, and why.
     */
    public static String getValue(String channel, String title, String detail) {
        // getValue("HUAWEI_V3", "T", "D") gives T(HUAWEI_V3): D.
        return String.format("%s(%s): %s", title, channel, detail);
    }
}
