/*
 * Forwards login, pay, logout, exit and center unchanged to whichever channel setChannel last
 * stored, without looking at the results.
 */
package com.melrodor.sdk;

import com.melrodor.sdk.listener.ICC_SDKInterface;

/**
 * Hands each request to the channel that ICC_SDK loaded.
 */
public class ICC_SDK_BASE {

    /**
     * Null until setChannel runs. Every request method dereferences it, so setChannel has to come
     * first.
     */
    protected ICC_SDKInterface channel;

    public void setChannel(ICC_SDKInterface channel) {
        this.channel = channel;
    }

    public void login(ICC_Callback callback) {
        channel.login(callback);
    }

    public void pay(String sku, ICC_Callback callback) {
        channel.pay(sku, callback);
    }

    public void logout(ICC_Callback callback) {
        channel.logout(callback);
    }

    public void exit(ICC_Callback callback) {
        channel.exit(callback);
    }

    public void center(ICC_Callback callback) {
        channel.center(callback);
    }
}
