// Stand-in for the navigation device at the other end of the Bluetooth links (no such device on
// this machine). It speaks the device's side of the three protocols the app uses, over whatever
// streams a Bluetooth socket gives (Robolectric's socket shadows in the tests):
//  - the info service (PndInfoReader): TLV records [type][length][value], 0xFF ends the stream;
//  - the notification socket: frames [varint endpoint][varint length][P2PMessaging message];
//  - the AppLink command channel: [length 16 BE][target<<5 | code][channel 32 BE][payload].
package com.obsatro.pnd.standin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class NavigationDeviceStandIn {
    public static final int TAG_DATA_SHARING = 0;
    public static final int TAG_NOTIFICATIONS = 1;
    public static final int TAG_HANDS_FREE = 2;
    public static final int TAG_MUID = 3;
    public static final int TAG_MODEL = 4;
    public static final int TAG_END = 0xFF;

    private NavigationDeviceStandIn() {
    }

    /** The info stream a device sends on the info service. */
    public static byte[] infoStream(boolean dataSharing, boolean notifications, boolean handsFree,
            String muid, String model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, TAG_DATA_SHARING, new byte[]{(byte) (dataSharing ? 1 : 0)});
        record(out, TAG_NOTIFICATIONS, new byte[]{(byte) (notifications ? 1 : 0)});
        record(out, TAG_HANDS_FREE, new byte[]{(byte) (handsFree ? 1 : 0)});
        record(out, TAG_MUID, muid.getBytes(StandardCharsets.UTF_8));
        record(out, TAG_MODEL, model.getBytes(StandardCharsets.UTF_8));
        out.write(TAG_END);
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** One frame of the notification protocol. */
    public static final class Frame {
        public final int endpoint;
        public final byte[] payload;

        Frame(int endpoint, byte[] payload) {
            this.endpoint = endpoint;
            this.payload = payload;
        }
    }

    public static void writeFrame(OutputStream out, int endpoint, MessageLite message) throws IOException {
        byte[] payload = message.toByteArray();
        CodedOutputStream coded = CodedOutputStream.newInstance(out);
        coded.writeUInt32NoTag(endpoint);
        coded.writeUInt32NoTag(payload.length);
        coded.writeRawBytes(payload);
        coded.flush();
        out.flush();
    }

    /** Reads the next frame the phone sent, blocking until it is complete. */
    public static Frame readFrame(InputStream in) throws IOException {
        awaitData(in);
        int first = in.read();
        if (first == -1) {
            throw new IOException("stream closed");
        }
        int endpoint = CodedInputStream.readRawVarint32(first, in);
        int length = CodedInputStream.readRawVarint32(in.read(), in);
        byte[] payload = new byte[length];
        new DataInputStream(in).readFully(payload);
        return new Frame(endpoint, payload);
    }

    /**
     * Waits up to 10 s for the phone's next bytes, then gives up. A piped socket stream (Robolectric) refuses a
     * read while it is empty and the thread that last wrote to it has ended.
     */
    private static void awaitData(InputStream in) throws IOException {
        for (int i = 0; i < 1000 && in.available() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        if (in.available() == 0) {
            throw new IOException("nothing from the phone for 10 s");
        }
    }

    /** One frame of the AppLink command channel. */
    public static final class Command {
        public final int code;
        public final boolean proxy;
        public final long channel;
        public final byte[] payload;

        Command(int code, boolean proxy, long channel, byte[] payload) {
            this.code = code;
            this.proxy = proxy;
            this.channel = channel;
            this.payload = payload;
        }
    }

    public static void writeCommand(OutputStream out, int code, boolean proxy, long channel, byte[] payload)
            throws IOException {
        byte[] frame = new byte[7 + payload.length];
        frame[0] = (byte) (payload.length >> 8);
        frame[1] = (byte) payload.length;
        frame[2] = (byte) ((proxy ? 0x20 : 0) | (code & 0x1F));
        frame[3] = (byte) (channel >> 24);
        frame[4] = (byte) (channel >> 16);
        frame[5] = (byte) (channel >> 8);
        frame[6] = (byte) channel;
        System.arraycopy(payload, 0, frame, 7, payload.length);
        out.write(frame);
        out.flush();
    }

    /** Reads the next command the phone sent, blocking until it is complete. */
    public static Command readCommand(InputStream in) throws IOException {
        awaitData(in);
        DataInputStream data = new DataInputStream(in);
        int length = data.readUnsignedShort();
        int codeByte = data.readUnsignedByte();
        long channel = data.readInt() & 0xFFFFFFFFL;
        byte[] payload = new byte[length];
        data.readFully(payload);
        return new Command(codeByte & 0x1F, (codeByte & 0xE0) == 0x20, channel, payload);
    }
}
