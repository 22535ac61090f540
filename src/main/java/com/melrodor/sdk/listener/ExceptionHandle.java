/*
 * Turns a failed HMS task's exception into a status code the caller can report.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;

import com.huawei.hms.common.ApiException;
import com.melrodor.sdk.util.ICC_Logger;

public class ExceptionHandle {

    /**
     * The HMS status code that the exception carries, 0 when none.
     */
    public static int handle(Activity activity, Exception e) {
        // Other exceptions are neither logged nor told apart; they all give 0.
        if (e instanceof ApiException) {
            int statusCode = ((ApiException) e).getStatusCode();
            ICC_Logger.error(String.format("HMS request failed: %d %s", statusCode, e.getMessage()));
            return statusCode;
        }
        return 0;
    }
}
