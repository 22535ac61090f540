package com.huawei.hms.jos;

import android.app.Activity;

/**
 * Stand-in for Huawei HMS's JosApps: hands out the initialisation and update stand-ins.
 */
public class JosApps {

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
