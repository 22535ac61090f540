/*
 * Carries the outcome of every SDK request from a channel back to its caller, through
 * ICC_SDKChannelResult.setValue and the wrappers that sort its codes.
 */
package com.melrodor.sdk;

import org.json.JSONObject;

/**
 * Answers one SDK request. supId is the channel's name; code 0 is success, -3102 cancelled and any
 * other code a failure, with msg as its message; data holds the result's parameters.
 */
public interface ICC_Callback {
    void onFinished(String supId, int code, String msg, JSONObject data);
}
