package com.pelrelio.activity.login;

import com.pelrelio.base.BaseActivity;

/**
 * Changes the signed-in account's password; its screen is not in the code yet.
 */
public class ResetPswHaveLoginActivity extends BaseActivity {
}
