package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

/**
 * Stand-in for Huawei HMS's sign-in service: its sign-in screen and sign-out.
 */
public class AccountAuthService {

    /** The action of the sign-in screen's intent. */
    public static final String SIGN_IN_SCREEN = "com.huawei.hms.account.SIGN_IN";

    public static final String EXTRA_ACCOUNT = "account";

    /**
     * Gives an intent for a made-up action; signInScreenResult, which builds that screen's answer,
     * exists only here.
     */
    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_SCREEN);
    }

    /**
     * The sign-in screen's answer: the account that the user signed in with, or none.
     */
    public static Intent signInScreenResult(AuthAccount account) {
        Intent result = new Intent();
        return account == null ? result : result.putExtra(EXTRA_ACCOUNT, account);
    }

    public Task<Void> signOut() {
        AccountAuthManager.signOut();
        return Task.succeeded(null);
    }
}
