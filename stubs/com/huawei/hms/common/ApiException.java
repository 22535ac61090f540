package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei HMS's ApiException: a failure that carries its status code.
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        statusCode = status.getStatusCode();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
