/*
 * Opens a web store page for a 4G camera by POSTing a URL-encoded form into an embedded WebView.
 * The form describes the current account, the device, the locale, the region, the time zone and
 * the SIM/module identifiers. The launching code must set the static deviceParam and pass a
 * nonzero "cameraid" extra, or onCreate finishes at once. onCreate sets up the toolbar and WebView
 * first, then builds the body and posts it on the UI thread. onDestroy clears deviceParam, so a
 * later launch needs a fresh value.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.sys.XmSdkManager;

import keys.KeyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.EncodingUtils;

public class Device4GMallActivity extends BaseActivity {

    /**
     * Static so the launching screen can hand the SDK object over without an Intent; it is shared
     * by all instances and cleared in onDestroy.
     */
    public static Xm4GDeviceParam deviceParam;

    private WebView webView;
    private int cameraId;

    /**
     * Percent-encodes a form value as UTF-8, turning spaces into '+' and passing null through
     * unchanged; String.format then prints a null as the text "null". Java always supports UTF-8,
     * so the catch is not expected to run.
     */
    private static String enc(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Collects values from the SDK singleton and from the default locale and time zone, then joins
     * them into a fourteen-field form string. cameraId, pageSign, online and zone are numbers or
     * fixed digits, so they are inserted without encoding.
     */
    private String buildPostBody() {

        String name = XmSdkManager.getInstance().xmGetCurAccount().getmUsername();
        String devPara = XmSdkManager.getInstance().xmFindDevice(this.cameraId).getmDevPara();
        String l = Locale.getDefault().getLanguage();
        String region = XmSdkManager.getInstance().xmGetUserLoginCountry();
        String pageSign = "0";
        String online = "1";
        String UUID = XmSdkManager.getInstance().xmFindDevice(this.cameraId).getmUuid();
        String deviceName = XmSdkManager.getInstance().xmFindDevice(this.cameraId).getmName();
        // Raw offset in seconds, ignoring daylight saving: for UTC+8, 28800000 ms / 1000 gives
        // 28800.
        int timeZoneOffSet = TimeZone.getDefault().getRawOffset() / 1000;
        // The value from getImsi is sent as the imsi field.
        String imei = deviceParam.getImsi();
        String cgsn = deviceParam.getCgsn();
        String key = KeyUtils.getKey();

        return String.format("name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&online=%7$s&region=%8$s&UUID=%9$s&devicename=%10$s&zone=%11$s&imsi=%12$s&modulesn=%13$s&key=%14$s",enc(name),
                cameraId,
                enc(devPara),
                "YOUR_APP_ID",//TODO 这里值硬编码
                enc(l),
                pageSign,
                online,
                enc(region),
                enc(UUID),
                enc(deviceName),
                timeZoneOffSet,
                enc(imei),
                enc(cgsn),
                enc(key));
    }

    private void initViews2() {
        // 初始化toolbar
        findViewById(R.id.btn_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );
        setBarTitle(R.string.macket_4g);
        webView = findViewById(R.id.webview);
        // Loads each clicked link inside this WebView instead of an external browser; returning
        // true tells WebView the load was handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    private void openPaymentPage() {
        final String postBody = buildPostBody();
        // postUrl is run on the UI thread, which owns the WebView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The target URL can be replaced through the "pelrelio.mall.url" system property,
                // and the body is sent as UTF-8 bytes.
                webView.postUrl(System.getProperty("pelrelio.mall.url", "https://payment.shop.example:20001/Index/DCP_index"), EncodingUtils.getBytes(postBody, "UTF-8"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_4g_mall);
        if (getIntent() != null && getIntent().getExtras() != null) {
            cameraId = getIntent().getExtras().getInt("cameraid");

        }
        // getInt returns 0 when the extra is missing, so a missing id and missing device params
        // both close the screen before any view is touched.
        if (deviceParam == null || cameraId == 0)
        {
            finish();
            return;
        }
        initViews2();
        openPaymentPage();
    }

    @Override
    protected void onDestroy() {
        // Clears the static handoff so a later launch does not reuse this object.
        deviceParam = null;
        super.onDestroy();
    }
}
