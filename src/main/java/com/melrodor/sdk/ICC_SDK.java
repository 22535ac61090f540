/*
 * Entry point of the SDK: it loads one channel implementation by reflection and routes login, pay,
 * logout, exit and user-center requests to the base class, with the caller's callback wrapped. The
 * first getInstance(Activity) call fixes the channel. getInstance() yields null until that call
 * has been made. Each action wraps its callback in ICC_CallbackHelpers with its own code: 2, 4, 8,
 * 16 or 32.
 */
package com.melrodor.sdk;

import android.app.Activity;

import com.melrodor.sdk.listener.ICC_SDKInterface;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.melrodor.sdk.utils.Utils;

import java.lang.reflect.Method;

public class ICC_SDK extends ICC_SDK_BASE {

    protected static ICC_SDK _instance = null;
    protected static Activity mActivity = null;

    public static synchronized ICC_SDK getInstance() {
        if (_instance == null) {
            // Only logs, so the caller still receives null.
            ICC_Logger.error("First call must use ICC_SDK.getInstance(Activity activity).");
        }

        return _instance;
    }

    /**
     * The first call chooses the channel from the "channel_name" meta-data, defaulting to MELRODOR.
     * That default gives com.melrodor.sdk.listener.SDK_MELRODOR. The class needs a static
     * getInstance(Activity) that returns an ICC_SDKInterface. Any lookup or invoke failure becomes
     * a RuntimeException.
     */
    public static synchronized ICC_SDK getInstance(Activity activity) {
        if (_instance == null) {
            // Kept in a static field so that remoteUrlOverride can use it later.
            mActivity = activity;


            // For a channel_name of FOO, this builds com.melrodor.sdk.listener.SDK_FOO.
            String clazzName = String.format("com.melrodor.sdk.listener.%s_%s", "SDK",
                    Utils.getStringMetaData(activity, "channel_name", "MELRODOR"));

            ICC_Logger.info(String.format("ICC_SDK::getInstance(Activity) invoke %s", clazzName));

            try {
                Class<?> clazz = Class.forName(clazzName);

                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Activity.class);
                ICC_SDKInterface sdk = (ICC_SDKInterface) getInstanceMethod.invoke(null, activity);
                // Assigned only after the channel loads, so a failed attempt leaves _instance null
                // and a later call tries again.
                _instance = new ICC_SDK();
                _instance.setChannel(sdk);

            } catch (NoSuchMethodException e) {
                throw new RuntimeException(String.format("Method %s::getInstance(Activity) not exists", clazzName));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(String.format("Class %s not exists", clazzName));
            } catch (Exception e) {
                // Also reached when the invoke fails or the result is not an ICC_SDKInterface.
                e.printStackTrace();
                throw new RuntimeException(String.format("Method %s::getInstance(Activity) not access", clazzName));
            }
        }

        return _instance;
    }

    public void login(ICC_Callback callback) {
        super.login(new ICC_CallbackHelpers(2, callback));
    }

    public void pay(String sku, ICC_Callback callback) {
        super.pay(sku, new ICC_CallbackHelpers(4, callback));
    }

    public void logout(ICC_Callback callback) {
        super.logout(new ICC_CallbackHelpers(16, callback));
    }

    public void exit(ICC_Callback callback) {
        super.exit(new ICC_CallbackHelpers(32, callback));
    }

    public void center(ICC_Callback callback) {
        super.center(new ICC_CallbackHelpers(8, callback));
    }

    public void remoteUrlOverride() {
        // Uses the activity saved by the first getInstance(Activity); before that call, null is
        // passed.
        ICC_HTTPParamsUtils.setInterfaceUrl(mActivity);
    }
}
