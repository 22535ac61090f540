package com.huawei.hms.iap;

import android.app.Activity;

/**
 * Stand-in for Huawei HMS's Iap: hands out the IAP stand-in.
 */
public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
