/*
 * Reassembles commands from the bytes a communication device delivers. The constructor subscribes
 * an asynchronous proxy of this reader built over the given queue; each chunk reaching
 * dataReceived is appended to a circular buffer under a lock and parsed by a two-state machine
 * that alternates between a seven-byte header and the payload it announces. Each complete frame is
 * copied to the callback and the shared CommandRepresentation is reset for the next. stop
 * unsubscribes, notifies the callback and clears state; reset also runs when the device reports it
 * stopped working.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.reader;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.applink.bluetooth.helpers.EmptyCommunicationSubscription;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDeviceException;
import com.obsatro.mydrive.commons.collect.CircularBuffer;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandCode;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

@Log(tag = "BufferedCommandReader")
public class BufferedCommandReader extends EmptyCommunicationSubscription {

    private static final int NUMBER_OF_BITS_IN_BYTE = 8;
    /**
     * 2^16 + 7 - 1 = 65542 bytes, one header plus the largest length a 16-bit field can announce
     * (65535), so a full frame always fits.
     */
    private static final int BUFFER_SIZE = (int) (Math.pow(2, Short.SIZE)
            + CommandRepresentation.HEADER_LENGTH - 1);

    /**
     * Which part of the frame is awaited next; every change happens while holding lock.
     */
    private volatile ReaderState mState = ReaderState.EXPECT_HEADER;
    private final CircularBuffer mReadBuffer = new CircularBuffer(BUFFER_SIZE);
    private final CommandRepresentation mCommand = new CommandRepresentation();
    private final CommandReaderCallback mCallback;
    private final CommunicationDevice mCommunication;
    private final CommunicationDevice.CommunicationSubscription mAsyncSubscription;
    private final Object lock = new Object();

    public BufferedCommandReader(CommunicationDevice communicationDevice,
            CommandReaderCallback callback, NamedQueue bluetoothCallbackQueue) {
        Preconditions.checkArgument(communicationDevice != null);
        Preconditions.checkArgument(callback != null);
        Preconditions.checkArgument(bluetoothCallbackQueue != null);

        mCommunication = communicationDevice;
        mAsyncSubscription = AsyncProxyCreator.createAsyncProxy(this,
                bluetoothCallbackQueue);
        mCommunication.subscribe(mAsyncSubscription);
        mCallback = callback;
    }

    @Override
    public void dataReceived(byte[] data) {
        if (data == null) {
            return;
        }

        synchronized (lock) {
            bufferArray(data);
            interpret();
        }
    }

    /**
     * When the chunk does not fit, bytes are added one at a time and, whenever the buffer is full,
     * interpret runs first to consume complete headers or payloads and free space.
     */
    private void bufferArray(byte[] data) {
        if (mReadBuffer.getSpaceAvailable() >= data.length) {
            mReadBuffer.add(data);
        } else {
            for (byte oneByte : data) {
                if (!mReadBuffer.spaceLeft()) {
                    interpret();
                }

                mReadBuffer.add(oneByte);
            }
        }
    }

    /**
     * Re-runs itself as long as a pass changes the state, so one call can parse a header, its
     * payload and further complete frames already buffered; it returns once a pass lacks bytes.
     */
    private void interpret() {
        final ReaderState stateBeforeInterpreting = mState;
        interpretAccordingToState();
        interpretAgainAfterStateChange(stateBeforeInterpreting);
    }

    private void interpretAgainAfterStateChange(
            ReaderState stateBeforeInterpreting) {
        if (getState() != stateBeforeInterpreting) {
            interpret();
        }
    }

    private void interpretAccordingToState() {
        if (getState() == ReaderState.EXPECT_HEADER) {
            interpretHeader();
        } else {
            interpretData();
        }
    }

    /**
     * Waits until the whole announced payload is buffered, then takes it, hands the finished
     * command on and goes back to expecting a header.
     */
    private void interpretData() {
        if (bufferContainsAtLeast(mCommand.getDataLength())) {
            final byte[] data = getData();
            mCommand.setData(data);
            distributeNewCommand();
            setState(ReaderState.EXPECT_HEADER);
        }
    }

    private byte[] getData() {
        return mReadBuffer.get(mCommand.getDataLength());
    }

    /**
     * The seven header bytes are consumed in wire order: two length bytes, one byte holding target
     * and command, then four channel bytes; reordering these reads would misparse every frame.
     */
    private void interpretHeader() {
        if (bufferContainsAtLeast(CommandRepresentation.HEADER_LENGTH)) {
            mCommand.setDataLength(interpretDataLength());
            final byte commandByte = mReadBuffer.get();
            mCommand.setCommand(interpretCommand(commandByte));
            mCommand.setTarget(interpretTarget(commandByte));
            mCommand.setChannel(interpretChannel());
            setState(ReaderState.EXPECT_DATA);
        }
    }

    private void setState(ReaderState state) {
        mState = state;
    }

    private ReaderState getState() {
        return mState;
    }

    /**
     * Big-endian: bytes 00 00 01 02 give channel 258.
     */
    private int interpretChannel() {
        int channel = (mReadBuffer.get() & 0x000000FF) << 24;
        channel |= (mReadBuffer.get() & 0x000000FF) << 16;
        channel |= (mReadBuffer.get() & 0x000000FF) << 8;
        channel |= (mReadBuffer.get() & 0x000000FF);
        return channel;
    }

    private CommandSocksTarget interpretTarget(byte commandByte) {
        // the target sits in the upper three bits of the command byte
        final byte targetBits = (byte) ((byte) (CommandRepresentation.BITMASK_TARGET & commandByte) >> 5);
        // For command byte 0x23 the mask gives 0x20, shifted to 1, so PROXY, and the low bits give
        // DATA. The masked value is cast to a signed byte before shifting, so a byte with the top
        // bit set yields a negative value and takes the corruption branch.
        if (targetBits == 0x01) {
            return CommandSocksTarget.PROXY;
        } else if (targetBits == 0x00) {
            return CommandSocksTarget.SERVICE;
        }
        // Any other target closes the device and returns null; the header is still completed and
        // the frame later delivered.
        Logger.e("Data corruption, will close bluetooth connection");
        mCommunication.close();
        return null;
    }

    /**
     * Big-endian 16-bit length from 0 to 65535, e.g. 0x01 0x00 gives 256.
     */
    private int interpretDataLength() {
        int length = (mReadBuffer.get() & 255) << 8;
        length |= mReadBuffer.get() & 255;
        return length;
    }

    /**
     * The callback gets a copy because mCommand is reset and reused for the next frame right
     * after.
     */
    private void distributeNewCommand() {
        Logger.d("Received: %s for channel: %d",
                CommandCode.toString(mCommand.getCommand()),
                mCommand.getChannel());
        mCallback.received(new CommandRepresentation(mCommand));
        mCommand.reset();
    }

    private boolean bufferContainsAtLeast(int numberOfBytes) {
        return mReadBuffer.containsAtLeast(numberOfBytes);
    }

    private byte interpretCommand(byte commandByte) {
        return (byte) (commandByte & CommandRepresentation.BITMASK_COMMAND);
    }

    @Override
    public void communicationDeviceNoLongerWorking(
            CommunicationDeviceException e) {
        reset();
    }

    /**
     * Unsubscribes from the device, notifies the callback, then discards any buffered partial
     * frame and returns to expecting a header.
     */
    public void stop() {
        mCommunication.unsubscribe(mAsyncSubscription);
        mCallback.commandReaderStopped();
        reset();
    }

    public void reset() {
        synchronized (lock) {
            mState = ReaderState.EXPECT_HEADER;
            mReadBuffer.reset();
        }
    }

    private static enum ReaderState {
        EXPECT_HEADER, EXPECT_DATA
    }

}
