package com.obsatro.navcloud.common.security;

import com.obsatro.navcloud.common.Logger;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <p>Abstract base class for trust managers that maintain trust by {@linkplain SubjectPublicKeyInfo SPKI} pinning of
 * server certificate authorities.</p> <p>Validation of certificates occurs using delegate {@link TrustManager}s that
 * are based on a trust store, i.e. a X.509 PKI structure.</p>
 */
@ParametersAreNonnullByDefault
public abstract class BasePinningTrustManager implements X509TrustManager {

    private final Set<SubjectPublicKeyInfo> pinnedAuthorities;

    private final List<X509TrustManager> delegateTrustManagers;

    private final X509CertificateChainNormaliser chainNormaliser;

    /**
     * Creates a new base trust manager with the specified pinning list and dependencies.
     *
     * @param pinnedAuthorities
     *            The authorities that are accepted using SPKI pinning.
     * @param delegateTrustManagers
     *            The delegate trust managers used for validation using the system trust store.
     * @throws IllegalArgumentException
     *             If any of the arguments is <code>null</code>.
     */
    protected BasePinningTrustManager(final Set<SubjectPublicKeyInfo> pinnedAuthorities,
            final List<X509TrustManager> delegateTrustManagers) {
        // The set is kept as given, not copied. isValidPin matches by SubjectPublicKeyInfo
        // equality, which compares only the encoded key bytes.
        if (pinnedAuthorities == null) {
            throw new IllegalArgumentException("Authorities must not be null");
        }
        if (delegateTrustManagers == null) {
            throw new IllegalArgumentException("Delegate trust managers must not be null");
        }
        this.pinnedAuthorities = pinnedAuthorities;
        // List order matters. checkSystemTrust tries delegates in this order and stops at the
        // first one that accepts. An empty list makes every system trust check fail.
        this.delegateTrustManagers = delegateTrustManagers;
        // Built once per trust manager from the process-wide bundled roots. The first construction
        // loads the bundled trust store, and a load failure surfaces here as an AssertionError.
        // getLogger() is abstract and is called from this constructor, so a subclass
        // implementation runs before the subclass's own fields are initialised.
        this.chainNormaliser = new X509CertificateChainNormaliser(TrustedRootsKeyStore.getInstance()
                .getTrustedRootsData(), getLogger());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // This throws an unchecked exception rather than a CertificateException, so the caller
        // gets it unwrapped.
        throw new UnsupportedOperationException("Client certificate validation is not supported.");
    }

    /**
     * Client certificate validation is not supported.
     */
    public void checkClientTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine)
            throws CertificateException {
        throw new UnsupportedOperationException("Client certificate validation is not supported.");
    }

    /**
     * Client certificate validation is not supported.
     */
    public void checkClientTrusted(final X509Certificate[] chain, final String authType, final Socket socket)
            throws CertificateException {
        throw new UnsupportedOperationException("Client certificate validation is not supported.");
    }
    
    /**
     * Validates the server certificate chain received through the specified socket.
     */
    public void checkServerTrusted(final X509Certificate[] chain, final String authType, final Socket socket)
            throws CertificateException {
        // A null or empty chain is rejected before the subclass sees it, so checkTrust may rely on
        // chain[0] existing.
        if ((chain == null) || (chain.length == 0)) {
            throw new IllegalArgumentException("Chain is empty");
        }
        // CertificateException, runtime exceptions and errors pass through unchanged. Only other
        // checked throwables from checkTrust are wrapped, because this interface may declare only
        // CertificateException.
        try {
            checkTrust(chain, authType, socket);
        } catch (CertificateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new CertificateException("Unexpected validation error", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        if ((chain == null) || (chain.length == 0)) {
            throw new IllegalArgumentException("Chain is empty");
        }
        try {
            checkTrust(chain, authType);
        } catch (CertificateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new CertificateException("Unexpected validation error", e);
        }

    }

    /**
     * Validates the server certificate chain using the peer host of the specified engine.
     */
    public void checkServerTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine)
            throws CertificateException {
        if ((chain == null) || (chain.length == 0)) {
            throw new IllegalArgumentException("Chain is empty");
        }
        try {
            // Only the peer host is passed on. It is null when the engine has no peer information,
            // and the host-based checkSystemTrust then falls back to plain validation.
            checkTrust(chain, authType, engine.getPeerHost());
        } catch (CertificateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new CertificateException("Unexpected validation error", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return Not implemented; always returns <code>null</code>.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

    /**
     * Retrieves a list of names from a certificate chain. Subject names (commonly referred to as distinguished name, DN)
     * are used as these are the most informative and unambiguous.
     *
     * @param chain
     *            The chain from which to extract the names.
     * @return An array containing one subject DN for each of the certificates in the chain.
     */
    protected static String[] getChainNames(final X509Certificate[] chain) {
        // Index i of the result names chain[i], so the names keep the chain's order.
        final String[] result = new String[chain.length];
        for (int i = 0, length = chain.length; i != length; ++i) {
            result[i] = chain[i].getSubjectDN().getName();
        }
        return result;
    }

    /**
     * <p>Attempts to validate the specified certificate chain using the delegate trust manager(s). If there is more
     * than one delegate trust manager, they are tried one by one until one succeeds; if all of them fail, a
     * {@link CertificateException} is thrown.</p>
     *
     * @param chain
     *            The certificate chain to validate.
     * @param authType
     *            The authentication type (e.g. "RSA" for instance).
     * @param socket
     *            The socket through which the certificates are received.
     * @throws CertificateException
     *             If the certificate chain could not be validated, i.e. it is not signed by a trusted authority.
     */
    protected void checkSystemTrust(final X509Certificate[] chain, final String authType, final Socket socket)
            throws CertificateException {
    	
        // A CertificateException from one delegate only moves on to the next delegate. Any other
        // exception ends the search immediately.
        for (final X509TrustManager trustManager : this.delegateTrustManagers) {
            try {
                if (socket == null) { // No socket: plain validation
                    trustManager.checkServerTrusted(chain, authType);
                 } else { // Use the socket-aware checkServerTrusted of the delegate if it has one
                	 try{
                		// The method is looked up by reflection because X509TrustManager declares
                		// no socket variant. A missing or inaccessible method falls back to plain
                		// validation. A rejection (which arrives wrapped in
                		// InvocationTargetException) becomes a CertificateException, so the next
                		// delegate is tried.
                		trustManager.getClass().getMethod(
								"checkServerTrusted",
								new Class[] { X509Certificate[].class, String.class, Socket.class }
							).invoke(trustManager, chain, authType, socket);
                	 }catch(NoSuchMethodException | IllegalAccessException e){
                		 trustManager.checkServerTrusted(chain, authType);
                	 }catch(Exception e){
                		 throw new CertificateException("Failed to validate: host-aware checkServerTrusted error.", e);
                	 }
                }
                // The first delegate that accepts ends the search, and later delegates are not
                // consulted.
                return;
            } catch (CertificateException e) {
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("Chain not valid according to delegate: " + trustManager, e);
                }
            }
        }
        // This is reached when every delegate rejected the chain or the list is empty. The
        // individual causes are only logged, and only at debug level.
        throw new CertificateException("Certificate chain is not trusted.");
    }
        
	/**
     * <p>Attempts to validate the specified certificate chain using the delegate trust manager(s). If there is more
     * than one delegate trust manager, they are tried one by one until one succeeds; if all of them fail, a
     * {@link CertificateException} is thrown.</p>
     *
     * @param chain
     *            The certificate chain to validate.
     * @param authType
     *            The authentication type (e.g. "RSA" for instance).
     * @param host
     *            The hostname corresponding to the chain
     * @throws CertificateException
     *             If the certificate chain could not be validated, i.e. it is not signed by a trusted authority.
     */
    protected void checkSystemTrust(final X509Certificate[] chain, final String authType, final String host)
            throws CertificateException {
    	
        for (final X509TrustManager trustManager : this.delegateTrustManagers) {
            try {
                // An empty host is treated the same as a missing one.
                if ((host == null) || (host.length() == 0)) { // No host: plain validation
                	trustManager.checkServerTrusted(chain, authType);
                } else { // Use the host-aware checkServerTrusted of the delegate if it has one
                	try{
                		// Same lookup as the socket variant, with a String host as third
                		// parameter. A missing or inaccessible method falls back to plain
                		// validation, and any other failure is turned into a CertificateException.
                		trustManager.getClass().getMethod(
								"checkServerTrusted",
								new Class[] { X509Certificate[].class, String.class, String.class }
							).invoke(trustManager, chain, authType, host);
                	} catch(NoSuchMethodException | IllegalAccessException e){
                		trustManager.checkServerTrusted(chain, authType);
                	} catch(Exception e){
                		throw new CertificateException("Failed to validate: host-aware checkServerTrusted error.", e);
                	}
                }
                return; //Quit when success
                
            } catch (CertificateException e) {
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("Chain not valid according to delegate: " + trustManager, e);
                }
            }
        }
        throw new CertificateException("Certificate chain is not trusted.");
    }
    

    /**
     * <p>Attempts to find a pin that verifies the certificate chain. The chain is first normalised, which verifies that
     * it is signed by a trusted certificate and removes any superfluous certificates from the chain. The presence of a
     * valid SPKI pin (one from this manager's pinning list) is next verified.</p>
     *
     * @param chain
     *            The certificate chain to check.
     * @throws CertificateException
     *             If no valid pinned authority was detected in the certificate chain.
     */
	protected void checkPinning(final X509Certificate[] chain) throws CertificateException {
		// normalise throws unless the chain links to a bundled root, so pins are only checked on
		// such chains.
		final List<X509Certificate> chainCerts = this.chainNormaliser.normalise(chain);
		// The list runs from leaf to root. The pin may match any certificate in it, including the
		// leaf or a root appended by the normaliser.
		for (final X509Certificate certificate : chainCerts) {
			if (isValidPin(certificate)) { // No need to continue once a single valid pin has been found
				return;
			}
		}
		throw new CertificateException("Certificate is not signed by an approved authority.");
	}

    /**
     * Retrieves the trust managers for the specified keystore.
     *
     * @param keyStore
     *            The keystore to use for the trust managers.
     * @return The collection of all default trust managers.
     */
    protected static TrustManager[] getSystemTrustManagers(@CheckForNull final KeyStore keyStore) {
        try {
            // A null keyStore makes the factory fall back to the platform default trust store.
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("Error initializing trust managers.", e);
        } catch (final KeyStoreException e) {
            throw new RuntimeException("Error loading trusted roots.", e);
        }
    }


    /**
     * Checks if the certificate has a SPKI pin that matches one of the valid pins in this trust manager.
     *
     * @param certificate
     *            The certificate to check.
     * @return <code>true</code> if its pin matches one of the valid pins in this trust manager; <code>false</code>
     *         otherwise.
     */
    private boolean isValidPin(final X509Certificate certificate) {
        // valueOf throws IllegalArgumentException for a key not in X.509 format. That exception
        // leaves checkPinning unchecked.
        final SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.valueOf(certificate);
        return this.pinnedAuthorities.contains(publicKeyInfo);
    }

    /**
     * Returns the logger that is used to log non-fatal errors and interesting events.
     *
     * @return The logger that is used to log non-fatal errors and interesting events.
     */
    protected abstract Logger getLogger();

    /**
     * Validates a server chain received through the specified socket.
     */
    protected abstract void checkTrust(X509Certificate[] chain, String authType, Socket socket) throws Throwable;
    
    /**
     * Validates a server chain for the specified host.
     */
    protected abstract void checkTrust(X509Certificate[] chain, String authType, String host) throws Throwable;
    
    /**
     * Validates a server chain without connection details.
     */
    protected abstract void checkTrust(X509Certificate[] chain, String authType) throws Throwable;
    
}
