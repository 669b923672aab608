/*
 * Handles an app launch from a push notification: it logs what the notification carried and, only
 * when the camera SDK reports no current account, forwards the message to OpenSelectActivity
 * before closing itself. onCreate reads the string extras, rebuilds the AndroidPushMsg from its
 * JSON extra, turns messageType into an int through parseType, and hands all three to
 * startSelectActivity. When an account exists it only finishes, so the push goes no further.
 */
package com.pelrelio.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.push.AndroidPushMsg;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sys.XmSdkManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

import logging.Logger;

public class ActivityPushHelper extends BaseActivity {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushSource {
    }

    /**
     * Returns -1 both for a null or empty type and for text that is not a decimal int: "3" gives
     * 3, but "3a" logs the parse exception and gives -1.
     */
    private int parseType(String type) {
        if (!TextUtils.isEmpty(type)) {
            try {
                return Integer.parseInt(type);
            } catch (Exception e) {
                Logger.error("ActivityPushHelper [Push]parseType - e: " + e);
            }
        }
        return -1;
    }

    private void startSelectActivity(FragmentActivity context, String message, int type, AndroidPushMsg androidPushMsg) {
        Intent intent = new Intent(context, OpenSelectActivity.class);
        // The flag starts OpenSelectActivity as a new task, and the finish() call right after
        // removes this helper, so going back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", message);
        intent.putExtra("messageType", type);
        // The message is serialized back to JSON with Gson, so the receiver gets an android_msg
        // extra in the same form this activity read, or the empty default object when parsing gave
        // null.
        intent.putExtra("android_msg", new Gson().toJson(androidPushMsg, AndroidPushMsg.class));
        context.startActivity(intent);
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //obtain values from bundle
        Intent openIntent = getIntent();
        openIntent.getStringExtra("title");
        String message = openIntent.getStringExtra("message");
        String messageType = openIntent.getStringExtra("messageType");
        String android_msg = openIntent.getStringExtra("android_msg");
        // Gson returns null for a null extra, which the check below replaces with an empty
        // AndroidPushMsg; malformed JSON throws instead and is not caught here.
        AndroidPushMsg androidPushMsg = new Gson().fromJson(android_msg, AndroidPushMsg.class);
        Logger.info("[ActivityPushHelper][Push]initData() androidPushMsg = [" + androidPushMsg + "].");
        Logger.info("[ActivityPushHelper][Push]initData() intentUri = [" + openIntent.toUri(Intent.URI_INTENT_SCHEME) + "].");

        if (androidPushMsg == null) {
            androidPushMsg = new AndroidPushMsg();
        }

        // Builds a log-only dump such as {message:hi;messageType:2;}. Bundle.getString returns
        // null for values that are not Strings, so those keys print as key:null.
        Bundle bundle = openIntent.getExtras();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    String value = bundle.getString(key);
                    sb.append(key).append(":").append(value).append(";");
                }
            }
        }
        sb.append("}");
        int type = parseType(messageType);
        Logger.info("[ActivityPushHelper][Push]initData - intent data: " + sb + ", type: " + type);

        // The branch depends only on whether the SDK holds a current account: null sends the push
        // on, and anything else just closes this screen.
        XmAccount xmAccount = XmSdkManager.getInstance().xmGetCurAccount();
        if (xmAccount == null) {
            // 未登录
            Logger.info("[ActivityPushHelper][Push]initData account is null, toActivityStartUp.");
            startSelectActivity(this, message, type, androidPushMsg);
        } else {
            // 登陆状态, 防御性代码
            Logger.info("[ActivityPushHelper][Push]initData account exists, ignore. name=[" + xmAccount.getmUsername() + "], local=[" + xmAccount.isLocal() + "].");
            finish();
        }
    }
}
