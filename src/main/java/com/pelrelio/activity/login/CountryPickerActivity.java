package com.pelrelio.activity.login;

import com.pelrelio.base.BaseActivity;

/**
 * Picks the country the account signs in from (extra "firstChoice"); its screen is not in the code yet.
 */
public class CountryPickerActivity extends BaseActivity {
}
