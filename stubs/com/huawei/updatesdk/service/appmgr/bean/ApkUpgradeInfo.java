package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Stand-in for Huawei's update info; the update stand-in never has one.
 */
public class ApkUpgradeInfo implements Serializable {
}
