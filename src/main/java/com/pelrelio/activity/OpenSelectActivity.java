package com.pelrelio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.base.BaseActivity;

/**
 * Entry for a signed-out user (e.g. a tapped push): goes on to the login screen.
 */
public class OpenSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
