/*
 * Lists everything the SDK asks of a channel: requests that answer through an ICC_Callback, hooks
 * that ICC_CallbackHelpers calls after a successful login, logout or exit, and activity lifecycle
 * calls forwarded from ICC_SDKHelper.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.content.Intent;

import com.melrodor.sdk.ICC_Callback;

import org.json.JSONObject;

/**
 * A channel that ICC_SDK loads by the manifest's "channel_name".
 */
public interface ICC_SDKInterface {

    /**
     * The name that the channel gives itself; it names the channel to the game and the bridge server.
     */
    String getChannelName();

    void init(Activity activity);

    /**
     * Starts the channel once: init(Activity), then its own initialisation, answered to callback.
     */
    void init(ICC_Callback callback);

    void login(ICC_Callback callback);

    void pay(String param, ICC_Callback callback);

    void logout(ICC_Callback callback);

    void exit(ICC_Callback callback);

    void center(ICC_Callback callback);

    /**
     * data is the same JSON that the login's callback receives right after.
     */
    void onLoginSuccess(JSONObject data);

    void onLogoutSuccess();

    void onExitSuccess();

    /**
     * Receives the activity's results unchanged from ICC_SDKHelper.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void destroy();
}
