/*
 * Builds JavaScript that raises a custom DOM event in a page.
 */
package com.melrodor.sdk.util;

import org.json.JSONObject;

public class ICC_ScriptBuilder {

    /**
     * The script that dispatches the event on the page's document, with data as its detail.
     */
    public static String dispatchEvent(String event, JSONObject data) {
        // quote makes the event name a string literal. data prints as JSON, which is also a valid
        // object literal, and a null data prints as null.
        return String.format("document.dispatchEvent(new CustomEvent(%s, {detail: %s}));",
                JSONObject.quote(event), data);
    }
}
