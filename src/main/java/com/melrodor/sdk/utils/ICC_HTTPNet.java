/*
 * Sends one form post per call. Callers set params, then call posts them to the URL that
 * ICC_HTTPParamsUtils holds and reads the answer as JSON. Every outcome, including a network or
 * parse error, ends in exactly one of onSuccess or onError.
 */
package com.melrodor.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts its params as a form to the bridge server's URL. A JSON answer whose "code" is 0 goes to
 * onSuccess; any other answer, or a post that fails, goes to onError.
 */
public abstract class ICC_HTTPNet {

    /**
     * Insertion order is the form's field order. Setting a key again replaces its value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    protected abstract void onSuccess(JSONObject data);

    protected abstract void onError(JSONObject data);

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * With async set, the post and its answer run on a thread of their own.
     */
    public void call(boolean async) {
        // Either way, onSuccess or onError runs on the thread that posts, so for an async call the
        // overrides run off the caller's thread.
        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post();
                }
            }).start();
        } else {
            post();
        }
    }

    private void post() {
        JSONObject answer;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Keys and values are URL-encoded as UTF-8, so module=A and trigger=1 give
                // module=A&trigger=1. A null value is sent as the text null.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // When the conf was never read, the URL is null; that throws here and ends as code -1
            // in onError.
            HttpURLConnection connection = (HttpURLConnection) new URL(ICC_HTTPParamsUtils.getInterfaceUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes getInputStream throw, and a body that is not a JSON
            // object throws in the parse. Both land in the catch, which builds an answer with code
            // -1 and the exception's text as msg.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            answer = new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", -1).put("msg", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        // An answer without a code counts as -1, so only an explicit 0 succeeds.
        if (answer.optInt("code", -1) == 0) {
            onSuccess(answer);
        } else {
            onError(answer);
        }
    }
}
