/*
 * Generic callback: onSuccess receives a typed result, and onFail receives the exception raised.
 */
package com.melrodor.sdk.listener;

public interface IapApiCallback<T> {
    void onSuccess(T result);
    void onFail(Exception e);
}
