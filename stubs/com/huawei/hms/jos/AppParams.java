package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/**
 * Stand-in for Huawei HMS's game initialisation parameters; the stand-in's initialisation, which
 * always succeeds and never asks the game to exit, needs none of them.
 */
public class AppParams {

    /**
     * Both setters discard their argument here, where HMS keeps it for initialisation.
     */
    public void setAuthScope(AccountAuthParams authScope) {
    }

    public void setAntiAddictionCallback(AntiAddictionCallback antiAddictionCallback) {
    }
}
