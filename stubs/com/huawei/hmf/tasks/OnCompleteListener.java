package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS's OnCompleteListener.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
