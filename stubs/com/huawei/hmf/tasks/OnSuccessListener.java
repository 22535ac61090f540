package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS's OnSuccessListener.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
