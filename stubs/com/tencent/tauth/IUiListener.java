package com.tencent.tauth;

/**
 * Stand-in for Tencent QQ SDK's listener of a login's outcome.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
