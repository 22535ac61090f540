/*
 * Keeps one process-wide instance bound to the game's WebView, so Java code can run script in the
 * page and pass activity results on to the QQ login. getInstance(WebView) has to run first; later
 * calls can then use the no-argument form.
 */
package com.melrodor.sdk;

import android.content.Intent;
import android.webkit.WebView;

import com.melrodor.sdk.util.ICC_Logger;

/**
 * The SDK's side of a game that runs in a WebView: scripts are evaluated in that WebView, and the
 * activity's results reach ICC_LoginWithQQ through here.
 */
public class ICC_SDK_T {

    protected static ICC_SDK_T _instance = null;

    private final WebView webView;

    private ICC_SDK_T(WebView webView) {
        this.webView = webView;
    }

    /**
     * This returns null until getInstance(WebView) has run once. It only logs the misuse.
     */
    public static synchronized ICC_SDK_T getInstance() {
        if (_instance == null) {
            ICC_Logger.error("First call must use ICC_SDK_T.getInstance(WebView webView).");
        }

        return _instance;
    }

    /**
     * Only the first call's WebView is kept. A later call with another WebView still returns the
     * instance bound to the first.
     */
    public static synchronized ICC_SDK_T getInstance(WebView webView) {
        if (_instance == null) {
            _instance = new ICC_SDK_T(webView);
        }

        return _instance;
    }

    /**
     * Evaluates the script in the WebView on its UI thread.
     */
    public void evalJavascript(final String script) {
        // WebView calls must run on its UI thread, so the script is queued there. This method
        // returns before the script runs, and the null callback drops the script's result.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ICC_LoginWithQQ.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
