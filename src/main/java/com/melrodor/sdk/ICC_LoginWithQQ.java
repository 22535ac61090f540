/*
 * Runs a QQ login through the Tencent SDK and reports the outcome to the JavaScript side as a
 * "qq_login_result" event. The event payload is a JSON object with a numeric type and a message.
 * The login method creates a shared Tencent client on first use and starts a login only when the
 * session is not already valid. The result reaches the listener either directly or through
 * onActivityResult, which the host activity must forward. Each listener branch builds its payload
 * with generateContent and hands it to dispatchEvent, which evaluates the script through the
 * ICC_SDK_T singleton.
 */
package com.melrodor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.util.ICC_ScriptBuilder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

// QQ登录
public class ICC_LoginWithQQ {

    /**
     * A single shared instance: once it exists, later calls with a different activity still return
     * the first one.
     */
    protected static ICC_LoginWithQQ _instance = null;

    private Activity mActivity;
    /**
     * Static, so the appId given on the first login fixes the client for the process, and later
     * appIds are ignored.
     */
    private static Tencent mTencent;

    public static synchronized ICC_LoginWithQQ getInstance() {
        if (_instance == null) {
            ICC_Logger.info("ICC_LoginWithQQ Initialization");
            _instance = new ICC_LoginWithQQ();
        }

        return _instance;
    }

    public static synchronized ICC_LoginWithQQ getInstance(Activity activity) {
        if (_instance == null) {
            ICC_Logger.info(String.format("ICC_LoginWithQQ Initialization(Activity:%s)", activity));
            _instance = new ICC_LoginWithQQ(activity);
        }

        return getInstance();
    }

    protected ICC_LoginWithQQ() {
    }

    protected ICC_LoginWithQQ(Activity activity) {
        mActivity = activity;
    }

    public void login(Activity activity, String appId){

        ICC_Logger.debug(String.format(" loginWithQQ %s", appId));

        if (mTencent == null) {
            mTencent = Tencent.createInstance(appId, activity);
        }

        // The token itself is not logged, only whether one is present
        ICC_Logger.info("                      token > " + (mTencent.getAccessToken() != null ? "***" : "null"));

        // When the session is already valid, no login starts, so this call produces no listener
        // callback and no event.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, "all", tencentLoginListerer);
        }
    }

    /**
     * The payload type is 0 for success, with the access token as msg. It is 1 for a null or empty
     * response, an error or a warning, and 2 for a cancellation.
     */
    public IUiListener tencentLoginListerer = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            ICC_Logger.info("                       " + (response == null ? "null" : "received"));

            if (response == null) {
                dispatchEvent(generateContent( 1, "QQ登录失败"));
                return;
            } else {
                JSONObject jo = (JSONObject) response;
                    if (jo.length() == 0) {
                        dispatchEvent(generateContent(1, response.toString()));
                        return;
                    }
                    // If any of the three fields is missing, the stack trace is printed and no
                    // event is dispatched.
                    try {
                        String token = jo.getString("access_token");
                        // Required fields; a missing one throws JSONException
                        jo.getString("expires_in");
                        String openId = jo.getString("openid");
                        ICC_Logger.info("                       openid > " + openId);
                        dispatchEvent( generateContent( 0, token));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
            }
        }

        @Override
        public void onError(UiError e) {
            dispatchEvent( generateContent( 1, String.format("登录失败 > %d %s %s", e.errorCode, e.errorMessage, e.errorDetail)));
        }

        @Override
        public void onWarning(int i) {
            dispatchEvent( generateContent( 1, "登录警告" + i));
        }

        @Override
        public void onCancel() {
            dispatchEvent(generateContent( 2, "用户取消"));
        }
    };


    /**
     * The host activity's result handler must call this, or results that arrive by activity result
     * never reach the listener.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes of the Tencent login and app bar activities
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,tencentLoginListerer);
        }
    }



    private static String event_qq = "qq_login_result";

    void dispatchEvent(JSONObject jsonObject) {
        ICC_SDK_T.getInstance().evalJavascript(ICC_ScriptBuilder.dispatchEvent(event_qq, jsonObject));
    }

    /**
     * Returns null only if put throws, and dispatchEvent then passes that null to the script
     * builder.
     */
    JSONObject generateContent(int type, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("msg", msg);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
