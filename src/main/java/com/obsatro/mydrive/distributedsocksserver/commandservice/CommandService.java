/*
 * Frames commands for a byte-stream link and turns received frames back into command objects.
 * write serializes each command as a header (payload length, target flag with command code,
 * channel id) followed by the payload, and sends it to the CommunicationDevice. A
 * BufferedCommandReader created in start hands parsed frames to a callback, which maps them to
 * concrete Command types and broadcasts them to listeners. start must run before write or the
 * reset callback is used. Once the reader stops or stop is called, writes are dropped with only a
 * log line.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.ImmediateReset;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.Command;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandClose;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandCode;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnect;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnectReply;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandData;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandDataWritten;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.distributedsocksserver.commandservice.reader.BufferedCommandReader;
import com.obsatro.mydrive.distributedsocksserver.commandservice.reader.CommandReaderCallback;
import com.obsatro.mydrive.distributedsocksserver.commandservice.reader.CommandRepresentation;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

/**
 * Implementation of the Command Service (synchronous).<br>
 * <br>
 * Handles the writing and reading of Commands to an implementation of the
 * {@link CommunicationDevice} Interface.
 */
@Log(tag = "CommandService")
public class CommandService extends CommandServiceBase {

  /**
   * 65535, the largest value the two-byte length field of the header can carry.
   */
  private static final int MAX_PAYLOAD_SIZE = (int) (Math.pow(2, 16) - 1);

  private CommunicationDevice mDevice;
  private BufferedCommandReader mReader;

  /**
   * Cleared by the reader callback and by stop, and read in write; volatile so the cleared value
   * is seen without locking.
   */
  private volatile boolean mWriteAllowed = true;

  private final CommandReaderCallback mReaderCallback = new CommandReaderCallback() {

    @Override
    public void received(CommandRepresentation commandRepresentation) {
      // A frame with an unknown command code makes parseCommand throw, so nothing is broadcast for
      // it and the exception leaves this callback.
      Command c = parseCommand(commandRepresentation);
      broadcastProcess(c);
    }

    @Override
    public void commandReaderStopped() {
      // Once the reader has stopped, no further writes reach the device; nothing here sets the
      // flag back to true.
      mWriteAllowed = false;
    }
  };

  private final ImmediateReset mResetter = new ImmediateReset() {

    @Override
    public void reset() {
      // Uses mReader, so this callback fails if it runs before start has created the reader.
      mReader.reset();
    }
  };

  /**
   * Starts the CommandService.
   */
  public void start(CommunicationDevice device, NamedQueue returnQueue) {
    mDevice = device;
    mReader = new BufferedCommandReader(mDevice, mReaderCallback, returnQueue);
  }

  /**
   * write a Command object to the CommunicationDevice.
   */
  public void write(Command command) {
    // Rejects oversized payloads before any bytes are sent, since a larger length would be
    // truncated to 16 bits in the header.
    Preconditions.checkArgument(
        command.getPayloadLength() <= MAX_PAYLOAD_SIZE,
        String.format(
            "Payload exceeds maximum size of %d bytes. Payload size: %d bytes.",
            MAX_PAYLOAD_SIZE, command.getPayloadLength()));

    if (mWriteAllowed) {
      Logger.d("Writing: %s for channel %d",
          CommandCode.toString(command.getCommandCode()),
          command.getChannelId());
      mDevice.write(serializeCommand(command));
    } else {
      Logger.d("Received Command=" + command.toString()
          + ", writing to Socket not allowed");
    }
  }

  private byte[] serializeCommand(Command command) {
    byte[] header = serializeHeader(command);
    // The frame is the header immediately followed by exactly getPayloadLength() bytes of the
    // payload.
    byte[] wire = new byte[header.length + command.getPayloadLength()];

    System.arraycopy(header, 0, wire, 0, header.length);
    System.arraycopy(command.getPayload(), 0, wire, header.length,
        command.getPayloadLength());

    return wire;
  }

  // Header layout: payload length (2 bytes), target flag and command code (1 byte), channel id (4 bytes)
  private byte[] serializeHeader(Command command) {
    byte[] header = new byte[CommandRepresentation.HEADER_LENGTH];

    // Length is stored big-endian, e.g. 300 = 0x012C gives header[0] = 0x01 and header[1] = 0x2C.
    header[0] = (byte) ((command
        .getPayloadLength() & 0xff00) >> 8);
    header[1] = (byte) (command
        .getPayloadLength() & 0xff);

    // Bit 0x20 is set for a PROXY target and is OR-ed with the command code, masked by
    // BITMASK_COMMAND, into one byte.
    header[2] = (byte) (((command
        .getTarget() == CommandSocksTarget.PROXY) ? 32
        : 0) | (command.getCommandCode() & CommandRepresentation.BITMASK_COMMAND));

    // Channel id is stored big-endian across four bytes; the byte casts keep only the low 8 bits,
    // so negative ids encode correctly too.
    header[3] = (byte) ((command
        .getChannelId() & 0xff000000) >> 24);
    header[4] = (byte) ((command
        .getChannelId() & 0xff0000) >> 16);
    header[5] = (byte) ((command
        .getChannelId() & 0xff00) >> 8);
    header[6] = (byte) (command
        .getChannelId() & 0xff);

    return header;
  }

  Command parseCommand(CommandRepresentation commandRepresentation) {
    Command c;

    switch (commandRepresentation.getCommand()) {
      case CommandCode.CONNECT:
        c = new CommandConnect(commandRepresentation.getChannel(),
            commandRepresentation.getTarget(),
            commandRepresentation.getData());
        break;
      case CommandCode.CONNECTREPLY:
        c = new CommandConnectReply(commandRepresentation.getChannel(),
            commandRepresentation.getTarget(),
            commandRepresentation.getData());
        break;
      case CommandCode.DATA:
        c = new CommandData(commandRepresentation.getChannel(),
            commandRepresentation.getTarget(),
            commandRepresentation.getData());
        break;
      case CommandCode.DATAWRITTEN:
        c = new CommandDataWritten(commandRepresentation.getChannel(),
            commandRepresentation.getTarget(),
            commandRepresentation.getData());
        break;
      case CommandCode.CLOSE:
        // CLOSE carries no payload, so the frame's data is not passed on.
        c = new CommandClose(commandRepresentation.getChannel(),
            commandRepresentation.getTarget());
        break;
      default:
        throw new CommandServiceException("Unknown commandCode="
            + commandRepresentation.getCommand());
    }

    return c;
  }

  public void stop() {
    // Listeners are told about the close before the reader is stopped and writes are blocked.
    broadcastClosed();
    // The reader is null if stop is called before start.
    if (mReader != null) {
      mReader.stop();
    }
    mWriteAllowed = false;
  }

  public ImmediateReset getResetCallback() {
    return mResetter;
  }
}
