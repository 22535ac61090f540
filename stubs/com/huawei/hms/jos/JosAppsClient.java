package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

/**
 * Stand-in for Huawei HMS's game initialisation: it always succeeds.
 */
public class JosAppsClient {

    public Task<Void> init(AppParams appParams) {
        return Task.succeeded(null);
    }
}
