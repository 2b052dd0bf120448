/*
 * Read-only view of the stored device, host, cookie, email and user-state data. It also lets
 * callers register listeners that are told when the stored data changes.
 */
package com.obsatro.mydrive.tomtomservices.datamodel.persistence;

import com.google.common.base.Optional;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.UserState;

import java.util.Set;

public interface InAppPurchasePersistentData {

    /**
     * The notification carries no payload. Listeners read the values they need back through the
     * getters.
     */
    interface DataChangedListener {
        void dataChanged();
    }

    Optional<String> getMuid();

    Optional<String> getDeviceType();

    Optional<String> getCsl();

    Set<String> getCookies();

    Optional<Boolean> isServicesEnabled();

    Optional<String> getUserEmail();

    Optional<String> getHome2Host();

    Optional<String> getShopHost();

    Optional<String> getSoftwareVersion();

    void subscribeForDataChanges(DataChangedListener listener);

    void unsubscribeForDataChanges(DataChangedListener listener);

    UserState getUserState();
}
