/*
 * Gives every channel the same request path. A request becomes an ICC_SDKChannelResult tied to its
 * callback, start checks initialisation, and the subclass's step finishes it by calling setValue.
 * isInit is the only state the requests share. Only setIsInit changes it, so a channel calls
 * setIsInit(true) once it is ready.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.content.Intent;

import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels' base: each request gets an ICC_SDKChannelResult bound to its callback and goes to
 * the channel's step for it. The flag of login, pay, logout and exit says whether the request
 * needs the channel initialised; without that, it fails at once.
 */
public abstract class ICC_SDKChannel implements ICC_SDKInterface {

    protected static ICC_SDKInterface instance = null;

    protected Activity activity;
    protected String channelName;
    /**
     * Stays false until a subclass calls setIsInit(true); both init and start read it.
     */
    private boolean isInit = false;

    protected ICC_SDKChannel(Activity activity, String channelName) {
        this.activity = activity;
        this.channelName = channelName;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    @Override
    public void init(ICC_Callback callback) {
        // init itself never sets isInit. Until setIsInit(true), each call repeats init(activity)
        // and onInit. Once it is true, the call does nothing and the callback is never answered.
        if (!isInit) {
            init(activity);
            onInit(new ICC_SDKChannelResult(channelName, callback, new JSONObject()));
        }
    }

    public void login(ICC_Callback callback, boolean needInit) {
        ICC_SDKChannelResult result = start(callback, needInit, "登录失败");
        if (result != null) {
            onLoginStart(result);
        }
    }

    /**
     * param is the pay parameters as JSON, which onPay reads through the result's getString.
     */
    public void pay(String param, ICC_Callback callback, boolean needInit) {
        // This first result has empty params. It is used only to report a failure, because onPay
        // gets a second result that holds the parsed pay parameters.
        ICC_SDKChannelResult result = start(callback, needInit, "支付失败");
        if (result != null) {
            try {
                // For param {"sku":"g1"}, onPay's getString("sku") gives g1. For text that is not
                // a JSON object, the callback gets -4001 with the parser's message as the detail.
                onPay(new ICC_SDKChannelResult(channelName, callback, new JSONObject(param)));
            } catch (JSONException e) {
                result.setValue(-4001, Utils.getValue(channelName, "支付失败", e.getMessage()));
            }
        }
    }

    public void logout(ICC_Callback callback, boolean needInit) {
        ICC_SDKChannelResult result = start(callback, needInit, "登出失败");
        if (result != null) {
            onLogoutStart(result);
        }
    }

    public void exit(ICC_Callback callback, boolean needInit) {
        ICC_SDKChannelResult result = start(callback, needInit, "退出失败");
        if (result != null) {
            onExitStart(result);
        }
    }

    /**
     * No channel here has a user centre.
     */
    @Override
    public void center(ICC_Callback callback) {
        // Answers synchronously, before center returns.
        new ICC_SDKChannelResult(channelName, callback, new JSONObject())
                .setValue(-4001, Utils.getValue(channelName, "用户中心", "该渠道没有用户中心"));
    }

    /**
     * The result for a request, or null when it needs the channel initialised and the channel is
     * not; the callback is then answered with a failure.
     */
    private ICC_SDKChannelResult start(ICC_Callback callback, boolean needInit, String title) {
        ICC_SDKChannelResult result = new ICC_SDKChannelResult(channelName, callback, new JSONObject());
        // With needInit false, the result is handed out even before init.
        if (needInit && !isInit) {
            result.setValue(-4001, Utils.getValue(channelName, title, "渠道未初始化"));
            return null;
        }
        return result;
    }

    public abstract void onInit(ICC_SDKChannelResult result);

    public abstract void onLoginStart(ICC_SDKChannelResult result);

    public abstract void onPay(ICC_SDKChannelResult result);

    public abstract void onLogoutStart(ICC_SDKChannelResult result);

    public abstract void onExitStart(ICC_SDKChannelResult result);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void destroy() {
    }
}
