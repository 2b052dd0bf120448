/*
 * Passes an account's email, password and account type through an Android Bundle under three fixed
 * keys. addToBundle writes only the non-null values, and the constructor reads all three back, so
 * a key that was never written comes back as null.
 */
package com.obsatro.mydrive.authentication.gui.presenters;

import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class UserInfo {

    private static final String ARG_ACCOUNT_NAME = "account name";
    private static final String ARG_ACCOUNT_PASSWORD = "account password";
    private static final String ARG_ACCOUNT_TYPE = "account type";

    final String mEmail;
    final String mPassword;
    final String mAccountType;

    UserInfo(Bundle accountInfoBundle) {
        mEmail = accountInfoBundle.getString(ARG_ACCOUNT_NAME);
        mPassword = accountInfoBundle.getString(ARG_ACCOUNT_PASSWORD);
        mAccountType = accountInfoBundle.getString(ARG_ACCOUNT_TYPE);
    }

    /**
     * A null argument is skipped, which leaves any value already stored under that key in the
     * bundle unchanged instead of overwriting it.
     */
    static void addToBundle(Bundle arguments, String email, String password, String accountType) {
        if (email != null) {
            arguments.putString(ARG_ACCOUNT_NAME, email);
        }
        if (password != null) {
            arguments.putString(ARG_ACCOUNT_PASSWORD, password);
        }
        if (accountType != null) {
            arguments.putString(ARG_ACCOUNT_TYPE, accountType);
        }
    }
}
