/*
 * Gives the game one subclass to fill in. The game calls init once with its activity, then login,
 * pay, logout, exit and the lifecycle methods, and receives every outcome through the abstract
 * callbacks. Each request passes through ICC_SDK to the channel with a Result, which sorts the
 * channel's code into success, cancel or failure and calls the matching abstract method.
 * putAcctData goes around the channel and posts straight to the bridge server through ICC_HTTPNet.
 */
package com.melrodor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPNet;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game's side of the SDK: it starts the manifest's channel, makes the game's requests and turns
 * each result into the callbacks below by its code (0 success, -3102 cancelled, any other failed).
 */
public abstract class ICC_SDKHelper {

    /**
     * Set only by init. Every other method reads it, so calling any of them before init throws a
     * NullPointerException.
     */
    protected ICC_SDK sdk;

    public void init(Activity activity) {
        sdk = ICC_SDK.getInstance(activity);
        sdk.remoteUrlOverride();
        // The channel's init outcome only reaches the log; the game gets no callback for it.
        sdk.channel.init(new ICC_Callback() {
            @Override
            public void onFinished(String supId, int code, String msg, JSONObject data) {
                ICC_Logger.info(String.format("%s init: %d %s", supId, code, msg));
            }
        });
    }

    public void login() {
        sdk.login(new Result() {
            @Override
            void onSuccess(String supId, JSONObject data) {
                // accountId receives the whole result data as JSON text, not one field of it.
                onLoginSuccess(supId, data.toString());
            }

            @Override
            void onCancel(String supId, int code, String msg) {
                onLoginCancel(supId);
            }

            @Override
            void onFail(String supId, int code, String msg) {
                onLoginFail(supId, code, msg);
            }
        });
    }

    public void pay(final String payinfo) {
        sdk.pay(payinfo, new Result() {
            @Override
            void onSuccess(String supId, JSONObject data) {
                // transactionId is the result's requestId, or an empty string when the channel put
                // none in the data. payinfo is the string the game passed in, unchanged.
                onPaySuccess(supId, payinfo, data.optString("requestId"));
            }

            @Override
            void onCancel(String supId, int code, String msg) {
                onPayCancel(supId);
            }

            @Override
            void onFail(String supId, int code, String msg) {
                onPayFail(supId, code, msg);
            }
        });
    }

    public void logout() {
        // Logout and exit keep Result's default onCancel, so a cancelled logout arrives at
        // onLogoutFail with code -3102.
        sdk.logout(new Result() {
            @Override
            void onSuccess(String supId, JSONObject data) {
                onLogoutSuccess(supId);
            }

            @Override
            void onFail(String supId, int code, String msg) {
                onLogoutFail(supId, code, msg);
            }
        });
    }

    public void exit() {
        sdk.exit(new Result() {
            @Override
            void onSuccess(String supId, JSONObject data) {
                onExitSuccess(supId);
            }

            @Override
            void onFail(String supId, int code, String msg) {
                onExitFail(supId, code, msg);
            }
        });
    }

    /**
     * Sends the account data to the bridge server, one form field per ICC_AcctData field.
     */
    public void putAcctData(ICC_AcctData acctData, int trigger) {
        ICC_HTTPNet net = new ICC_HTTPNet() {
            @Override
            protected void onSuccess(JSONObject data) {
                ICC_Logger.info("AcctData sent: " + data);
            }

            @Override
            protected void onError(JSONObject data) {
                ICC_Logger.error("AcctData not sent: " + data);
            }
        };
        // For a channel named HUAWEI_V3 the module is BRIDGE.SDK_HUAWEI_V3.AcctData. module and
        // trigger are set first, so the form starts with them and the account fields follow in
        // their own order.
        net.setParam("module", String.format("BRIDGE.SDK_%s.AcctData", sdk.channel.getChannelName()));
        net.setParam("trigger", String.valueOf(trigger));
        for (Map.Entry<String, String> field : acctData.fields.entrySet()) {
            net.setParam(field.getKey(), field.getValue());
        }
        // Posts on a new thread and returns at once. The outcome is only logged, on that thread,
        // and nothing reaches the game.
        net.call(true);
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * The lifecycle methods below only hand the call to the channel. ICC_SDKChannel's own versions
     * do nothing unless a channel overrides them.
     */
    public void onStart() {
        sdk.channel.onStart();
    }

    public void onRestart() {
        sdk.channel.onRestart();
    }

    public void onResume() {
        sdk.channel.onResume();
    }

    public void onPause() {
        sdk.channel.onPause();
    }

    public void onStop() {
        sdk.channel.onStop();
    }

    public void destroy() {
        sdk.channel.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.channel.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void onLoginSuccess(String supId, String accountId);

    public abstract void onLoginFail(String supId, int errorCode, String errorMsg);

    public abstract void onLoginCancel(String supId);

    public abstract void onPaySuccess(String supId, String payInfo, String transactionId);

    public abstract void onPayFail(String supId, int errorCode, String errorMsg);

    public abstract void onPayCancel(String supId);

    public abstract void onLogoutSuccess(String supId);

    public abstract void onLogoutFail(String supId, int errorCode, String errorMsg);

    public abstract void onExitSuccess(String supId);

    public abstract void onExitFail(String supId, int errorCode, String errorMsg);

    /**
     * Sorts a result by its code; a cancelled logout or exit counts as failed.
     */
    private abstract static class Result implements ICC_Callback {
        @Override
        public void onFinished(String supId, int code, String msg, JSONObject data) {
            // Codes reach here unchanged from the channel. For example, -4001 for a request made
            // before the channel was initialised goes to onFail.
            if (code == 0) {
                onSuccess(supId, data);
            } else if (code == -3102) {
                onCancel(supId, code, msg);
            } else {
                onFail(supId, code, msg);
            }
        }

        abstract void onSuccess(String supId, JSONObject data);

        void onCancel(String supId, int code, String msg) {
            onFail(supId, code, msg);
        }

        abstract void onFail(String supId, int code, String msg);
    }
}
