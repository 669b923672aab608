package com.pelrelio.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.myutil.AppContextHolder;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;

/**
 * Base of the app's activities: the SDK, a main-thread handler, click routing and the loading
 * indicator that screens and their fragments share.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public BaseActivity base = this;
    public BaseActivity mActivity = this;
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public IXmSystem xmSdk = XmSdkManager.getInstance();
    public IXmSystem xmSystem = xmSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContextHolder.getInstance();
        super.onCreate(savedInstanceState);
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Finds a view and routes its clicks to onViewClick.
     */
    public View findClickableView(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v.getId());
    }

    protected void onViewClick(int viewId) {
    }

    /**
     * May be called from any thread.
     */
    public void showToast(final int resId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // add-device area: loading indicator (any thread), page transitions, title, prefs
    private com.pelrelio.widget.dialog.LoadingDialog loadingDialog;

    public void showLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new com.pelrelio.widget.dialog.LoadingDialog(BaseActivity.this, com.pelrelio.R.style.style_load_dialog);
                    loadingDialog.setMessageRes(com.pelrelio.R.string.base_loading_text);
                }
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    /** Transition for a page opened over this one. */
    public void beforeLeavePage() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Transition after finish(). */
    public void afterFinish() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void setBarTitle(int resId) {
        ((android.widget.TextView) findViewById(com.pelrelio.R.id.tv_bar_title)).setText(resId);
    }

    public String getString(String key, String def) {
        String value = r7.PrefsHelper.getString(this, key);
        return value.isEmpty() ? def : value;
    }

    public void putString(String key, String value) {
        r7.PrefsHelper.putString(this, key, value);
    }

    // ------------------------------------------------------------------ loading, initViews, results (issue 10: lamp, schedules)

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    /** Screens bind their views here; runs once after onCreate. */
    protected void initViews() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
    }

    /** Told the result of a screen started with startForResult. Implementers override either method. */
    public interface ActivityResultCallback {
        default void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        }

        default void onResult(int requestCode, int resultCode, android.content.Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    private final android.util.SparseArray<ActivityResultCallback> resultCallbacks = new android.util.SparseArray<>();
    private int nextRequestCode = 0x100;

    /** Starts the screen; its result goes to cb (which may be null). */
    public void startForResult(android.content.Intent intent, ActivityResultCallback cb) {
        int requestCode = nextRequestCode++;
        if (cb != null) {
            resultCallbacks.put(requestCode, cb);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback cb = resultCallbacks.get(requestCode);
        if (cb != null) {
            resultCallbacks.remove(requestCode);
            cb.onResult(requestCode, resultCode, data);
        }
    }

    // add-device area (issue 8: QR scan, 4G bind): back button, title, error prompt, transition

    /** The view's click goes back, as the back key does. */
    public void bindBackButton(int viewId) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitleResource(int resId) {
        setBarTitle(resId);
    }

    /** Shows the SDK error's message when it is a known one; false when the caller should say more. */
    public boolean handleError(int errId, long errCode) {
        return false;
    }

    /** Transition after a page was opened or this one finished. */
    public void applyTransition() {
        afterFinish();
    }
}
