/*
 * Collects written bytes in an 8192-byte buffer and hands each full or flushed chunk to a
 * FrameEncoder, writing the encoded result to the wrapped stream, so every flush boundary yields
 * one separate encoded frame.
 */
package com.obsatro.navcloud.client.security;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Stream for wrapping request encoding
 *
 */
public class EncoderOutputStream extends OutputStream {

    private static final int BUFFER_SIZE = 8192;

    private byte[] buf = new byte[BUFFER_SIZE];
    private int count;
    private final OutputStream wrapped;
    private final FrameEncoder encoder;

    public EncoderOutputStream(OutputStream wrapped, FrameEncoder encoder) {
        this.wrapped = wrapped;
        this.encoder = encoder;
    }

    @Override
    public void write(int b) throws IOException {
        // A full buffer is encoded only when one more byte arrives or flush is called.
        if (count >= buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte) b;
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            try {
                byte[] plain = buf;
                // A partial buffer is copied to its exact length because the encoder processes the
                // whole array; with count 100 the encoder sees 100 bytes.
                if (count < buf.length) {
                    plain = Arrays.copyOf(buf, count);
                }
                byte[] data = this.encoder.encode(plain);
                wrapped.write(data, 0, data.length);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            count = 0;
        }
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        wrapped.flush();
    }

    @Override
    public void close() throws IOException {
        // The wrapped stream is closed even when the final flush throws.
        try {
            flush();
        } finally {
            wrapped.close();
        }
        super.close();
    }
}
