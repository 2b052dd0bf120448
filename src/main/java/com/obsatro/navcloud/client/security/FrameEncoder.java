/*
 * Builds the frames FrameDecoder reads: the plaintext is encrypted with AES-CBC plus hand-made
 * ciphertext stealing so the cipher bytes match the plaintext length, the IV block is put in
 * front, an 8-byte header with sequence number, trailer flag and length is prepended, and with a
 * MAC key an HMAC-SHA256 trailer over header and cipher segment is appended. The sequence counter
 * lives in the instance and rises with each encode, so frames must be sent in encode order;
 * without a MAC key only one frame may be encoded.
 */
package com.obsatro.navcloud.client.security;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.CIPHER_TRANSFORMATION_USED_IN_ENCODING;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.HEADER_SIZE;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.KEY_LENGTH_BYTES;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.MAC_ALGORITHM;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.RANDOM_SOURCE;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.createKey;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encodes NavCloud frames for transmission.
 *
 * @see FrameDecoder
 */
public class FrameEncoder {

    /**
     * Keys needed for encryption and MAC calculation. The MAC key is null when no MAC trailers are added.
     */
    private final SecretKey encryptionKey;
    /**
     * A null MAC key makes getMac return null, which disables trailers.
     */
    private final @Nullable SecretKey macKey;
    /**
     * Identifies the frame uniquely in the sequence.
     */
    private int frameSequence;

    /**
     * Use {@link FrameCryptoSupport.Factory#createEncoder(boolean)}.
     */
    FrameEncoder(SecretKey encryptionKey, @Nullable SecretKey macKey) {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
    }

    /**
     * A fresh Mac per call keeps no state between frames.
     */
    private Mac getMac() throws GeneralSecurityException {
        Mac result;
        if (this.macKey != null) {
            result = Mac.getInstance(MAC_ALGORITHM);
            result.init(this.macKey);
        } else {
            result = null;
        }
        return result;
    }

    public byte[] encode(byte[] plain) throws GeneralSecurityException {
        checkNotNull(plain);
        // The overload taking an initializer lets a caller supply a fixed IV instead of a random
        // one.
        return encode(plain, IvInitializer.RANDOM_IV_INITIALIZER);
    }

    /**
     * Encodes the frame, adding a MAC trailer when a MAC key is present.
     */
    byte[] encode(byte[] plain, IvInitializer ivInitializer) throws GeneralSecurityException {

        Mac mac = getMac();
        boolean addMacTrailer = mac != null;
        // Checked before the counter rises: without a MAC key the first call passes and any second
        // call throws IllegalStateException.
        checkState(
                addMacTrailer || this.frameSequence == 0,
                "Frames in a sequence must have MAC trailers.");
        byte[] encrypted = encrypt(plain, this.encryptionKey, ivInitializer);
        // Post-increment gives the first frame number 0; the header keeps only the low 16 bits.
        byte[] header = buildFrameHeader(this.frameSequence++, addMacTrailer, encrypted.length);

        int headerAndCipherLength = header.length + encrypted.length;
        // Example: 5 plaintext bytes give a 21-byte cipher segment, 29 bytes with the header and
        // 61 with the 32-byte HmacSHA256 trailer.
        byte[] frame = new byte[addMacTrailer ? headerAndCipherLength + mac.getMacLength() : headerAndCipherLength];

        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(encrypted, 0, frame, header.length, encrypted.length);

        if (mac != null) {
            // The MAC covers header and cipher segment, exactly what the decoder validates, and
            // doFinal writes it into the frame's tail.
            mac.update(frame, 0, headerAndCipherLength);
            mac.doFinal(frame, headerAndCipherLength);
        }
        return frame;
    }

    /**
     * Big-endian fields; byte 3 stays zero. A length of 272 is stored as 00 00 01 10.
     */
    private static byte[] buildFrameHeader(int seq, boolean macTrailerPresent, int encLength) {
        checkArgument(encLength >= 0, "Length cannot be negative.");

        byte[] result = new byte[HEADER_SIZE];
        result[0] = (byte) (seq >> 8);
        result[1] = (byte) seq;
        result[2] = macTrailerPresent ? (byte) (1) : (byte) 0;
        result[4] = (byte) (encLength >> 24);
        result[5] = (byte) (encLength >> 16);
        result[6] = (byte) (encLength >> 8);
        result[7] = (byte) encLength;
        return result;
    }

    private static byte[] encrypt(byte[] data, SecretKey key, IvInitializer ivInitializer)
            throws GeneralSecurityException {

        // NoPadding needs whole blocks, which is why the data is placed in a zero-filled,
        // block-aligned buffer below.
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_USED_IN_ENCODING);

        // CBC with IV handled manually
        int blockSize = cipher.getBlockSize();
        byte[] iv = new byte[blockSize];
        ivInitializer.initialize(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        checkArgument(iv.length == blockSize, "IV size (%d) must be blocksize (%d)", iv.length, blockSize);

        int dataLength = data.length;
        checkArgument(dataLength > 0, "Zero length plaintext cannot be encrypted.");
        // Example with 16-byte blocks: 40 bytes give restLength 8, endLength 8 and blockCount 3;
        // 32 bytes give 0, 16 and 2.
        int restLength = dataLength % blockSize;
        int endLength = restLength == 0 ? blockSize : restLength;
        int blockCount = dataLength / blockSize + (restLength == 0 ? 0 : 1);

        // IV-block + data blocks
        byte[] plaintext = new byte[blockCount * blockSize + blockSize];
        // The IV fills the first block and the data follows; bytes past the data stay zero as
        // padding.
        System.arraycopy(iv, 0, plaintext, 0, blockSize);
        System.arraycopy(data, 0, plaintext, blockSize, dataLength);

        // Only the data blocks are encrypted, in place, leaving the IV block untouched.
        cipher.doFinal(plaintext, blockSize, blockCount * blockSize, plaintext, blockSize);

        // Ciphertext stealing: the last two cipher blocks are swapped and only the bytes of the
        // last one that correspond to the plaintext tail are kept.
        int poffset = plaintext.length - 2 * blockSize;
        // For 40 bytes the buffer is 64 long and poffset 32, giving IV, C1, C3 and the first 8
        // bytes of C2, 56 bytes after truncation; with one data block poffset is 0, so 5 bytes
        // give C1 followed by the first 5 IV bytes.
        byte[] piv = Arrays.copyOfRange(plaintext, poffset, poffset + endLength);
        System.arraycopy(plaintext, plaintext.length - blockSize, plaintext, poffset, blockSize);
        System.arraycopy(piv, 0, plaintext, plaintext.length - blockSize, endLength);

        // Keep the IV block followed by as many cipher bytes as there were plaintext bytes
        byte[] truncated = Arrays.copyOf(plaintext, blockSize + dataLength);
        // Length is always blockSize plus the plaintext length.
        return truncated;
    }

    /**
     * Fills the IV; normal code uses {@link #RANDOM_IV_INITIALIZER}.
     */
    interface IvInitializer {
        /**
         * This initializer uses its own SecureRandom, separate from the shared RANDOM_SOURCE.
         */
        IvInitializer RANDOM_IV_INITIALIZER = new IvInitializer() {
            private final SecureRandom RANDOM_SOURCE = new SecureRandom();

            @Override
            public void initialize(byte[] buffer) {
                RANDOM_SOURCE.nextBytes(buffer);
            }
        };
        /**
         * Implementations must fill the given array in place; its length is the cipher block size.
         */
        void initialize(byte[] buffer);
    }

    /**
     * Generates new random key for encryption / decryption purposes.
     */
    public static SecretKey generateKey() {
        // Draws 16 random bytes from the shared source; createKey checks the length and wraps them
        // as an AES key.
        byte[] keyData = new byte[KEY_LENGTH_BYTES];
        RANDOM_SOURCE.nextBytes(keyData);
        return createKey(keyData);
    }
}
