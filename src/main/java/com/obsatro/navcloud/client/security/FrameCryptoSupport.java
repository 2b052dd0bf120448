package com.obsatro.navcloud.client.security;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Supporting types for {@link FrameEncoder} and {@link  FrameDecoder}.
 * 
 */
@ParametersAreNonnullByDefault
public class FrameCryptoSupport {

    static final SecureRandom RANDOM_SOURCE = new SecureRandom();

    /**
     * Header layout: bytes 0-1 hold the sequence number, big-endian. Bit 0 of byte 2 is the MAC
     * flag, byte 3 is zero, and bytes 4-7 hold the cipher segment length.
     */
    static final int HEADER_SIZE = 8;
    /**
     * Equals the HMAC-SHA256 output length of 32 bytes.
     */
    static final int MAC_TRAILER_LENGTH = 32;

    static final String CIPHER_ALGORITHM = "AES";

    /**
     * Encoding runs plain CBC and does the ciphertext stealing by hand. Decoding needs a provider
     * that offers CTS, and both sides must yield the same layout.
     */
    static final String CIPHER_TRANSFORMATION_USED_IN_ENCODING = "AES/CBC/NoPadding";
    static final String CIPHER_TRANSFORMATION_USED_IN_DECODING = "AES/CTS/NoPadding";

    static final String MAC_ALGORITHM = "HmacSHA256";

    static final int KEY_LENGTH_BITS = 128;
    /**
     * 128 bits give 16 bytes, an AES-128 key.
     */
    static final int KEY_LENGTH_BYTES = KEY_LENGTH_BITS / 8;

    /**
     * Creates a new encryption/decryption key.
     * 
     * @param keyData
     *      Key bytes.
     * @return
     *      New key.
     */
    public static SecretKey createKey(byte[] keyData) {
        // Rejects null and any length other than 16 bytes.
        checkNotNull(keyData);
        checkArgument(keyData.length == KEY_LENGTH_BYTES);
        return new SecretKeySpec(keyData, CIPHER_ALGORITHM);
    }

    /**
     * Contains encryption and MAC keys.
     * 
     * The same keys are needed for both encoding and decoding.
     */
    public static class Factory {

        protected final SecretKey encryptionKey;
        protected final SecretKey macKey;

        /**
         * Creates new key factory.
         * 
         * @param encryptionKeyData
         *      Bytes for encryption key.
         * @param macKeyData
         *      Bytes for MAC key.
         */
        public Factory(byte[] encryptionKeyData, byte[] macKeyData) throws GeneralSecurityException {
            this(
                    FrameCryptoSupport.createKey(encryptionKeyData),
                    MacCalculator.createKey(macKeyData));
        }

        /**
         * Creates new key factory.
         * 
         * @param encryptionKey
         *      Encryption key.
         * @param macKey
         *      MAC key.
         */
        public Factory(SecretKey encryptionKey, SecretKey macKey) {
            checkNotNull(encryptionKey);
            checkNotNull(macKey);
            // Keys built for another algorithm are rejected with IllegalArgumentException.
            checkArgument(
                    CIPHER_ALGORITHM.equals(encryptionKey.getAlgorithm()),
                    "Encryption key must be suitable for %s", CIPHER_ALGORITHM);
            checkArgument(
                    MAC_ALGORITHM.equals(macKey.getAlgorithm()),
                    "MAC key must be suitable for %s", MAC_ALGORITHM);
            this.encryptionKey = encryptionKey;
            this.macKey = macKey;
        }

        /**
         * Creates a new encoder.
         * 
         * @param addMacTrailer
         *      If true, a mac trailer is added to all the frames. Otherwise no
         *      mac trailer is added and only a single frame can be encoded.
         * @return
         *      New encoder.
         */
        public FrameEncoder createEncoder(boolean addMacTrailer) {
            // With a null MAC key the encoder refuses any frame after the first.
            return new FrameEncoder(
                    this.encryptionKey,
                    addMacTrailer ? this.macKey : null);
        }

        /**
         * Creates new decoder.
         * 
         * @return
         *      New decoder.
         */
        public FrameDecoder createDecoder() {
            // The decoder always gets the MAC key. Frames passed to its public methods must carry
            // a trailer.
            return new FrameDecoder(
                    this.encryptionKey,
                    this.macKey);
        }
    }
}
