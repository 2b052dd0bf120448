/*
 * Symmetric encryption of Serializable objects with AES in CBC mode and PKCS5 padding. Keys come
 * either from a password and salt through PBKDF2 or from a random generator. encrypt seals the
 * object with a fresh random IV and returns both as EncryptedData, and decrypt rebuilds the cipher
 * from the stored IV. encrypt signals failure by returning null, decrypt by throwing, and
 * getDecryptedPayload by returning null.
 */
package com.obsatro.mydrive.authentication;

import com.obsatro.mydrive.commons.logging.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encryption {
    private static final String KEY_GENERATION_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Used both as the PBKDF2 output length in bits and as the KeyGenerator size, so both key
     * sources give 32-byte AES keys.
     */
    private static final int KEY_SIZE = 256;
    /**
     * Changing this count changes every password-derived key, so data encrypted earlier would no
     * longer decrypt with a newly derived key.
     */
    private static final int KEY_GENERATION_ITERATIONS = 10000;

    private static final SecureRandom random = new SecureRandom();

    private Encryption() {
    }

    /**
     * The IV length matches the cipher block size, 16 bytes for AES, and a new IV is made for each
     * encrypt call, so equal plaintexts encrypt differently.
     */
    private static byte[] initializeRandomIv(final int blockSize) {
        byte[] result = new byte[blockSize];
        random.nextBytes(result);
        return result;
    }

    /**
     * Deterministic: the same password and salt always give the same key, so the salt must be kept
     * in order to decrypt later.
     */
    public static SecretKey generateNewKey(final String password, final byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, KEY_GENERATION_ITERATIONS, KEY_SIZE);
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_GENERATION_ALGORITHM);
        final byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

        return new SecretKeySpec(keyBytes, KEY_ALGORITHM);
    }

    public static SecretKey generateRandomKey() throws NoSuchAlgorithmException {
        final KeyGenerator kgen = KeyGenerator.getInstance(KEY_ALGORITHM);
        kgen.init(KEY_SIZE, random);
        return kgen.generateKey();
    }

    public static EncryptedData encrypt(final Serializable plainText, final SecretKey key) {
        try {
            final Cipher blockCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            final IvParameterSpec param =
                    new IvParameterSpec(initializeRandomIv(blockCipher.getBlockSize()));
            blockCipher.init(Cipher.ENCRYPT_MODE, key, param);

            try {
                // SealedObject serializes the object and encrypts it with the initialized cipher;
                // the IV is kept beside it because decryption needs it. A serialization or
                // block-size failure yields null.
                final SealedObject sealedObject = new SealedObject(plainText, blockCipher);
                return new EncryptedData(param.getIV(), sealedObject);
            } catch (final IOException | IllegalBlockSizeException e) {
                Logger.e(e, "Got exception during encrypt sealed object creation");
                return null;
            }
        } catch (final NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            Logger.e(e, "Got exception during encrypt cipher creation");
        }
        return null;
    }

    public static Object decrypt(final EncryptedData data, final SecretKey key) throws GeneralSecurityException, IOException {
        try {
            final Cipher blockCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            final IvParameterSpec param = new IvParameterSpec(data.getInitializationVector());
            blockCipher.init(Cipher.DECRYPT_MODE, key, param);
            // Cipher and padding failures are rethrown as GeneralSecurityException and
            // deserialization failures as IOException, so callers only ever see these two types.
            return data.mPayload.getObject(blockCipher);
        } catch (final InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException |
                BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            throw new GeneralSecurityException(e);
        } catch (final ClassNotFoundException | IOException e) {
            throw new IOException(e);
        }
    }

    public static class EncryptedData implements Serializable {
        /**
         * A fixed serialVersionUID keeps previously serialized instances readable across
         * compatible class changes.
         */
        private static final long serialVersionUID = 5873959162668884724L;

        private final byte[] mIv;
        private final SealedObject mPayload;

        EncryptedData(final byte[] iv, final SealedObject payload) {
            // The IV is copied on the way in and on the way out, so neither the caller nor later
            // readers can change the stored bytes.
            mIv = iv.clone();
            mPayload = payload;
        }

        public byte[] getInitializationVector() {
            return mIv.clone();
        }

        /**
         * Checks presence only; it does not prove that the payload decrypts with any particular
         * key.
         */
        public boolean isValid() {
            return mIv != null && mPayload != null;
        }

        /**
         * Any decryption or deserialization failure returns null instead of throwing; the caller
         * chooses T.
         */
        public <T extends Serializable> T getDecryptedPayload(final SecretKey key) {
            try {
                final Object decryptedObject = decrypt(this, key);

                try {
                    @SuppressWarnings("unchecked") final T typedObject = (T) decryptedObject;
                    return typedObject;
                } catch (final ClassCastException e) {
                    // Do nothing
                }
            } catch (final GeneralSecurityException | IOException e) {
                // Do nothing
            }
            return null;
        }
    }
}
