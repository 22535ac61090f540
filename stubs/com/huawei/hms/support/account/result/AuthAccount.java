package com.huawei.hms.support.account.result;

import java.io.Serializable;

/**
 * Stand-in for Huawei HMS's signed-in account.
 */
public class AuthAccount implements Serializable {

    /**
     * Only these two IDs are kept here; HMS accounts also carry an authorisation code and display
     * name.
     */
    private final String openId;
    private final String unionId;

    public AuthAccount(String openId, String unionId) {
        this.openId = openId;
        this.unionId = unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
