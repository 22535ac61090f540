package com.huawei.hms.support.account.request;

/**
 * Stand-in for Huawei HMS's builder of sign-in parameters.
 */
public class AccountAuthParamsHelper {

    public AccountAuthParamsHelper(AccountAuthParams params) {
    }

    /**
     * Does nothing here; createParams ignores it and the base params.
     */
    public AccountAuthParamsHelper setAuthorizationCode() {
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams();
    }
}
