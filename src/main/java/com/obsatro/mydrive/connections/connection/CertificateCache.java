/*
 * Loads certificates from raw Android resources once and keeps them in a static cache keyed by
 * resource id. The cache loader takes no context, so getCertificate stores the caller's context in
 * a static field for the lookup and clears it afterwards. The loader reads that field on the
 * calling thread while the lock is held.
 */
package com.obsatro.mydrive.connections.connection;

import android.content.Context;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.obsatro.mydrive.connections.R;
import com.obsatro.mydrive.connections.util.CertificateReader;
import com.obsatro.mydrive.connections.util.Log;
import com.obsatro.mydrive.connections.util.Logger;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutionException;

@Log(tag = "CertificateCache")
public class CertificateCache {

    /**
     * No size or expiry is set, so entries stay for the life of the class. A failed load is not
     * cached, and the next call for that id tries again.
     */
    private static final LoadingCache<Integer, Certificate> mCache =
            CacheBuilder.newBuilder()
                    .build(
                            new CacheLoader<Integer, Certificate>() {
                                @Override
                                public Certificate load(Integer resourceId) throws Exception {
                                    return CertificateReader.getCertificateFromRawResource(mContext, resourceId);
                                }

                            });

    private static final Object mLock = new Object();
    private static Context mContext;

    /**
     * A shortcut for one fixed certificate resource bundled with the module.
     */
    public static Certificate getTomTomCertificate(Context context) throws CertificateException {
        return getCertificate(context, R.raw.tomtom_rootca);
    }

    public static Certificate getCertificate(Context context, int rawCertificateResource) throws CertificateException {
        // The lock keeps two callers from overwriting each other's context between setting it and
        // the loader reading it. Only the first lookup of an id uses the context; later ones
        // return the cached certificate.
        synchronized (mLock) {
            mContext = context;
            try {
                return mCache.get(rawCertificateResource);
            }
            catch (ExecutionException e) {
                Logger.w(e, "Could not get Certificate");
            }
            finally {
                // The context is cleared after every lookup so the static field stops
                // referring to it.
                mContext = null;
            }
        }
        // Reached only when loading threw a checked exception. An unchecked one escapes as Guava's
        // UncheckedExecutionException instead.
        throw new CertificateException("Could not get certificate");
    }
}
