/*
 * Links the signed-in camera account to Alexa through one button whose action depends on a
 * three-value state: 0 starts authorization, 1 binds and 2 unbinds. Starting authorization chains
 * three server calls: an auth code from the account credentials, then an access token for that
 * code, then the app and fallback URLs, one of which is opened. The external flow comes back as an
 * intent carrying a data URI, which queries the bind state and moves the state to 1 or 2. Fields
 * such as accessToken, awsToken and awsEndpoint are filled by earlier responses and read by later
 * requests.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.custom_view.CustomTitleBarView;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;

import hb.BindLogger;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import account.UserNameHelper;
import crypto.HashUtil;
import logging.Logger;
import network.HttpManager;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.HttpUrl;

import z3.DeviceInfoFormatter;

import alexa.AlexaUrls;
import alexa.AccessToken;
import alexa.AuthInfo;
import alexa.ClientInfo;

public class ActivityAlexa extends BaseActivity {
    private CustomTitleBarView titleBar;
    private TextView text_content;
    private Button state_button;
    private IXmSystem xmSystem;
    /**
     * 0 means not yet authorized, 1 ready to bind and 2 bound; it is read by the button listener
     * and updateButtonsForState and changed only through setState.
     */
    private int state=0;
    AlexaUrls urls;
    AuthInfo authorization = null;
    /**
     * Null until the token response is parsed; while null, fetchAlexaUrls shows connect_failure
     * and handleAuthCallback returns without sending anything.
     */
    AccessToken accessToken = null;
    /**
     * Set together with awsToken from the query-bind-state reply, and both are sent back in bind
     * and unbind requests.
     */
    String awsEndpoint;
    private final String ALEXA_APP_PACKAGE = "com.amazon.dee.app";
    /**
     * On API 28 and above, the installed app's version code must be above this value for the app
     * link to be opened instead of the fallback URL.
     */
    private final long ALEXA_APP_MIN_VERSION_CODE = 866607211L;
    /**
     * Paths are passed to HttpManager as they are; oauthCodePath gets the app id appended, giving
     * "echo/oauth/code?app_id=150".
     */
    private String oauthCodePath = "echo/oauth/code?app_id=";
    private String queryUrlPath = "echo/api/query-aleax-url";
    private String oauthTokenPath = "echo/oauth/token";
    private String queryBindStatePath = "echo/api/query-bind-state";
    private String bindAccountPath = "echo/api/bind-account";
    private String unbindAccountPath = "echo/api/unbind-account";
    /**
     * The code read from the latest callback URI, sent as aws_auth_code.
     */
    String authCode = null;
    String awsToken = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa);

        // xmSystem supplies the current account's name, password and user id for the requests
        // below.
        xmSystem = XmSdkManager.getXmSystem();
        // Views are bound before setListeners runs, because it dereferences titleBar and
        // state_button.
        initViews2();
        setListeners();
        // A launch carrying a data URI is treated as the authorization callback; on a fresh
        // instance accessToken is still null, so handleAuthCallback returns without a request.
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    handleAuthCallback(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    handleAuthCallback(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initViews2() {
        titleBar = findViewById(R.id.title_bar);
        state_button = (Button) findClickableView(R.id.vFuncButton);
        text_content = (TextView) findClickableView(R.id.vContent);
        // Shows the texts for the initial state 0.
        updateButtonsForState();


    }
    private void setListeners() {
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        state_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on state; for example, after query-bind-state answered 201 the state
                // is 1, and a click calls bindAccount.
                try {
                    if (state == 0) {
                        requestAuthCode();
                    } else if (state == 1) {
                        bindAccount();
                    } else if (state == 2) {
                        unbindAccount();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Step one of the authorization chain: posts the platform user name and a derived password,
     * builds AuthInfo from the reply's code and data.client_id/redirect_uri, then passes the code
     * found in the redirect URI on to requestAccessToken.
     */
    private void requestAuthCode() {
        new StringBuilder().append("userName: ").append(xmSystem.xmGetCurAccount().getmUsername());
        String PlatformUserName = UserNameHelper.toPlatformUserName(xmSystem.xmGetCurAccount().getmUsername());
        // The password sent is hash(platformName + hash(storedPassword)), so the stored password
        // is hashed on its own first and then again together with the name.
        String password = HashUtil.hash(PlatformUserName + HashUtil.hash(xmSystem.xmGetCurAccount().getmPsw()));
        HashMap params = new HashMap();
        params.put("username", PlatformUserName);
        params.put("password", password);
        HttpManager.instance().post(oauthCodePath+"150", params, new HttpManager.ResponseCallback() {
            public void onResponse(Call request, Response response) throws IOException, JSONException {
                String json = response.body().string();
                new DeviceInfoFormatter();
                JSONObject object = new JSONObject(json);
                authorization = new AuthInfo();
                authorization.setCode(object.getInt("code"));
                ClientInfo info = new ClientInfo();
                info.setClientId(object.getJSONObject("data").getString("client_id"));
                info.setRedirectUri(object.getJSONObject("data").getString("redirect_uri"));
                authorization.setData(info);
                // the code is read from the redirect URI's query
                String authCode = HttpUrl.parse(authorization.getData().getRedirectUri()).queryParameter("code");
                requestAccessToken(authorization.getData().getRedirectUri(), authCode, authorization.getData().getClientId());
            }

            public void onFailure(Call request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                    }
                });
            }
        }, this);

    }
    /**
     * Step two: exchanges the code for tokens with an authorization_code grant, using the same
     * client id and redirect URI as step one; once the reply is parsed, accessToken is stored and
     * fetchAlexaUrls follows.
     */
    private void requestAccessToken(String redirectUri, String code, String clientId) {
        HashMap params = new HashMap();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", clientId);
        params.put("redirect_uri", redirectUri);
        HttpManager.instance().post(oauthTokenPath, params, new HttpManager.ResponseCallback() {
            public void onResponse(Call request, Response response) throws IOException, JSONException {
                String json = response.body().string();
                JSONObject tokenObj = new JSONObject(json);
                accessToken = new AccessToken();
                accessToken.setAccessToken(tokenObj.getString("access_token"));
                accessToken.setExpiresIn(tokenObj.getInt("expires_in"));
                accessToken.setRefreshToken(tokenObj.getString("refresh_token"));
                accessToken.setTokenType(tokenObj.getString("token_type"));
                accessToken.toString();
                fetchAlexaUrls();
            }

            public void onFailure(Call request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                    }
                });
            }
        }, this);

    }
    /**
     * Step four, called once fetchAlexaUrls has stored urls: the launch is posted to the UI
     * thread, and a missing result shows connect_failure instead.
     */
    private void onAlexaUrlsReady() {

        if (urls == null) {

            runOnUiThread(new Runnable() {

                public void run() {
                    BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                }
            });
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
                openAlexaAppOrFallback(urls.getAlexaUrl(), urls.getLwaUrl());
            }
        });

    }

    /**
     * Opens the app link when isAlexaAppInstalled accepts the installed app, and otherwise the LWA
     * URL; both go through a VIEW intent, so the system picks the handler.
     */
    private void openAlexaAppOrFallback(String alexaAppUrl, String lwaFallbackUrl) {
        if (isAlexaAppInstalled(this.getActivityContext())) {
            Logger.logWithTag("ActivityAlexa", "openAlexaAppToAppUrl：alexaAppUrl==============" + alexaAppUrl);
            this.startActivity(createViewIntent(alexaAppUrl));
        } else {
            Logger.logWithTag("ActivityAlexa", "openAlexaAppToAppUrl：lwaFallbackUrl==============" + lwaFallbackUrl);
            this.startActivity(createViewIntent(lwaFallbackUrl));
        }
    }

    private Intent createViewIntent(String url) {
        return new Intent("android.intent.action.VIEW", Uri.parse(url));
    }
    /**
     * Step three: posts user_id, token and the app id as JSON, reads alex_url and lwa_url from the
     * reply into urls, then hands over to onAlexaUrlsReady.
     */
    private void fetchAlexaUrls() throws JSONException {
        if (accessToken == null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                }
            });
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("user_id", xmSystem.xmGetCurAccount().getmUserId());
        obj.put("token", accessToken.getAccessToken());
        obj.put("app_id", 150);
        HttpManager.instance().postJson(queryUrlPath, obj, new HttpManager.ResponseCallback() {
            public void onResponse(Call request, Response response) throws IOException, JSONException {
                String json = response.body().string();
                JSONObject object = new JSONObject(json);
                urls = new AlexaUrls();
                urls.setAlexaUrl(object.getString("alex_url"));
                urls.setLwaUrl(object.getString("lwa_url"));
                onAlexaUrlsReady();
            }

            public void onFailure(Call request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                    }
                });
            }
        }, this);

    }
    /**
     * Returns false when the package is missing (NameNotFoundException). On API 28 and above a
     * present package also needs a long version code above the minimum; a version code of exactly
     * 866607211 is rejected because the comparison is strict.
     */
    private boolean isAlexaAppInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(ALEXA_APP_PACKAGE, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long versionCode = packageInfo.getLongVersionCode();
                return versionCode > ALEXA_APP_MIN_VERSION_CODE;
            }
            // below API 28 only the presence of the app is checked
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Sent in state 1; combines the access token with the awsToken and awsEndpoint from the last
     * query-bind-state reply.
     */
    private void bindAccount() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("user_id", xmSystem.xmGetCurAccount().getmUserId());
        obj.put("token", accessToken.getAccessToken());
        obj.put("aws_token", awsToken);
        obj.put("app_id", 150);
        obj.put("aws_endpoint", awsEndpoint);
        HttpManager.instance().postJson(bindAccountPath, obj, new HttpManager.ResponseCallback() {
            public void onResponse(Call request, Response response) throws JSONException, IOException {
                String json = response.body().string();
                JSONObject object = new JSONObject(json);
                int code = object.getInt("code");
                String message = object.getString("message");

                // Code 200 means the account is now bound: the bound text is shown and the state
                // moves to 2 on the UI thread.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            BindLogger.showMessage(getActivityContext(), R.string.alexa_have_bind_content);
                            setState(2);

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Otherwise the message field is expected to hold a JSON string whose
                            // own message is shown; if it cannot be parsed, connect_failure is
                            // shown instead.
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                String jsonStr=jsonObject.getString("message");
                                BindLogger.showMessageText(getActivityContext(), jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                BindLogger.showMessage(getActivityContext(),R.string.connect_failure);

                            }
                        }
                    });
                }
            }

            public void onFailure(Call request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                    }
                });
            }
        }, this);
    }
    /**
     * Maps state to the content and button texts; a value outside 0 to 2 leaves the current texts
     * unchanged.
     */
    private void updateButtonsForState() {
        if (state == 0) {
            text_content.setText(getString(R.string.alexa_query_content));
            state_button.setText(getString(R.string.alexa_query_action));
        } else if (state == 1) {
            text_content.setText(getString(R.string.alexa_want_bind_content));
            state_button.setText(getString(R.string.alexa_enable));
        } else if (state == 2) {
            text_content.setText(getString(R.string.alexa_have_bind_content));
            state_button.setText(getString(R.string.alexa_disable));
        }
    }
    /**
     * Step five, after the external flow returns: sends the URI's code as aws_auth_code and uses
     * the code in the reply to choose the state.
     */
    private void handleAuthCallback(Uri uri) throws JSONException {
        if (accessToken == null) {
            return;
        }
        authCode = uri.getQueryParameter("code");
        JSONObject obj = new JSONObject();
        obj.put("user_id", xmSystem.xmGetCurAccount().getmUserId());
        obj.put("token", accessToken.getAccessToken());
        obj.put("aws_auth_code", authCode);
        obj.put("app_id", 150);

        HttpManager.instance().postJson(queryBindStatePath, obj, new HttpManager.ResponseCallback() {
            public void onResponse(Call request, Response response) throws JSONException, IOException {
                String json = response.body().string();
                JSONObject object = new JSONObject(json);
                int code = object.getInt("code");
                // awsToken and awsEndpoint are stored before the code is checked, so every reply
                // that parses overwrites them.
                awsToken = object.getString("aws_token");
                awsEndpoint = object.getString("aws_endpoint");
                // 200 leads to state 2 (already bound) and 201 to state 1 (ready to bind); any
                // other code leaves the state unchanged.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setState(2);
                        }
                    });
                } else if (code == 201){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setState(1);
                        }
                    });
                }
            }

            public void onFailure(Call request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BindLogger.showMessage(getActivityContext(), R.string.connect_failure);
                    }
                });
            }
        }, this);
    }
    /**
     * State changes go through here so the texts are refreshed along with them; the callers shown
     * run it on the UI thread.
     */
    private void setState(int state) {
        this.state = state;
        updateButtonsForState();
    }
    /**
     * Sent in state 2 with the same fields as bindAccount; code 200 shows set_suc and returns to
     * state 1, and any other code shows connect_failure.
     */
    private void unbindAccount() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("user_id", xmSystem.xmGetCurAccount().getmUserId());
        obj.put("token", accessToken.getAccessToken());
        obj.put("aws_token", awsToken);
        obj.put("app_id", 150);
        obj.put("aws_endpoint", awsEndpoint);
        HttpManager.instance().postJson(unbindAccountPath, obj, new HttpManager.ResponseCallback() {
            public void onResponse(Call request, Response response) throws IOException, JSONException {
                String json = response.body().string();
                JSONObject object = new JSONObject(json);
                int code = object.getInt("code");
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            BindLogger.showMessage(getActivityContext(), R.string.set_suc);
                            setState(1);

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            BindLogger.showMessage(getActivityContext(), R.string.connect_failure);


                        }
                    });
                }
            }

            public void onFailure(Call request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BindLogger.showMessage(getActivityContext(), R.string.connect_failure);

                    }
                });
            }
        }, this);
    }
}
