package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/**
 * Stand-in for Huawei HMS's game initialisation parameters.
 */
public class AppParams {

    private AccountAuthParams authScope;
    private AntiAddictionCallback antiAddictionCallback;

    public void setAuthScope(AccountAuthParams authScope) {
        this.authScope = authScope;
    }

    public void setAntiAddictionCallback(AntiAddictionCallback antiAddictionCallback) {
        this.antiAddictionCallback = antiAddictionCallback;
    }
}
