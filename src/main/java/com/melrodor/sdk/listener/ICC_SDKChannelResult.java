/*
 * Ties a request's parameters to its callback. A channel fills params with setParam while it
 * works, then setValue hands the code, the message and those same params to the callback as its
 * data.
 */
package com.melrodor.sdk.listener;

import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.util.ICC_Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request's result: its params, and setValue, which answers the request's callback.
 */
public class ICC_SDKChannelResult {

    private final String channelName;
    private final ICC_Callback callback;
    private final JSONObject params;

    /**
     * Package-private, so only code in the listener package makes results.
     */
    ICC_SDKChannelResult(String channelName, ICC_Callback callback, JSONObject params) {
        this.channelName = channelName;
        this.callback = callback;
        this.params = params;
    }

    public void setParam(String key, Object value) {
        try {
            // A value that JSONObject rejects, such as a NaN or infinite number, is left out and
            // only logged.
            params.put(key, value);
        } catch (JSONException e) {
            ICC_Logger.error(String.format("setParam(%s): %s", key, e.getMessage()));
        }
    }

    /**
     * A parameter of the request, such as a pay parameter; "" when it is absent.
     */
    public String getString(String key) {
        return params.optString(key);
    }

    public void setValue(int code, String msg) {
        callback.onFinished(channelName, code, msg, params);
    }
}
