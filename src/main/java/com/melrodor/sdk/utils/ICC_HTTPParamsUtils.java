/*
 * Holds the bridge server URL in one static field that every ICC_HTTPNet reads. setInterfaceUrl
 * must run before the first post, or posts fail.
 */
package com.melrodor.sdk.utils;

import android.app.Activity;

import com.melrodor.sdk.util.ICC_Logger;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICC_HTTPParamsUtils {

    private static String interfaceUrl = null;

    /**
     * Sets the URL that every ICC_HTTPNet posts to from ICC_SDK.conf's "remoteUrl": an array, whose
     * first entry is used, or a single string.
     */
    public static void setInterfaceUrl(Activity activity) {
        try {
            InputStream inputStream = activity.getAssets().open("ICC_SDK.conf");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            JSONObject conf = new JSONObject(new String(buffer, "utf8"));
            JSONArray urls = conf.optJSONArray("remoteUrl");
            // {"remoteUrl":["a","b"]} and {"remoteUrl":"a"} both give a. An empty array or a
            // missing key throws, and the URL then keeps its earlier value, which is null if it
            // was never set.
            interfaceUrl = urls != null ? urls.getString(0) : conf.getString("remoteUrl");
        } catch (Exception e) {
            ICC_Logger.error("ICC_SDK.conf has no remoteUrl: " + e.getMessage());
        }
    }

    public static String getInterfaceUrl() {
        return interfaceUrl;
    }
}
