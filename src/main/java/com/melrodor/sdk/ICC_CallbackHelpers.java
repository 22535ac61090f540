/*
 * Lets a channel learn that one of its requests succeeded before the caller hears of it: the
 * wrapper stands in for the caller's callback and, on code 0, first calls the channel hook for its
 * type.
 */
package com.melrodor.sdk;

import com.melrodor.sdk.listener.ICC_SDKInterface;

import org.json.JSONObject;

/**
 * Wraps a caller's callback for one request type of ICC_SDK (2 login, 4 pay, 8 center, 16 logout,
 * 32 exit): on success it calls the channel's hook of that type before it hands the result on.
 */
public class ICC_CallbackHelpers implements ICC_Callback {

    private final int type;
    private final ICC_Callback callback;

    public ICC_CallbackHelpers(int type, ICC_Callback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onFinished(String supId, int code, String msg, JSONObject data) {
        // Pay (4), center (8) and any unknown type have no hook and fall through. Every result,
        // failed or not, still reaches the wrapped callback afterwards.
        if (code == 0) {
            ICC_SDKInterface channel = ICC_SDK.getInstance().channel;
            switch (type) {
                case 2:
                    channel.onLoginSuccess(data);
                    break;
                case 16:
                    channel.onLogoutSuccess();
                    break;
                case 32:
                    channel.onExitSuccess();
                    break;
            }
        }
        callback.onFinished(supId, code, msg, data);
    }
}
