package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS's OnFailureListener.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
