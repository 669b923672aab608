package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/**
 * Explains deleting the account and deletes it; result 1001 when the account was deleted; its screen is not in the code yet.
 */
public class DeleteAccountExplainActivity extends BaseActivity {
}
