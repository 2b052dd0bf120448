/*
 * Reads a stream of type-length-value entries and passes each one to an EventHandler. Reading
 * stops at a 0xFF type byte, at the end of the stream, or when the handler asks to stop. Each
 * entry is one type byte, one length byte (0-255) and that many value bytes. For example, the
 * bytes 01 01 01 FF yield onEvent(1, [1]) and then end. Problems are reported through onError
 * rather than thrown.
 */
package com.obsatro.mydrive.pndconnection.information;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class TLVParser {

    private static final int TYPE_END_MARKER = 0xFF;

    public interface EventHandler {
        boolean onEvent(int aType, byte[] aValue);
        void onError(Exception aException);
    }

    public static void parse(final InputStream aInputStream, final EventHandler aEventHandler) {
        if (aInputStream == null) {
            aEventHandler.onError(new NullPointerException("Inputstream is null"));
            return;
        }
        try {
            int type = aInputStream.read();
            // a zero-length entry delivers an empty value
            byte[] value = null;
            // If the stream ends before the end marker, the loop exits with type -1. That is
            // reported as an error after all earlier entries have been delivered.
            while (type != -1) {
                if (type == TYPE_END_MARKER) {
                    // We got an end marker; we are done
                    break;
                }
                final int len = aInputStream.read();
                if (len == -1) {
                    aEventHandler.onError(new IOException("Failed to read length"));
                    return;
                }
                value = new byte[len];
                if (len > 0) {
                    // A single read may return fewer bytes than requested; keep reading until the
                    // value is complete or the stream ends.
                    int read = 0;
                    while (read < len) {
                        final int count = aInputStream.read(value, read, len - read);
                        if (count == -1) {
                            aEventHandler.onError(new IOException("Failed to read value"));
                            return;
                        }
                        read += count;
                    }
                }
                // if returns false, the eventhandler says we're done
                if (!aEventHandler.onEvent(type, value)) {
                    // Stopping at the handler's request leaves type non-negative, so no
                    // end-of-stream error follows.
                    break;
                }
                type = aInputStream.read();
            }
            if (type == -1) {
                aEventHandler.onError(new IOException("End of stream reached"));
            }
        } catch (IOException e) {
            aEventHandler.onError(e);
        }
    }

    public static Boolean getBooleanValue(final byte[] aValue) {
        // Only a one-byte value is a flag: [1] gives true, and any other single byte gives false.
        // An empty or longer value gives null.
        if (aValue.length == 1) {
            return aValue[0] == 1;
        }
        return null;
    }

    public static String getStringValue(final byte[] aValue) {
        return new String(aValue, Charset.forName("UTF-8"));
    }
}
