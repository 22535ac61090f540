/*
 * Prints each step's outcome instead of asserting it: the interface URL after remoteUrlOverride,
 * center's answer, and the script a WebView page receives when a QQ login is cancelled and when it
 * is granted.
 */
package com.melrodor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the SDK's library calls, run under Robolectric:
 * mvn -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ICC_SDK sdk = ICC_SDK.getInstance(activity);
        sdk.remoteUrlOverride();
        // The URL is read after remoteUrlOverride, so the print shows the URL in effect once it
        // has run.
        System.out.println("remoteUrlOverride: ICC_HTTPNet posts to " + ICC_HTTPParamsUtils.getInterfaceUrl());
        sdk.center((supId, code, msg, data) -> System.out.println("center: " + code + " " + msg));

        // A game in a WebView logs in with QQ; each outcome is dispatched to its page.
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        ICC_SDK_T.getInstance(webView);
        ICC_LoginWithQQ qq = ICC_LoginWithQQ.getInstance(activity);

        qq.login(activity, "1101");
        // The started screen is only taken off the list; the outcome is fed straight to ICC_SDK_T
        // with request code 11101.
        shadowOf(activity).getNextStartedActivityForResult();
        ICC_SDK_T.getInstance().onActivityResult(11101, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("QQ login cancelled: " + shadowOf(webView).getLastEvaluatedJavascript());

        qq.login(activity, "1101");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The grant is built from the login's own request intent.
        ICC_SDK_T.getInstance().onActivityResult(11101, Activity.RESULT_OK, Tencent.authScreenGrant(request));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("QQ login granted: " + shadowOf(webView).getLastEvaluatedJavascript());
    }
}
