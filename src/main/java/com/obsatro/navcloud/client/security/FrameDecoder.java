/*
 * Parses, verifies and decrypts frames laid out as an 8-byte header (two-byte sequence number, a
 * flag byte whose low bit marks a MAC trailer, four-byte cipher length), a cipher segment that
 * starts with an IV block, and an optional 32-byte trailer. The public methods require the
 * trailer, check the HMAC over header plus cipher segment before decrypting, and advance a
 * per-instance expected sequence number, so frames must be fed in the order they were produced,
 * starting at zero. Failures inside frame decoding are logged at debug level and rethrown as
 * NavCloudFrameEncodingException without detail.
 */
package com.obsatro.navcloud.client.security;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.CIPHER_TRANSFORMATION_USED_IN_DECODING;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.HEADER_SIZE;
import static com.obsatro.navcloud.client.security.FrameCryptoSupport.MAC_TRAILER_LENGTH;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes NavCloud frames using shared encryption and MAC keys.
 * 
 * @see FrameEncoder
 * @see FrameCryptoSupport.Factory
 * 
 */
@ParametersAreNonnullByDefault
public class FrameDecoder {

    /**
     * Decoding failures are reported only here, since the thrown exception carries no cause.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FrameDecoder.class);
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];


    /**
     * Assumes the frame holds at least HEADER_SIZE bytes; the caller checks this first.
     */
    private static byte[] getHeader(byte[] frame) {
        byte[] result = new byte[HEADER_SIZE];
        System.arraycopy(frame, 0, result, 0, HEADER_SIZE);
        return result;
    }

    /**
     * @return a HEADER_SIZE long byte array, if the buffer has enough data
     *         for a header, otherwise null with the buffer position untouched
     */
    @Nullable
    private static byte[] getHeader(ByteBuffer bb) {
        byte[] result = null;
        if (HEADER_SIZE <= bb.remaining()) {
            result = new byte[HEADER_SIZE];
            bb.get(result);
        }
        return result;
    }

    /**
     * Reads a big-endian 16-bit value; the masks drop sign extension, so bytes 0x01 and 0xFF give
     * 511.
     */
    private static int getSequenceNumber(byte[] header) {
        int b1 = header[0] << 8 & 0xFF00;
        int b2 = header[1] & 0x00FF;
        return b1 | b2;
    }

    /**
     * Only the lowest bit of byte 2 is tested; its other bits are ignored.
     */
    private static boolean isMacTrailerPresent(byte[] header) {
        return (header[2] & 1) != 0;
    }

    /**
     * Reads bytes 4 to 7 as a big-endian length whose top bit is masked off, so the result is
     * never negative; bytes 00 00 01 10 give 272.
     */
    private static int getCipherSegmentLength(byte[] header) {
        int b1 = header[4] << 24 & 0x7F000000;
        int b2 = header[5] << 16 & 0x00FF0000;
        int b3 = header[6] << 8 & 0x0000FF00;
        int b4 = header[7] & 0x000000FF;
        return b1 | b2 | b3 | b4;
    }

    /**
     * The frame length must match exactly: with a trailer and a 48-byte segment it must be 8 + 48
     * + 32 = 88 bytes, so extra or missing bytes are rejected.
     */
    private static byte[] getCipherSegment(byte[] header, byte[] frameData) {
        int cipherSegmentLength = getCipherSegmentLength(header);
        checkArgument(
                frameData.length == HEADER_SIZE + cipherSegmentLength + (isMacTrailerPresent(header) ? MAC_TRAILER_LENGTH : 0),
                "Cipher segment does not have expected length");
        byte[] result = new byte[cipherSegmentLength];
        System.arraycopy(frameData, HEADER_SIZE, result, 0, cipherSegmentLength);
        return result;
    }

    /**
     * The trailer is the last 32 bytes; the exact-length check in getCipherSegment already ran.
     */
    private static byte[] getMacTrailer(byte[] frame) {
        checkArgument(frame.length >= MAC_TRAILER_LENGTH, "Mac trailer is not provided properly");
        byte[] result = new byte[MAC_TRAILER_LENGTH];
        System.arraycopy(frame, frame.length - MAC_TRAILER_LENGTH, result, 0, MAC_TRAILER_LENGTH);
        return result;
    }

    /**
     * Recomputes the MAC over header followed by cipher segment, the same bytes the encoder signs;
     * the loop visits every byte instead of stopping at the first mismatch, and only a full match
     * counts as valid.
     */
    private boolean validateMac(byte[] header, byte[] cipherSegment, byte[] suppliedMav) {
        byte[] toBeCalculated = new byte[header.length + cipherSegment.length];
        System.arraycopy(header, 0, toBeCalculated, 0, header.length);
        System.arraycopy(cipherSegment, 0, toBeCalculated, header.length, cipherSegment.length);
        MacCalculator calculator = new MacCalculator(this.macKey, new Date());
        byte[] calculatedMac = calculator.calculateMac(toBeCalculated);

        // A length mismatch throws IllegalArgumentException, which decodeFrame turns into
        // NavCloudFrameEncodingException.
        checkArgument(
                suppliedMav.length == calculatedMac.length,
                "MAC trailer length incorrect; expected %d but was %d.",
                calculatedMac.length, suppliedMav.length);

        int matchingBytes = 0;
        for (int i = 0; i < calculatedMac.length; ++i) {
            if (suppliedMav[i] == calculatedMac[i]) {
                matchingBytes++;
            }
        }

        return matchingBytes == calculatedMac.length;
    }

    /**
     * The segment is an IV block followed by ciphertext as long as the plaintext, so the output
     * length equals the segment length minus one block.
     */
    private byte[] decrypt(byte[] segment) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_USED_IN_DECODING);
        int blockSize = cipher.getBlockSize();

        // At least one message byte must follow the IV block; a 16-byte segment with 16-byte
        // blocks is rejected.
        checkArgument(segment.length > blockSize, "Too short cipher segment to decode.");

        byte[] result;

        // Messages of at most one block are decrypted together with the IV block using a zero IV.
        int messageLength = segment.length - blockSize;
        // Example with 16-byte blocks: a 21-byte segment has messageLength 5, so all 21 bytes are
        // decrypted and the last 5 output bytes are kept.
        if (messageLength <= blockSize) {
            // All embedded message is to be decrypted as is. Just need to separate IV from data.
            cipher.init(Cipher.DECRYPT_MODE, this.encryptionKey, new IvParameterSpec(new byte[blockSize]));

            byte[] doFinal = cipher.doFinal(segment);

            // Drop extra bytes introduced by the fake preceding block.
            result = new byte[doFinal.length - blockSize];
            System.arraycopy(doFinal, blockSize, result, 0, result.length);
        } else {
            // Longer messages use the first block as IV; a 56-byte segment yields 40 plaintext
            // bytes.
            byte[] iv = new byte[blockSize];
            System.arraycopy(segment, 0, iv, 0, blockSize);
            cipher.init(Cipher.DECRYPT_MODE, this.encryptionKey, new IvParameterSpec(iv));

            byte[] encrypedMessage = new byte[messageLength];
            System.arraycopy(segment, blockSize, encrypedMessage, 0, encrypedMessage.length);

            result = cipher.doFinal(encrypedMessage);
        }

        return result;
    }

    /**
     * Counts successfully decoded frames; it is raised only after decryption succeeds, so a failed
     * frame leaves the same number expected next.
     */
    private int expectedSequenceNumber = 0;

    private final SecretKey macKey;

    private final SecretKey encryptionKey;

    /**
     * Do not create this class directly, use {@link FrameCryptoSupport.Factory#createDecoder()}.
     */
    FrameDecoder(SecretKey encryptionKey, SecretKey macKey) {
        this.macKey = macKey;
        this.encryptionKey = encryptionKey;
    }

    /**
     * Decodes the supplied frame.
     *
     * @param frameData
     *      Data comprising one frame. There must not be redundant frames at the end of
     *      the buffer.
     *
     * @return
     *      Decoded frame.
     */
    public byte[] decodeFrame(byte[] frameData) throws NavCloudFrameEncodingException {
        // The public single-frame path always demands a MAC trailer.
        return decodeFrame(frameData, true);
    }

    /**
     * Decodes all complete frames from a buffer of frames and returns their concatenated data.
     * If the buffer does not contain a complete frame, an empty array is returned; an incomplete
     * trailing frame is left unconsumed in the buffer.
     */
    public byte[] decodeFrames(ByteBuffer bb) throws NavCloudFrameEncodingException {
        // Frames are decoded one after another until one is incomplete; exceptions from a frame
        // propagate out of the loop.
        checkNotNull(bb);

        List<byte[]> intermediates = new ArrayList<>();
        int totalLength = 0;

        for (;;) {
            byte[] decoded = decodeFrame(bb);
            if (decoded == null) {
                break;
            }
            intermediates.add(decoded);
            totalLength += decoded.length;
        }

        byte[] result;
        // Every decoded frame carries at least one byte, so a zero total means no complete frame
        // was found; frames of 5 and 40 bytes give a 45-byte result with the 5 first.
        if (totalLength > 0) {
            result = new byte[totalLength];
            int offset = 0;
            for (byte[] intermediate : intermediates) {
                System.arraycopy(intermediate, 0, result, offset, intermediate.length);
                offset += intermediate.length;
            }
        } else {
            result = EMPTY_BYTE_ARRAY;
        }

        return result;
    }

    /**
     * @return null if there are not enough bytes to decode a full frame, otherwise returns the decoded data
     */
    @Nullable
    private byte[] decodeFrame(ByteBuffer bb) throws NavCloudFrameEncodingException {
        ((Buffer) bb).mark();
        try {
            byte[] header = getHeader(bb);
            if (header != null) {
                // The value includes the trailer: a segment length of 48 with the flag set needs
                // 80 bytes after the header.
                int cipherSegmentLength = getCipherSegmentLength(header) + (isMacTrailerPresent(header) ? MAC_TRAILER_LENGTH : 0);
                if (cipherSegmentLength <= bb.remaining()) {
                    byte[] frameData = new byte[HEADER_SIZE + cipherSegmentLength];
                    ((Buffer) bb).reset();
                    // Rereads from the mark so frameData holds the header as well as the rest of
                    // the frame.
                    bb.get(frameData);
                    return decodeFrame(frameData, true);
                }
            }
            // Not enough data for a full frame
            ((Buffer) bb).reset();
            // Position is back at the frame start, so the caller can append more bytes and call
            // again.
            return null;
        } catch (RuntimeException re) {
            ((Buffer) bb).reset();
            // Position is restored for runtime failures before rethrowing.
            throw re;
        }
    }

    /**
     * With fullFrame false no MAC is checked, which is allowed only as the very first frame; this
     * precondition sits outside the try, so it escapes as IllegalArgumentException.
     */
    byte[] decodeFrame(final byte[] frameData, boolean fullFrame) throws NavCloudFrameEncodingException {
        checkArgument(
                fullFrame || this.expectedSequenceNumber == 0,
                "Multi-frame sequences require MAC trailers.");

        try {
            checkArgument(frameData.length >= HEADER_SIZE, "Frame does not have sufficient bytes.");

            byte[] header = getHeader(frameData);
            // The header's number must equal the count of frames already decoded by this instance.
            checkArgument(
                    this.expectedSequenceNumber == getSequenceNumber(header),
                    "Incorrect frame sequence number");

            boolean macTrailerPresent = isMacTrailerPresent(header);
            // Without fullFrame the trailer flag may be either value; getCipherSegment still
            // requires the length to match it.
            checkArgument(
                    !fullFrame || macTrailerPresent,
                    "In client, all received frames should have a MAC trailer.");

            byte[] cipherSegment = getCipherSegment(header, frameData);

            if (fullFrame) {
                byte[] macTrailer = getMacTrailer(frameData);
                boolean macValid = validateMac(header, cipherSegment, macTrailer);
                if (!macValid) {
                    throw new IllegalArgumentException("MAC validation failed.");
                }
            }

            // Decryption runs only after the MAC has passed.
            byte[] result = decrypt(cipherSegment);
            this.expectedSequenceNumber++;

            // Every exception here, including GeneralSecurityException and
            // IllegalArgumentException, maps to the same exception type, with the cause only
            // logged.
            return result;
        } catch (Exception e) {
            LOGGER.debug("Error decoding frame.", e);
            throw new NavCloudFrameEncodingException();
        }
    }
}
