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

    // ------------------------------------------------------------------ loading, initViews, results (issue 10: lamp, schedules)

    private android.app.Dialog loadingDialog;

    /** A modal spinner; calls nest, and the spinner goes when as many hideLoading calls came. */
    private int loadingCount;

    public void showLoading() {
        if (loadingCount++ == 0) {
            loadingDialog = new android.app.Dialog(this);
            loadingDialog.setContentView(new android.widget.ProgressBar(this));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingCount > 0 && --loadingCount == 0 && loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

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

    /** Hears the result of a screen started with startForResult. */
    public interface ActivityResultCallback {
        default void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        }

        default void onResult(int requestCode, int resultCode, android.content.Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    private final java.util.Map<Integer, ActivityResultCallback> resultCallbacks = new java.util.HashMap<>();

    /** Starts a screen whose result goes to the callback. */
    public void startForResult(android.content.Intent intent, int requestCode, ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(requestCode, resultCode, data);
        }
    }
}
