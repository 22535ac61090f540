/*
 * Checks two SDK paths that a game uses directly. center must answer its listener before it
 * returns. QQ login inside a WebView is checked by the exact script that the page last evaluated.
 */
package com.melrodor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calbevo.mwzx.TestApp;
import com.melrodor.sdk.util.ICC_ScriptBuilder;
import com.melrodor.sdk.utils.Utils;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The SDK's calls beyond those the Unity app makes.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void centerFailsAsNoChannelHasAUserCentre() throws Exception {
        Activity activity = TestApp.start("HUAWEI_V3").get();
        // An array lets the lambda store what it got; it is read right after center returns, so a
        // later callback would leave nulls.
        Object[] answer = new Object[3];
        ICC_SDK.getInstance(activity).center((supId, code, msg, data) -> {
            answer[0] = supId;
            answer[1] = code;
            answer[2] = msg;
        });

        // The expected message is whatever Utils.getValue gives for these arguments, so the test
        // does not pin its wording.
        assertEquals(Arrays.asList("HUAWEI_V3", -4001, Utils.getValue("HUAWEI_V3", "用户中心", "该渠道没有用户中心")),
                Arrays.asList(answer));
    }

    /**
     * Builds the exact script that should reach the page, so the whole dispatched text is
     * compared, not only the type.
     */
    private static String qqLoginResult(int type, String msg) throws Exception {
        return ICC_ScriptBuilder.dispatchEvent("qq_login_result", new JSONObject().put("type", type).put("msg", msg));
    }

    @Test
    public void qqLoginTellsThePageItsOutcome() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // The WebView is handed to ICC_SDK_T before any login, and the outcomes are then read from
        // this WebView.
        ICC_SDK_T.getInstance(webView);
        ICC_LoginWithQQ qq = ICC_LoginWithQQ.getInstance(activity);

        qq.login(activity, "1101");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, started.requestCode);
        // A cancel with no intent is expected to reach the page as type 2 with 用户取消.
        ICC_SDK_T.getInstance().onActivityResult(11101, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(qqLoginResult(2, "用户取消"), shadowOf(webView).getLastEvaluatedJavascript());

        qq.login(activity, "1101");
        Intent grant = Tencent.authScreenGrant(shadowOf(activity).getNextStartedActivityForResult().intent);
        ICC_SDK_T.getInstance().onActivityResult(11101, Activity.RESULT_OK, grant);
        shadowOf(Looper.getMainLooper()).idle();
        // On a grant, the page gets type 0 with the access token taken from the grant intent.
        assertEquals(qqLoginResult(0, grant.getStringExtra("access_token")), shadowOf(webView).getLastEvaluatedJavascript());

        qq.login(activity, "1101");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
