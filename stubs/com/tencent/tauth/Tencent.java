package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Tencent's QQ SDK: login starts its authorisation screen, whose answer grants a token
 * for the app (and with it a valid session), or is cancelled.
 */
public class Tencent {

    /** The action of the authorisation screen's intent. */
    public static final String AUTH_SCREEN = "com.tencent.tauth.AUTH";

    public static final int REQUEST_LOGIN = 11101;

    private static Tencent current;

    private final String appId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        current = new Tencent(appId);
        return current;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * Starts a screen for a made-up action and always returns 0, instead of opening QQ or its web
     * login.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(AUTH_SCREEN).putExtra("appId", appId).putExtra("scope", scope),
                REQUEST_LOGIN);
        return 0;
    }

    /**
     * The authorisation screen's answer when the user grants it: a new token for the requesting app.
     */
    public static Intent authScreenGrant(Intent request) {
        // The openid derives from the app id alone, so all users of one app share it; QQ gives
        // each user their own.
        return new Intent()
                .putExtra("access_token", UUID.randomUUID().toString().replace("-", ""))
                .putExtra("expires_in", "7776000")
                .putExtra("openid", Integer.toHexString(request.getStringExtra("appId").hashCode()));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            listener.onError(new UiError(-6, "authorisation failed", "no access token"));
        } else {
            String expiresIn = data.getStringExtra("expires_in");
            current.accessToken = data.getStringExtra("access_token");
            current.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            listener.onComplete(new JSONObject(Map.of("access_token", current.accessToken,
                    "expires_in", expiresIn, "openid", data.getStringExtra("openid"))));
        }
        return true;
    }
}
