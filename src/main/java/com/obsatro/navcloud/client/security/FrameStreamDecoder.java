package com.obsatro.navcloud.client.security;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes NavCloud frames by repeatedly looking for complete frames to decode.
 * The decoder keeps a buffer into which it puts bytes as they arrive.
 * Buffered data is then decoded as far as possible, leaving
 * incomplete frames in the buffer until more data arrives.
 */
@ParametersAreNonnullByDefault
public final class FrameStreamDecoder {

    /* Default buffer size. */
    private static final int DEFAULT_CAPACITY = 256; /* bytes */

    /* SLF4J Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(FrameStreamDecoder.class);

    /* Buffer into which we put encrypted frames. */
    private byte[] buffer;
    /* Buffer index from where to decode next. */
    private int readPos;
    /* Buffer index at which to write next. */
    private int writePos;
    /**
     * Always a wrapper over the current buffer array, so the buffer must only be replaced through
     * setBuffer or decodeFrames would read a stale array.
     */
    private transient ByteBuffer cachedByteBuffer;

    private final FrameDecoder decoder;

    public FrameStreamDecoder(FrameDecoder decoder) {
        // Starts with 256 bytes and grows by doubling as larger frames arrive.
        this(decoder, DEFAULT_CAPACITY);
    }

    public FrameStreamDecoder(FrameDecoder decoder, int initialCapacity) {
        checkArgument(initialCapacity > 0);
        this.decoder = checkNotNull(decoder);
        LOGGER.debug("Initial frame buffer size is {} bytes.", initialCapacity);
        setBuffer(new byte[initialCapacity]);
    }

    private void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.cachedByteBuffer = ByteBuffer.wrap(buffer);
    }

    /**
     * Puts bytes from an input stream into this decoder and returns all
     * data blocks that became available as a result.
     *
     * @param input Incoming (possibly partial) frames.
     * @param offset Offset into the input buffer.
     * @param length Number of frame bytes at offset.
     * @return An immutable list of data blocks extracted from the frame.
     * @throws NavCloudFrameEncodingException to indicate an encryption failure
     * or the data in input is not a frame.
     */
    public ImmutableList<byte[]> put(byte[] input, int offset, int length) throws NavCloudFrameEncodingException {
        checkNotNull(input);
        checkArgument(offset >= 0);
        // A zero or negative length passes these checks and yields an empty list, because the
        // private put does nothing unless length is positive.
        checkArgument(offset + length <= input.length);

        ImmutableList.Builder<byte[]> blocks = ImmutableList.builder();
        LOGGER.debug("Received {} frame bytes to decode.", length);
        put(blocks, input, offset, length);
        return blocks.build();
    }

    private void put(ImmutableList.Builder<byte[]> builder, byte[] input, int offset, int length) throws NavCloudFrameEncodingException {
        if (length > 0) {
            // The input may not fit in the free space at the end; this pass copies only what fits,
            // and the rest is copied after room is made.
            int space = buffer.length - writePos;
            final int appending = length <= space ? length : space;
            if (appending > 0) {
                LOGGER.debug("Appending {} frame bytes to buffer.", appending);
                System.arraycopy(input, offset, buffer, writePos, appending);
                writePos += appending;
            }

            // Decoding right after each append moves readPos past complete frames, which lets
            // compactOrExpandBuffer reclaim that space instead of growing.
            byte[] decoded = decodeFrames();
            if (decoded.length > 0) {
                builder.add(decoded);
            }

            final int pending = length - appending;
            if (pending > 0) {
                LOGGER.debug("Pending data to buffer: {} bytes", pending);
                // Compacting can still leave too little room; the recursive put then appends what
                // fits, decodes and comes back here, repeating until all input is buffered.
                compactOrExpandBuffer(pending);
                put(builder, input, offset + appending, pending);
            }
        }
    }

    private byte[] decodeFrames() throws NavCloudFrameEncodingException {
        ((Buffer) cachedByteBuffer).limit(writePos).position(readPos);
        byte[] data = decoder.decodeFrames(cachedByteBuffer);

        int oldReadPos = readPos;
        // An incomplete trailing frame stays between readPos and writePos until more bytes arrive.
        readPos = cachedByteBuffer.position();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Decoded {} frame bytes to {} bytes of data.", readPos - oldReadPos, data.length);
        }
        return data;
    }

    private void compactOrExpandBuffer(int pending) {
        if (readPos > 0) {
            // There is space at the beginning of the buffer. We compact
            // the buffer by shifting up.
            LOGGER.debug("Compacting buffer; shifting up {} positions.", readPos);
            // After this writePos is the count of unread bytes, e.g. readPos 100 and writePos 256
            // move 156 bytes to the start.
            writePos -= readPos;
            System.arraycopy(buffer, readPos, buffer, 0, writePos);
            readPos = 0;
        } else {
            // No space at the beginning of the buffer, so we must expand:
            int newCapacity = calculateNewBufferSize(buffer.length, pending);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Expanding buffer: {} -> {}", buffer.length, newCapacity);
            }
            byte[] newBuffer = new byte[newCapacity];
            // readPos is 0 on this branch, so the copied bytes keep their indexes and readPos and
            // writePos stay valid in the new array.
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            setBuffer(newBuffer);
        }
    }

    private static int calculateNewBufferSize(int currentSize, int additional) {
        // Doubles until the old content plus pending bytes fit, e.g. 256 current and 300 pending
        // need 556, giving 256 -> 512 -> 1024.
        final int required = currentSize + additional;
        while (currentSize < required) {
            currentSize *= 2;
        }
        return currentSize;
    }

}
