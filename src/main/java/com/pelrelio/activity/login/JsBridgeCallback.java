package com.pelrelio.activity.login;

import org.json.JSONObject;

/**
 * Answers the web page's JS bridge calls ("PwAndroid") by method name.
 */
interface JsBridgeCallback {
    boolean isSupported(String method);

    void onNoResult(String method, JSONObject params);

    String onWithResult(String method, JSONObject params);
}
