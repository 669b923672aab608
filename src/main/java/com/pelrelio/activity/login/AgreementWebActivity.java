/*
 * Shows an agreement or policy page from a remote server in a WebView and lets that page call back
 * into the app. onCreate first runs initData, which picks the Chinese or international base
 * address, reads the file type from the intent and builds the JavaScript bridge callback. It then
 * runs initViews2, which sets the title bar from the file type, configures the WebView and loads
 * the base address with a query string from buildParams. Page script reaches the
 * @JavascriptInterface methods through the "PwAndroid" object; these parse a JSON request and
 * dispatch it to jsBridge. Navigation, certificate errors and a close event are handled by the
 * WebViewClient.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.JsonUtils;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import utils.IntentResolver;
import logging.Logger;
import jsonutil.JsonBuilder;
import navigation.PageRouter;
import textcodec.TextCodec;
import urlutil.UrlParams;
import webclient.ActivityWebChromeClient;

public class AgreementWebActivity extends BaseActivity {

    private LinearLayout container;
    private ViewGroup titleBar;
    private ProgressBar progressBar;

    /**
     * Intent extra key shared by start2, which writes the file type, and parseExtraArgs2, which
     * reads it.
     */
    private static final String extra_file_type = "extra_file_type";

    /**
     * Holds both the Chinese and the international base address; selectPrivacyUrl2 chooses between
     * them.
     */
    private ServerUrls baseUrls;

    /**
     * 文件类型
     **/
    private String fileType = "";

    /**
     * 国家编码
     **/
    private String country = "";

    /**
     * 语言
     **/
    private String language = "";

    /**
     * Base address without a query. buildParams output is appended to it at load time, and it is
     * also sent as the Referer header on followed links.
     */
    private String url = "";

    private WebView webView;

    private int appId;

    private JsBridgeCallback jsBridge;

    /**
     * Builds the query string from fields set in initData, so it must run after initData. For
     * fileType "provision", country "cn", language "en" and appId 150, the result is
     * "filetype=provision&nation=cn&lan=en&appid=150".
     */
    private String buildParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("filetype").append("=").append(fileType);
        sb.append("&").append("nation").append("=").append(country);
        sb.append("&").append("lan").append("=").append(language);
        sb.append("&").append("appid").append("=").append(appId);
        // Only the "PersonalInfo" page also carries the signed-in user's name and id. With no
        // current account, the name is sent empty and the id as 0.
        if (TextUtils.equals(fileType, "PersonalInfo")) {
            String userName = null;
            int userId = 0;
            XmAccount xm = UserSession.xmGetCurAccount();
            if (xm != null) {
                userName = xm.getmUsername();
                userId = xm.getmUserId();
            }
            if (userName != null) {
                // The name is first passed through TextCodec.encode and then percent-encoded, so
                // reserved characters in the codec output are escaped in the query.
                userName = TextCodec.encode(userName);
                try {
                    userName = URLEncoder.encode(userName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error("[AgreementWebActivity]getParam encode str=[" + userName + "] fail.", e);
                }
            }
            if (userName == null) {
                userName = "";
            }
            sb.append("&").append("user_name").append("=").append(userName);
            sb.append("&").append("&").append("user_id").append("=").append(userId);
        }

        return sb.toString();
    }

    @NonNull
    private ServerUrls initBaseUrl2() {
        String key = IntentResolver.getAppKey(this);
        SharedPreferences sp = getSharedPreferences("__XM_SDK_SP" + key, Context.MODE_PRIVATE);
        String str = sp.getString("__XM_SDK_IP_SP", "");
        ServerUrls urls = null;

        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject o = new JSONObject(str);
                String cnStr = o.getString("webcn");
                String enStr = o.getString("weben");
                String cnUrl = "https://" + cnStr + "/Index/showFile";
                String enUrl = "https://" + enStr + "/Index/showFile";
                urls = new ServerUrls(enUrl,cnUrl);
            } catch (Exception e) {
                // Stored JSON that fails to parse, or that lacks either key, is erased with a
                // synchronous commit, so later launches go straight to the defaults instead of
                // failing again.
                sp.edit().putString("__XM_SDK_IP_SP", "").commit();
            }
        }

        // Without a usable stored value, the addresses come from system properties, which fall
        // back to built-in defaults. The international address is passed first and the Chinese one
        // second, the same order as in the stored case.
        if (urls == null) {
            urls = new ServerUrls(System.getProperty("pelrelio.agreement.intl", "https://appint.ipc365.com/Index/showFile"),
                    System.getProperty("pelrelio.agreement.cn", "https://appcn.ipc365.com:20443/Index/showFile"));
        }

        Logger.info("[AgreementWebActivity]initBaseUrl() return=[" + urls + "].");
        return urls;
    }

    private void initData() {
        baseUrls = initBaseUrl2();

        // Must come before initViews2, because setTitleBarUi2 and buildParams read fileType.
        parseExtraArgs2();

        country = UserSession.xmGetUserLoginCountry();
        String serverCode = UserSession.xmGetServerCode();

        // Only the language part of the current configuration locale is sent, for example "en" or
        // "zh".
        language = getResources().getConfiguration().locale.getLanguage();

        // Parsed to the int 150 and sent as the "appid" query value.
        appId = Integer.valueOf("150");

        // onlyCn is false here, so the choice depends on the login country or, when there is none,
        // on the device language.
        url = selectPrivacyUrl2(baseUrls, false);

        Logger.info("initData param=(" + fileType + ", " + country + ", " + serverCode + ", "
                + language + ", " + appId + ")"
                + ", url=[" + url + "].");

        // The bridge recognizes only "jsJumpPrivatePolicy": isSupported reports true for it and
        // onNoResult opens the privacy page for it. onWithResult returns null for every method.
        jsBridge = new JsBridgeCallback() {
            @Override
            public boolean isSupported(String method) {
                Logger.info("[AgreementWebActivity]isSupportJsBridgeMethod() method = ["
                        + method + "]");
                if (TextUtils.equals("jsJumpPrivatePolicy", method)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onNoResult(String method, JSONObject params) {
                Logger.info("[AgreementWebActivity]onJsBridgeNoResult() method = ["
                        + method + "], paramsJson = ["
                        + params + "]");
                if (TextUtils.equals("jsJumpPrivatePolicy", method)) {
                    PageRouter.jumpWebPage(AgreementWebActivity.this.context, "pravicy");
                }
            }

            @Override
            public String onWithResult(String method, JSONObject params) {
                return null;
            }
        };
    }

    /**
     * findViewById needs setContentView to have run first, which onCreate ensures. The WebView is
     * fully configured before loadUrl posts the first request.
     */
    private void initViews2() {
        titleBar = findViewById(R.id.vTitleBar);
        container = findViewById(R.id.vContainer);
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.webview);

        container.setVisibility(View.VISIBLE);

        setTitleBarUi2(fileType);

        initWebView2();

        loadUrl();
    }

    private void bindBackButton() {
        registerClick(R.id.btn_bar_back);
    }

    private void initWebView2() {
        Logger.info("[AgreementWebActivity]initWebView() called");

        WebSettings s = webView.getSettings();
        // JavaScript and DOM storage are enabled because the page drives the bridge methods below.
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setDomStorageEnabled(true);
        // Every @JavascriptInterface method of this activity becomes callable from page script as
        // PwAndroid.<method>.
        webView.addJavascriptInterface(this, "PwAndroid");

        // An https page may not load http sub-resources.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebChromeClient(new ActivityWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and feeds the progress bar directly.
                progressBar.setProgress(newProgress);
                new StringBuilder().append("setWebChromeClient view.getUrl:")
                        .append(view.getUrl()).append(",").append("newProgress:").append(newProgress);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Logger.log("webview", message + " -- From line " + lineNumber + " of " + sourceID);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                Logger.info("[AgreementWebActivity]setWebViewClient view.getUrl:" + view.getUrl());
                // The decision is not made here; the handler is passed on so the user chooses in a
                // dialog.
                AgreementWebActivity.this.handleSslError(handler, view.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // WebView calls shouldInterceptRequest on a background thread, so the logging,
                // which reads view.getUrl(), is posted to the UI thread. Returning the superclass
                // result lets the request proceed normally.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            Logger.info("[AgreementWebActivity]shouldInterceptRequest -> WebView:" + view.getUrl()
                                    + ",WebResourceRequest:" + request);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay inside the WebView. Any other scheme, such as tel: or mailto:, is
                // handed to the system through ACTION_VIEW, and a missing handler is caught and
                // logged.
                if (url.startsWith("http:") || url.startsWith("https:")) {

                    // A link that starts with the configured event prefix and carries
                    // "type=window_close" closes the activity instead of loading.
                    if (url.startsWith(System.getProperty("pelrelio.pay.event", "https://payen.puwell.com/event?"))) {
                        Map<?, ?> urlParamMap = UrlParams.parse(url);
                        String screen = (String) urlParamMap.get("type");
                        if (TextUtils.equals(screen, "window_close")) {
                            onCloseEvent2();
                            return true;
                        }
                    }

                    // Each followed link carries the agreement address as its Referer.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", AgreementWebActivity.this.url);
                    view.loadUrl(url, extraHeaders);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Logger.info("[AgreementWebActivity]setWebViewClient url:" + url);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("[AgreementWebActivity]shouldOverrideUrlLoading() url = ["
                                + url + "] error", e);
                    }
                }
                // Returning true for every URL means the WebView never navigates on its own; all
                // loads go through view.loadUrl above.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            Logger.info("[AgreementWebActivity]shouldInterceptRequest -> WebView:" + view.getUrl() + ",url:" + url);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * The background thread only posts to uiHandler, so buildParams and webView.loadUrl both run
     * on the UI thread, as WebView requires.
     */
    private void loadUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = AgreementWebActivity.this.url;

                        String params = buildParams();

                        Logger.info("[AgreementWebActivity]GET:" + AgreementWebActivity.this.url
                                + "?" + params);
                        // For example, base address B with params
                        // "filetype=pravicy&nation=us&lan=en&appid=150" loads
                        // "B?filetype=pravicy&nation=us&lan=en&appid=150".
                        webView.loadUrl(AgreementWebActivity.this.url + "?" + params);
                    }
                });
            }
        }).start();
    }

    private void onCloseEvent2() {
        Logger.info("[AgreementWebActivity]onCloseEvent() called");
        finish();
    }

    /**
     * 从上一个页面获取参数
     */
    private void parseExtraArgs2() {
        // A missing extra becomes "", which hides the title bar and adds no user fields to the
        // query.
        String type = getIntent().getStringExtra(extra_file_type);
        if (type == null) {
            fileType = "";
        } else {
            fileType = type;
        }
        Logger.info("[AgreementWebActivity]parseExtraArgs() fileType=[" + fileType + "].");
    }

    /**
     * 解析JsbridgeJson: 获取method
     *
     * @param jsonStr json string
     * @return 解析出的method
     */

    public static String parseMethod(String jsonStr) {
        // Returns null when the text is not JSON. A JSON object without "method" yields "" from
        // optString.
        JSONObject jsonObject = JsonUtils.parseJson(jsonStr);
        if (jsonObject == null) {
            return null;
        }
        String method = jsonObject.optString("method");
        return method;
    }

    private void handleSslError(final SslErrorHandler handler, String url) {
        // The certificate could not be verified, so the user decides whether to continue
        final PwInfoDialog dialog = new PwInfoDialog(this);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setContent(R.string.notification_error_ssl_cert_invalid);
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                // cancel stops loading the page whose certificate failed, while proceed below
                // loads it anyway.
                handler.cancel();
            }
        });
        dialog.setOkText(R.string.add_device_continue, new ConfirmListener() {
            @Override
            public void onConfirm() {
                handler.proceed();
            }
        });
        // Showing the dialog is posted to uiHandler so that it happens on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }


    /**
     * @param onlyCn 只允许使用中文版
     * @return 返回请求链接
     */
    private String selectPrivacyUrl2(@NonNull ServerUrls baseUrls, boolean onlyCn) {
        String requestUrl;

        if (onlyCn) {
            requestUrl = baseUrls.getCnUrl();
            Logger.info("[AgreementWebActivity]selectPrivacyUrl() onlyCn, url=[" + requestUrl + "].");
            return requestUrl;
        } else {
            // The login country takes precedence: "CN" in any case picks the Chinese address, and
            // any other country picks the international one. With no country, a default locale
            // language containing "zh" picks the Chinese address.
            if (UserSession.xmGetUserLoginCountry() != null) {
                requestUrl = UserSession.xmGetUserLoginCountry().toLowerCase().equals("cn") ?
                        baseUrls.getCnUrl() : baseUrls.getIntlUrl();
            } else {
                String str = Locale.getDefault().getLanguage();
                Logger.log("LoginActivityTAG", "Locale Language:" + str);
                requestUrl = Locale.getDefault().getLanguage().contains("zh") ?
                        baseUrls.getCnUrl() : baseUrls.getIntlUrl();
            }
        }

        // A null address becomes "", so callers never receive null.
        if (requestUrl == null) {
            requestUrl = "";
        }

        Logger.info("[AgreementWebActivity]selectPrivacyUrl() baseUrl = [" + baseUrls + "]"
                + ", onlyCn = [" + onlyCn + "]"
                + ", return=[" + requestUrl + "].");

        return requestUrl;
    }

    private void setTitleBarUi2(String pFileType) {
        Logger.info("[AgreementWebActivity]setTitleBarUi() fileType = [" + pFileType + "]");
        // Known file types show the title bar with a matching title, and the three voice types
        // share one title. Any other value, including "", hides the bar.
        if (TextUtils.equals(pFileType, "provision")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitle(R.string.software_agreement);
        } else if (TextUtils.equals(pFileType, "pravicy")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitle(R.string.privacy_policies);
        } else if (TextUtils.equals(pFileType, "cloudterms")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitle(R.string.cloud_introduction);
        } else if (TextUtils.equals(pFileType, "echo") || TextUtils.equals(pFileType, "google") || TextUtils.equals(pFileType, "tmall")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitle(R.string.voice_access);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for other screens; strFileType picks both the page and the title.
     */
    public static void start2(Context context, String strFileType) {
        Logger.info("[AgreementWebActivity]start() fileType = [" + strFileType + "].");
        Intent intent = new Intent(context, AgreementWebActivity.class);
        intent.putExtra(extra_file_type, strFileType);
        context.startActivity(intent);
    }

    /**
     * 获取APP版本信息
     * @return {"appVersion": "..."}
     */
    @JavascriptInterface
    public String getAppInfo() {
        // Invoked from page script on the WebView's bridge thread rather than the UI thread.
        // Returns a JSON object holding the app version name.
        JsonBuilder json = new JsonBuilder();
        json.putString("appVersion", IntentResolver.getVersionName(AgreementWebActivity.this.context));
        String str = json.toString();
        Logger.info("[AgreementWebActivity]getAppInfo() return=[" + str + "].");
        return str;
    }

    /**
     * 判断是否支持Android端的xxxJsBridge方法
     *
     * @param jsonStr json字符串
     * @return 处理后的JSON字符串
     */
    @JavascriptInterface
    public String jsBridgeMethodSupport(String jsonStr) {
        // An empty or unparseable request, or one that arrives before jsBridge is set, is still
        // answered with support false. The method is echoed back, or "" when none could be read.
        String method = parseMethod(jsonStr);
        boolean support = false;
        // 判断是否支持这个方法
        if (!TextUtils.isEmpty(method) &&
                jsBridge != null) {
            support = jsBridge.isSupported(method);
        }
        JsonBuilder json = new JsonBuilder();
        json.putString("method", method == null ? "" : method);
        json.putBoolean("support", support);

        String str = json.toString();
        Logger.info("[AgreementWebActivity]jsBridgeMethodSupport() jsonStr=[" + jsonStr + "]"
                + " return=[" + str + "]");
        return str;
    }

    /**
     * js 调用Native的方法，这个方法不需要返回
     *
     * @param jsonStr json字符串
     */
    @JavascriptInterface
    public void jsBridgeNoResult(String jsonStr) {
        // Requests without text, or those arriving before initData has set jsBridge, are ignored.
        // A request without "method" is logged and dropped.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        } else if (jsBridge != null) {
            JSONObject jsonObject = JsonUtils.parseJson(jsonStr);
            String method = JsonUtils.getString(jsonObject, "method");
            if (TextUtils.isEmpty(method)) {
                Logger.info("[AgreementWebActivity]jsBridgeNoResult()"
                        + " jsonStr = [" + jsonStr + "]"
                        + " method = [" + method + "] is empty.");
                return;
            }
            Logger.info("[AgreementWebActivity]jsBridgeNoResult()"
                    + " jsonStr = [" + jsonStr + "]"
                    + " method = [" + method + "]");
            // The "params" object, if present, is handed to the bridge together with the method
            // name.
            JSONObject paramsJson = JsonUtils.getJsonObject(jsonObject, "params");
            jsBridge.onNoResult(method, paramsJson);
        }
    }

    /**
     * js 调用Native的方法，这个方法要返回
     *
     * @param jsonStr json字符串
     */
    @JavascriptInterface
    public String jsBridgeWithResult(String jsonStr) {
        // Uses the same parsing as jsBridgeNoResult, but the bridge's answer is returned to
        // script. With the bridge built in initData, that answer is null for every method.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else if (jsBridge != null) {
            JSONObject jsonObject = JsonUtils.parseJson(jsonStr);
            String method = JsonUtils.getString(jsonObject, "method");
            if (TextUtils.isEmpty(method)) {
                Logger.info("[AgreementWebActivity]jsBridgeWithResult()"
                        + " jsonStr = [" + jsonStr + "]"
                        + " method = [" + method + "] is empty.");
                return null;
            }
            Logger.info("[AgreementWebActivity]jsBridgeWithResult()"
                    + " jsonStr = [" + jsonStr + "]"
                    + " method = [" + method + "]");
            JSONObject paramsJson = JsonUtils.getJsonObject(jsonObject, "params");
            String response = jsBridge.onWithResult(method, paramsJson);
            Logger.debug("[AgreementWebActivity]jsBridgeWithResult()"
                    + " jsonStr = [" + jsonStr + "]"
                    + " return = [" + response + "].");
            return response;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is handled here; bindBackButton registers it.
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_web);

        // initData must run before initViews2, because the views need fileType, the chosen address
        // and the bridge callback.
        initData();

        initViews2();

        bindBackButton();
    }
}
