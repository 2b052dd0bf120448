/*
 * Runs the read loop for one accepted Bluetooth connection and offers write and cancel for use
 * from other threads. Each incoming frame is an endpoint varint, a length varint and then that
 * many payload bytes. After each header the loop hands the stream to
 * CommunicationListener.onMessage, which must consume exactly that many bytes so the next header
 * lines up. onConnected fires on the first complete header, and any IOException ends the loop with
 * onError and then onDisconnected.
 */
package com.obsatro.mydrive.notifications.connection

import android.bluetooth.BluetoothSocket
import com.google.protobuf.CodedInputStream
import com.google.protobuf.InvalidProtocolBufferException
import com.obsatro.mydrive.notifications.utils.logging.Logger
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal class CommunicationThread(
    private val mSocket: BluetoothSocket,
    private val mListener: CommunicationListener)
    : Thread() {
    private val mOutputStream: OutputStream?
    private val mInputStream: InputStream?

    private var connected = false

    /**
     * If getting either stream throws, one or both fields stay null, and run then returns at once
     * without calling the listener.
     */
    init {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = mSocket.inputStream
            outputStream = mSocket.outputStream
        } catch (e: IOException) {
            Logger.e("Error getting streams from socket")
        }

        mInputStream = inputStream
        mOutputStream = outputStream
    }

    override fun run() {
        Logger.d("=============================================================================")
        Logger.d("=============================================================================")
        Logger.d("Communication thread started")

        if (mInputStream == null || mOutputStream == null) {
            Logger.d("Communication thread stopped")
            return
        }

        while (true) {
            try {
                // readRawVarint32 takes one byte already read plus the stream. firstByte turns end
                // of stream into InvalidProtocolBufferException, an IOException, so a closed peer
                // ends the loop. Example: header bytes 03 AC 02 give endpoint 3 and length 300.
                val endpoint = CodedInputStream.readRawVarint32(firstByte(mInputStream), mInputStream)
                val length = CodedInputStream.readRawVarint32(firstByte(mInputStream), mInputStream)
                Logger.d("NOTIFICATION" + endpoint + ", size is " + length)
                // A length varint above Int.MAX_VALUE comes back negative; throwing here sends it
                // down the same disconnect path as a read failure.
                if (length < 0) {
                    throw InvalidProtocolBufferException("Negative message size " + length)
                }

                if (!this.connected) {
                    this.connected = true
                    mListener.onConnected()
                }

                mListener.onMessage(endpoint, length, mInputStream)
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.e("Error reading from socket ", e)
                mListener.onError(e)
                mListener.onDisconnected()
                connected = false
                break
            }

        }

        Logger.d("Communication thread stopped")

    }

    fun write(bytes: ByteArray) {
        try {
            if (mOutputStream != null) {
                mOutputStream.write(bytes)
            } else {
                Logger.e("Error writing on a null output stream")
            }
        } catch (e: IOException) {
            Logger.e("Error writing " + bytes.size + " bytes to socket")
        }

    }

    /**
     * Closing the socket makes the blocked read in run fail, which ends the loop through the
     * IOException branch.
     */
    fun cancel() {
        try {
            mSocket.close()
        } catch (e: IOException) {
            Logger.d("Socket failed to close")
        }

    }

    private fun firstByte(inputStream: InputStream): Int {
        val firstByte = inputStream.read()
        if (firstByte == -1) {
            throw InvalidProtocolBufferException("Input stream ended unexpectedly")
        }
        return firstByte
    }

    internal interface CommunicationListener {
        @Throws(IOException::class)
        fun onMessage(endpoint: Int, size: Int, inputStream: InputStream)

        fun onConnected()

        fun onDisconnected()

        fun onError(throwable: Throwable)
    }
}
