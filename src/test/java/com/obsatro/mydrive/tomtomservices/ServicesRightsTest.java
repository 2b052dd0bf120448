/*
 * Creates an account on the servers brought up by StubServers, logs it on for a NavCloud token,
 * then asks ServicesRightsCommand for the device's rights with it. The second test sends a token
 * no logon produced. Each observable is read with blockingFirst, so a server error comes back as a
 * thrown exception.
 */
package com.obsatro.mydrive.tomtomservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.connections.network.errorhandling.RetrofitException;
import com.obsatro.mydrive.tomtomservices.model.ServicesRights;
import com.obsatro.mydrive.tomtomservices.tasks.ServicesRightsCommand;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The status screen's services rights of the connected device, from the services back-end
 * stand-in with the NavCloud token; an unknown token is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServicesRightsTest {

    /**
     * The same device identifier is sent in both tests, so only the token differs between the
     * accepted request and the refused one.
     */
    private static final String DEVICE = "4JK00A1234567";

    @Test
    public void rightsOfTheConnectedDevice() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // nanoTime gives each run its own address, so account creation never depends on an address
        // already registered.
        String email = "rights" + System.nanoTime() + "@example.com";
        // The cache is cleared before and after the creation, so this call is not answered from an
        // earlier one and nothing is left cached for later tests.
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(context,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        String token = NavCloudServerAuthenticator.getAuthenticationManager().logon(email, "secret1")
                .getToken().getIdentifier();

        ServicesRights rights = new ServicesRightsCommand().getServiceRights(context, DEVICE, token).blockingFirst();
        assertEquals(2, rights.getIntervals().size());
        // The response holds two intervals in all but only one for NAVTRAFFIC, so the other one
        // belongs to a different service name.
        assertEquals(1, rights.getIntervals("NAVTRAFFIC").size());
        // currentTimeMillis divided by 1000 gives seconds, so the expiry is compared as epoch
        // seconds and must lie in the future.
        assertTrue(rights.getMostRecentInterval("NAVTRAFFIC").getExpiry() > System.currentTimeMillis() / 1000);
        assertTrue(rights.getServerDate() != null);
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        StubServers.start();
        try {
            new ServicesRightsCommand().getServiceRights(RuntimeEnvironment.getApplication(), DEVICE, "no-such-token")
                    .blockingFirst();
        } catch (RetrofitException e) {
            assertEquals(RetrofitException.Kind.HTTP, e.getKind());
            // getHttpCode yields an Integer, so the expected 401 is boxed as well and the two are
            // compared as objects.
            assertEquals(Integer.valueOf(401), e.getHttpCode());
            // Returning here passes the test. Falling through to the AssertionError means the
            // request succeeded, and any other exception type fails the test as it propagates.
            return;
        }
        throw new AssertionError("no error");
    }
}
