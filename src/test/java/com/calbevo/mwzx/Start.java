/*
 * Runs the listed calls as one JUnit test so that Robolectric can build the activity. main passes
 * its arguments through a system property keyed by this class's name, because JUnitCore creates
 * the test object itself and gives it no arguments. The exit status is 0 only when that test
 * passed, and each failure's stack trace goes to standard error.
 */
package com.calbevo.mwzx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;

import bridge.BridgeServer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start. Android starts UnityPlayerActivity, then the Unity game calls its public methods
 * by name; this plays just those hosts' part under Robolectric, with the bridge stand-in running.
 * It makes the calls of its command line in order (a method name, then its argument when it takes
 * one), answers each sign-in or payment screen as a user who confirms it, and prints what each call
 * returned. ./start runs it in a JVM of its own, so that SDK_ExitGame ends it as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.getProperties().put(Start.class.getName(), args);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // When a runner other than main starts this test, nothing is stored under this key and
        // args is null.
        String[] args = (String[]) System.getProperties().get(Start.class.getName());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The bridge listens at the URL the SDK posts to, so the SDK's posts made during the calls
        // reach it and are printed.
        BridgeServer.start(ICC_HTTPParamsUtils.getInterfaceUrl());
        for (int i = 0; i < args.length; i++) {
            Method method = find(args[i]);
            if (method == null) {
                throw new IllegalArgumentException("UnityPlayerActivity has no public method " + args[i]);
            }
            Object[] arguments = new Object[method.getParameterCount()];
            if (arguments.length == 1) {
                // Example: for SDK_Pay {json} SDK_Logout, SDK_Pay takes {json}, but SDK_Logout
                // ends the list and gets ""; a following word that is itself a method name is
                // never taken as an argument.
                String text = i + 1 < args.length && find(args[i + 1]) == null ? args[++i] : "";
                // An int parameter gets the text parsed, or 0 when there is none; text that is not
                // a number throws NumberFormatException.
                arguments[0] = method.getParameterTypes()[0] == int.class ? (Object) Integer.parseInt(text.isEmpty() ? "0" : text) : text;
            }
            System.out.println("call " + method.getName() + (arguments.length == 1 ? "(" + arguments[0] + ")" : "()"));
            Object returned = method.invoke(activity, arguments);
            if (method.getReturnType() != void.class) {
                System.out.println(method.getName() + " returned "
                        + (returned instanceof byte[] ? ((byte[]) returned).length + " bytes" : returned));
            }
            // Screens are answered after every call, so the next call sees the outcome of the one
            // before.
            answerScreens(activity);
        }
        // The bridge's posts are made on threads of their own.
        Thread.sleep(1000);
    }

    /**
     * Only methods declared in UnityPlayerActivity itself are searched, not inherited ones; of
     * overloads sharing a name, whichever getDeclaredMethods lists first wins, and that order is
     * unspecified.
     */
    private static Method find(String name) {
        for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isPublic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static void answerScreens(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        // Each call takes the intent off the shadow's list, so the loop ends once every started
        // screen has been seen.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            String screen = started.intent.getAction();
            Intent answer;
            if (AccountAuthService.SIGN_IN_SCREEN.equals(screen)) {
                answer = AccountAuthService.signInScreenResult(new AuthAccount("openid-1001", "unionid-1001"));
            } else if (IapClient.PAYMENT_SCREEN.equals(screen)) {
                answer = IapClient.paymentScreenResult(started.intent, true);
            } else {
                continue;
            }
            System.out.println("screen " + screen + " confirmed by the user");
            shadow.receiveResult(started.intent, Activity.RESULT_OK, answer);
        }
        // Runs what the results posted to the main looper, so their callbacks finish before the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
