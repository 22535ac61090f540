package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei HMS's sign-in: it keeps the account that the sign-in screen answered with.
 */
public class AccountAuthManager {

    private static volatile AuthAccount signedIn;

    /**
     * Ignores params, which HMS uses to choose what sign-in asks for; signed-in state lives only
     * in signedIn.
     */
    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = data == null ? null : (AuthAccount) data.getSerializableExtra(AccountAuthService.EXTRA_ACCOUNT);
        if (account == null) {
            return Task.failed(new ApiException(new Status(2012, "sign-in screen returned no account", null)));
        }
        signedIn = account;
        return Task.succeeded(account);
    }

    /** The signed-in account, or null. */
    public static AuthAccount getAuthResult() {
        return signedIn;
    }

    public static void signOut() {
        signedIn = null;
    }
}
