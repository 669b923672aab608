/*
 * Reads a user name and password, checks that both are filled, and calls the SDK login. Its
 * listener either opens V2MainActivity and closes this screen or shows the failure text.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseActivity;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

/**
 * Sign-in with user name and password through the camera SDK; on success the main screen opens.
 */
public class LoginActivity extends BaseActivity {
    private EditText etUser;
    private EditText etPsw;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUser = findViewById(R.id.et_user);
        etPsw = findViewById(R.id.et_psw);
        tvError = findViewById(R.id.tv_login_error);
        // Registers the button with BaseActivity, and its clicks come back through onViewClick.
        findClickableView(R.id.btn_login);
    }

    @Override
    protected void onViewClick(int viewId) {
        if (viewId == R.id.btn_login) {
            login();
        }
    }

    private void login() {
        // Only the user name is trimmed, so spaces in the password count.
        String user = etUser.getText().toString().trim();
        String psw = etPsw.getText().toString();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(psw)) {
            tvError.setText(R.string.login_empty);
            return;
        }
        // Clears an earlier error before the new attempt.
        tvError.setText("");
        xmSdk.xmLogin(user, psw, new OnXmListener<XmAccount>() {
            @Override
            public void onSuc(XmAccount account) {
                startActivity(new Intent(LoginActivity.this, V2MainActivity.class));
                // Finishing keeps the back key on the main screen from returning here.
                finish();
            }

            @Override
            public void onErr(XmErrInfo info) {
                // Every SDK error shows the same text, and info is not read.
                tvError.setText(R.string.login_fail);
            }
        });
    }
}
