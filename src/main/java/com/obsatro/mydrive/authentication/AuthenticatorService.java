/*
 * Bound service that, on each bind, creates a new authenticator and hands its binder to the
 * system; ACCOUNT_TYPE is the account type the controller queries.
 */
package com.obsatro.mydrive.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    public static final String ACCOUNT_TYPE = "com.obsatro.mydrive";

    @Override
    public IBinder onBind(Intent intent) {
        MyDriveAuthenticator authenticator = new MyDriveAuthenticator(this);
        return authenticator.getIBinder();
    }

}
