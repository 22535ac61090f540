package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

/**
 * Stand-in for Huawei HMS's game initialisation: it succeeds unless a test has set a failure.
 */
public class JosAppsClient {

    /** Only a test sets this. */
    public static Exception initFailure = null;

    public Task<Void> init(AppParams appParams) {
        return initFailure == null ? Task.<Void>succeeded(null) : Task.<Void>failed(initFailure);
    }
}
