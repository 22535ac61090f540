package com.huawei.hms.support.account.request;

/**
 * Stand-in for Huawei HMS's sign-in parameters; the stand-in signs in the same way for all.
 */
public class AccountAuthParams {

    /**
     * Both sets are empty and alike here.
     */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();
}
