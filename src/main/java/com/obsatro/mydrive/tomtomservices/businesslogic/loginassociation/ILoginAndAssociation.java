/*
 * Contract for silent login, logout, listener registration and device-association checks,
 * implemented by LoginAndAssociation and exposed through its asynchronous proxy.
 */
package com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation;

public interface ILoginAndAssociation {

    void silentLoginWithAssociation();

    void silentLogin();

    void logout();

    void setSilentLogin(LoginAndAssociation.ISilentLoginResponse iSilentLoginResponse);

    void clearSilentLogin();

    void checkUserDeviceAssociated();
}
