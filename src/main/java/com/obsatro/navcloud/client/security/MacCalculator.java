package com.obsatro.navcloud.client.security;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to calculate the MAC for the MAC Authentication Scheme.
 */
@ParametersAreNonnullByDefault
public class MacCalculator {

    private static final String HASH_ALGORITHM = "SHA-256";
    private static final int KEY_LENGTH_BITS = 128;
    /**
     * 128 bits / 8 = 16 bytes; createKey accepts only keys of exactly this length.
     */
    public static final int KEY_LENGTH_BYTES = KEY_LENGTH_BITS / Byte.SIZE;
    /**
     * Derived from HASH_ALGORITHM: "SHA-256".substring(4) is "256", giving "HmacSHA256", so the
     * MAC and the body hash always use the same SHA variant.
     */
    private static final String MAC_ALGORITHM = "HmacSHA" + HASH_ALGORITHM.substring(4);
    /**
     * Digits, a colon, then at least one character, which is the shape generateNonce produces.
     */
    private static final Pattern NONCE_PATTERN = Pattern.compile("\\d+:.+");
    private static final BaseEncoding BASE64 = BaseEncoding.base64();
    private static final SecureRandom RANDOM_SOURCE = new SecureRandom();

    private final SecretKey macKey;
    private final Date macCalculatorCreationTime;

    /**
     * ctor
     *
     * @param macKey SecretKey to use in the MAC algorithm
     * @param creationTime time for this MacCalculator object to help
     * guarantee nonces are only used once in calculated MAC headers.
     */
    public MacCalculator(SecretKey macKey, Date creationTime) {
        checkNotNull(macKey, "Key must be provided.");
        checkNotNull(creationTime, "Creation time must be supplied.");
        this.macKey = macKey;
        // Cloned so that later changes to the caller's Date cannot move the base the nonce
        // timestamps count from.
        this.macCalculatorCreationTime = (Date)creationTime.clone();
    }

    // Creates a new Mac instance each time.
    // Mac is not thread-safe, so we use only a short-term instance.
    private Mac getMac() {
        try {
            Mac mac = Mac.getInstance(MAC_ALGORITHM);
            mac.init(macKey);

            return mac;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Missing MAC algorithm implementation: " + HASH_ALGORITHM, e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Invalid mac key: " + macKey, e);
        }
    }

    private MessageDigest getMessageDigest() {
        try {
            return MessageDigest.getInstance(HASH_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Missing hash algorithm implementation: " + HASH_ALGORITHM, e);
        }
    }

    /**
     * Generates a <em>nonce</em> for use in a MAC header. The nonce
     * contains the timestamp in seconds since the supplied
     * <em>creation time</em> of the <em>MacCalculator</em>
     * instance; random bits supply the remainder of the <em>nonce</em>.
     *
     * @return the <em>nonce</em>.
     */
    @VisibleForTesting
    String generateNonce() {
        long creationTimeDiffInMillies = System.currentTimeMillis() - macCalculatorCreationTime.getTime();
        // Whole seconds since creation, truncated, e.g. 90500 ms gives "90:<uuid>". If the clock
        // is more than a second behind the creation time, the count is negative and calculateMac
        // rejects the nonce.
        return String.format("%d:%s", TimeUnit.MILLISECONDS.toSeconds(creationTimeDiffInMillies), UUID.randomUUID());
    }

    /**
     * Calculates the <em>MAC</em> for a request.
     *
     * @param nonce     The nonce.
     * @param httpMethod HTTP method to use in the MAC calculation.
     * @param uri Request URI (local part, relative path, query
     * parameters etc).
     * @param contentHash Base-64 encoded hash of the message content.
     * null if the request contains no message content.
     *
     * @return the base-64 encoded MAC for the request.
     */
    @VisibleForTesting
    String calculateMac(String nonce, String httpMethod, URI uri, @Nullable String contentHash) {
        // The nonce is part of the signed message, so its shape is checked before signing.
        checkArgument(NONCE_PATTERN.matcher(nonce).matches(), "Nonce must be <number:random string>, but was: %s", nonce);
        byte[] messageBytes = buildMessage(httpMethod, uri, nonce, contentHash);
        byte[] mac = getMac().doFinal(messageBytes);
        return BASE64.encode(mac);
    }

    @VisibleForTesting
    byte[] calculateMac(byte[] data) {
        return getMac().doFinal(data);
    }

    /**
     * Calculates the <em>value</em> for the <em>Authorization</em> header key
     * according to the MAC Authentication Scheme.
     *
     * @param sessionId - the session id to pair with the MAC key
     * when constructing the Authorization header value.
     * @param httpMethod HTTP method to use in the MAC calculation.
     * @param uri Request URI (local part, relative path, query
     * parameters etc).
     * @param content The message content. Can be an empty array
     * or null if the request contains no message content.
     *
     * @return based value for the <em>Authorization</em> header.
     */
    public String calculateMacHeader(String sessionId, String httpMethod, URI uri, @Nullable byte[] content) {
        final String nonce = generateNonce();

        // Calculate Message Hash
        String contentHash = null;
        // An empty body is treated like no body: no hash is computed and the header gets no
        // bodyhash attribute.
        if (content != null && content.length > 0) {
            contentHash = BASE64.encode(getMessageDigest().digest(content));
        }

        // Calculate MAC (Message Authentication Code)
        String mac = calculateMac(nonce, httpMethod, uri, contentHash);
        // Format: MAC id="<session>", nonce="<nonce>", mac="<base64 HMAC>", and optionally
        // bodyhash="<base64 SHA-256>".
        String header = "MAC id=\"" + sessionId + "\", nonce=\"" + nonce + "\", mac=\"" + mac + "\"";

        if (contentHash != null) {
            header += ", bodyhash=\"" + contentHash + "\"";
        }

        return header;
    }

    @VisibleForTesting
    static byte[] buildMessage(String httpMethod, URI uri, String nonce, @Nullable String contentHash) {
        // The raw forms keep percent-encoding, so the MAC covers the path and query as they appear
        // in the URI.
        String path = uri.getRawPath();
        String query = uri.getRawQuery();
        if (query != null) {
            path += "?" + query;
        }

        String host = uri.getHost();
        int port = uri.getPort();
        // With no explicit port the scheme default is signed; any scheme other than http or https
        // is rejected.
        if (-1 == port) {
            final String scheme = uri.getScheme();
            if ("https".equals(scheme)) {
                port = 443;
            } else if ("http".equals(scheme)) {
                port = 80;
            } else {
                throw new IllegalArgumentException("Cannot determine port for uri: " + uri);
            }
        }

        // An empty hash line keeps the message at the same number of lines with or without a body.
        if (null == contentHash) { contentHash = ""; }

        // Example: "42:<uuid>\nGET\n/a?b=1\nexample.com\n443\n\n\n". The method is upper-cased and
        // the host lower-cased, and the message ends with an empty line after the hash line.
        String normalizedRequestString = nonce + "\n"
                + httpMethod.toUpperCase(Locale.ROOT) + "\n"
                + path + "\n"
                + host.toLowerCase(Locale.ROOT) + "\n"
                + Integer.toString(port) + "\n"
                + contentHash + "\n"
                + '\n';

        return getBytes(normalizedRequestString);
    }

    private static byte[] getBytes(String str) {
        // Non-ASCII characters, e.g. in the path or host, make encode throw, and that surfaces as
        // a RuntimeException.
        CharsetEncoder encoder = Charsets.US_ASCII.newEncoder();
        encoder.onMalformedInput(CodingErrorAction.REPORT);
        ByteBuffer byteBuffer;
        try {
            byteBuffer = encoder.encode(CharBuffer.wrap(str));
        } catch (CharacterCodingException e) {
            // Should not happen - we are encoding US-ASCII-only strings
            throw new RuntimeException(e);
        }
        return byteBuffer.array();
    }

    /**
     * Generates a new random secret key for use in HMAC signatures.
     *
     * @return New secret key.
     */
    public static SecretKey generateKey() {
        // 16 bytes from a shared SecureRandom.
        byte[] keyBytes = new byte[KEY_LENGTH_BYTES];
        RANDOM_SOURCE.nextBytes(keyBytes);
        return createKey(keyBytes);
    }

    /**
     * Converts a byte array into a <tt>SecretKey</tt> instance. The byte
     * array is not inspected, merely converted. The byte array contents
     * could already be encrypted, in which case this will not necessarily
     * yield a secure key.
     *
     * @param keyData Raw key bytes.
     * @return The converted key.
     */
    public static SecretKey createKey(byte[] keyData) {
        checkNotNull(keyData);
        // Exactly 16 bytes; any other length throws IllegalArgumentException.
        checkArgument(keyData.length == KEY_LENGTH_BYTES);
        return new SecretKeySpec(keyData, MAC_ALGORITHM);
    }
}
