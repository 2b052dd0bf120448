/*
 * Adds public-key pinning and a short-lived result cache on top of the platform's X.509 trust
 * managers. create gathers the system trust managers, keeps the X509TrustManager ones and hands
 * them with the pins to the base class. Each checkTrust overload keys a Guava cache on the encoded
 * leaf certificate; on a miss it runs the system trust check and then the pinning check, and
 * stores a result only if both pass. The three overloads differ only in the third argument they
 * pass to checkSystemTrust.
 */
package com.obsatro.navcloud.client.security;

import com.google.common.base.Joiner;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.obsatro.navcloud.common.security.BasePinningTrustManager;
import com.obsatro.navcloud.common.security.SubjectPublicKeyInfo;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integrates with {@link javax.net.ssl.SSLContext} to support SSL pinning.
 * <br/><br/>
 * This is done by combining the regular system TrustManager for SSL handshaking with a check
 * against a list of known public key hashes. At least one of the public keys in the certificate
 * chain sent by the server must be a known public key for the server to be trusted.
 * <br/><br/>
 * Successful validations are cached per leaf certificate for five minutes.
 */
@ParametersAreNonnullByDefault
public class PinningTrustManager extends BasePinningTrustManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PinningTrustManager.class);

    /**
     * Keys are ByteBuffers because ByteBuffer equality and hashing compare content, whereas byte
     * arrays compare by identity; the stored value is never read. Entries expire five minutes
     * after being written, not after last access, so a leaf in constant use is revalidated every
     * five minutes.
     */
    private final Cache<ByteBuffer, Object> validationCache = CacheBuilder.newBuilder()
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build();

    /**
     * Use {@link #create} to create your own instance.
     */
    protected PinningTrustManager(Set<SubjectPublicKeyInfo> pins, List<X509TrustManager> systemTrustManagers) {
        super(pins, systemTrustManagers);
    }

    /**
     * Create a new {@link PinningTrustManager} using set of known server public keys.
     *
     * @param pins - the list of public keys to accept.
     * @return a {@link PinningTrustManager} ready for use.
     */
    public static PinningTrustManager create(ImmutableSet<SubjectPublicKeyInfo> pins) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("PinningTrustManager creation started...");
        }

        long startTime = System.currentTimeMillis();

        // collect the system X.509 trust managers
        Iterable<TrustManager> systemTrustManagers = Arrays.asList(getSystemTrustManagers(null));
        // Any system trust manager that is not an X509TrustManager is dropped, and the immutable
        // copy keeps the list from changing later.
        List<X509TrustManager> x509TrustManagers = ImmutableList.copyOf(Iterables.filter(systemTrustManagers, X509TrustManager.class));

        PinningTrustManager pinningTrustManager = new PinningTrustManager(pins, x509TrustManagers);

        if (LOGGER.isDebugEnabled()) {
            final long endTime = System.currentTimeMillis();
            LOGGER.debug("PinningTrustManager created. Took {} ms", endTime - startTime);
        }

        return pinningTrustManager;
    }

    @Override
    protected void checkTrust(final X509Certificate[] chain, final String authType) throws Throwable {
        // Only the leaf chain[0] forms the key, so a later call with the same leaf within five
        // minutes returns without rerunning either check. An empty chain throws
        // ArrayIndexOutOfBoundsException here before any check.
        final ByteBuffer buffer = ByteBuffer.wrap(chain[0].getEncoded());
        try {
            // On a miss the loader runs once per key while concurrent callers for that leaf wait;
            // a loader that throws stores nothing, so a rejected chain is checked again next time.
            validationCache.get(buffer, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (LOGGER.isDebugEnabled()) {
                        String[] certificateChainNames = getChainNames(chain);
                        LOGGER.debug("Validating certificate chain: {} (auth-type={})",
                                Joiner.on(" <- ").join(certificateChainNames),
                                authType);
                    }

                    // System trust runs before pinning, so a chain it rejects never reaches
                    // checkPinning; this overload passes an empty string as the third argument.
                    checkSystemTrust(chain, authType, "");
                    checkPinning(chain);
                    return chain;
                }
            });
        } catch (ExecutionException e) {
            // A checked exception from checkSystemTrust or checkPinning arrives wrapped in
            // ExecutionException and is rethrown unwrapped; runtime exceptions come wrapped in
            // Guava's UncheckedExecutionException and pass through as that.
            final Throwable cause = e.getCause();
            throw cause;
        }
    }

    @Override
    protected void checkTrust(final X509Certificate[] chain, final String authType, final Socket socket) throws Throwable {
        final ByteBuffer buffer = ByteBuffer.wrap(chain[0].getEncoded());
        try {
            validationCache.get(buffer, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (LOGGER.isDebugEnabled()) {
                        String[] certificateChainNames = getChainNames(chain);
                        LOGGER.debug("Validating certificate chain: {} (auth-type={})",
                                Joiner.on(" <- ").join(certificateChainNames),
                                authType);
                    }

                    // The socket reaches checkSystemTrust only; the cache key ignores it.
                    checkSystemTrust(chain, authType, socket);
                    checkPinning(chain);
                    return chain;
                }
            });
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            throw cause;
        }
    }

    @Override
    protected void checkTrust(final X509Certificate[] chain, final String authType, final String host) throws Throwable {
        final ByteBuffer buffer = ByteBuffer.wrap(chain[0].getEncoded());
        try {
            validationCache.get(buffer, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (LOGGER.isDebugEnabled()) {
                        String[] certificateChainNames = getChainNames(chain);
                        LOGGER.debug("Validating certificate chain: {} (auth-type={})",
                                Joiner.on(" <- ").join(certificateChainNames),
                                authType);
                    }

                    // The host reaches checkSystemTrust only; the cache key ignores it.
                    checkSystemTrust(chain, authType, host);
                    checkPinning(chain);
                    return chain;
                }
            });
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            throw cause;
        }
    }

    @Override
    protected com.obsatro.navcloud.common.Logger getLogger() {
        return new com.obsatro.navcloud.common.Logger() {
            @Override public boolean isDebugEnabled() { return LOGGER.isDebugEnabled(); }
            @Override public void debug(String s) { LOGGER.debug(s); }
            // Messages sent through this overload are dropped; the others forward to the SLF4J
            // logger.
            @Override public void debug(String s, Exception e) { /* Do nothing */ }
            @Override public void warn(String s, Exception e) { LOGGER.warn(s, e); }
            @Override public void info(String s) { LOGGER.info(s); }
        };
    }
}
