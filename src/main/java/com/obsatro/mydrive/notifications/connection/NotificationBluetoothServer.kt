/*
 * Runs an RFCOMM Bluetooth server that serves one client at a time, passes incoming frames to
 * handlers registered by endpoint number and sends framed protobuf messages back. startServer
 * opens the listening socket and an AcceptThread. When a socket is accepted, a CommunicationThread
 * takes over and a capability message is sent. The two listener objects receive the threads'
 * callbacks and report changes through broadcastStateChange, where every STATE_ERROR schedules a
 * full restart, so these methods may run on different threads.
 */
package com.obsatro.mydrive.notifications.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.util.SparseArray
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.Message
import com.obsatro.mydrive.notifications.utils.logging.Logger
import com.obsatro.pnd.p2pmessaging.P2PMessaging
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.UUID

class NotificationBluetoothServer : NotificationReplyChannel {
	enum class State {
		STATE_ERROR,
		STATE_DISCONNECTED,
		STATE_CONNECTING,
		STATE_CONNECTED
	}

	private var mListener: StateListener? = null
	var mBluetoothServerSocket: BluetoothServerSocket? = null

	private var mAcceptThread: AcceptThread? = null
	private var mCommunicationThread: CommunicationThread? = null
	var state: State = State.STATE_DISCONNECTED
	/**
	 * Keyed by the number chosen in registerEndpointHandler and looked up with the endpoint of
	 * each incoming frame.
	 */
	val mEndpointHandlers = SparseArray<EndpointHandler>()

	/**
	 * Whether the server is running; a new accept thread is only started after a disconnect while it is set
	 */
	var mServerRunning: Boolean = false

	///////////////////////////////////////////////////////////////////////////
	// Communication Listener
	///////////////////////////////////////////////////////////////////////////
	private val mCommunicationListener = object : CommunicationThread.CommunicationListener {
		override fun onMessage(endpoint: Int, size: Int, inputStream: InputStream) {
			val endpointHandler = mEndpointHandlers.get(endpoint)
			if (endpointHandler != null) {
				Logger.d("Reading $size bytes for endpoint $endpoint")
				// Reads exactly size bytes in chunks of at most READ_CHUNK_SIZE, and each read is
				// bounded by what is left so no byte of the next frame is taken. Example: size
				// 10000 gives reads of up to 4096, 4096 and 1808 bytes; size 0 skips the loop and
				// the handler gets an empty array.
				val buffer = ByteArray(minOf(size, READ_CHUNK_SIZE))
				var read: Int
				var totalRead = 0
				val byteArrayOutputStream = ByteArrayOutputStream(minOf(size, READ_CHUNK_SIZE))
				while (totalRead < size) {
					read = inputStream.read(buffer, 0, minOf(buffer.size, size - totalRead))
					if (read == -1) {
						break
					}
					byteArrayOutputStream.write(buffer, 0, read)
					totalRead += read
				}
				byteArrayOutputStream.flush()
				endpointHandler.handleMessage(byteArrayOutputStream.toByteArray())
			} else {
				Logger.d("Received message for unknown endpoint $endpoint")
				/* skip all the bytes of the unknown message */
				var toSkip = size.toLong()
				while (toSkip > 0L) {
					val skipped = inputStream.skip(toSkip)
					if (skipped > 0L) {
						toSkip -= skipped
					} else {
						if (inputStream.read() == -1) {
							break
						}
						toSkip--
					}
				}
			}
		}

		override fun onDisconnected() {
			Logger.d("Client disconnected")
			mCommunicationThread = null
			// mServerRunning is false once reset has run, so a disconnect caused by reset does not
			// start another AcceptThread here.
			if (mServerRunning && mBluetoothServerSocket != null) {
				// Listen again so the client can reconnect
				mAcceptThread = AcceptThread(mAcceptListener, mBluetoothServerSocket)
				broadcastStateChange(State.STATE_DISCONNECTED, null)
				mAcceptThread?.start()
			} else {
				broadcastStateChange(State.STATE_ERROR, null, Throwable("Client disconnected, bluetooth socket is null"))
            }
		}

		override fun onConnected() {
			broadcastStateChange(State.STATE_CONNECTED, null)
		}

		override fun onError(throwable: Throwable) {
			broadcastStateChange(State.STATE_ERROR, null, throwable)
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Accept Listener
	///////////////////////////////////////////////////////////////////////////
	private val mAcceptListener: AcceptThread.AcceptListener = object : AcceptThread.AcceptListener {
		override fun onConnected(connection: BluetoothSocket) {
			mAcceptThread = null
			Logger.d("Connected to " + connection.remoteDevice.address)

			broadcastStateChange(State.STATE_CONNECTING, connection.remoteDevice.address)
			mCommunicationThread = CommunicationThread(connection, mCommunicationListener)
			mCommunicationThread?.start()
			// Sent as soon as the socket is accepted, before any frame arrives; isConnected is
			// already true because the thread field is set.
			sendCapabilities()
		}

		override fun onError(errorMessage: String) {
			Logger.e("Error accepting new connection $errorMessage")
			// An accept thread that was replaced, or whose server is reset or stopped, no longer reports.
			val current = Thread.currentThread()
			if (current is AcceptThread && (current !== mAcceptThread || !mServerRunning)) {
				return
			}
			mAcceptThread = null
			// ERROR notifies the listener and schedules startServer; DISCONNECTED then leaves
			// state at STATE_DISCONNECTED until that restart runs.
			broadcastStateChange(State.STATE_ERROR, null, Throwable("AcceptThread error:$errorMessage"))
			broadcastStateChange(State.STATE_DISCONNECTED, null)
		}
	}

	fun broadcastStateChange(state: State, address: String?, error: Throwable? = null) {
		Logger.d("Broadcasting new state $state")

		when (state) {
			NotificationBluetoothServer.State.STATE_DISCONNECTED -> mListener?.onDisconnected(address)
			NotificationBluetoothServer.State.STATE_CONNECTING -> mListener?.onConnecting(address)
			NotificationBluetoothServer.State.STATE_CONNECTED -> mListener?.onConnected(address)
			NotificationBluetoothServer.State.STATE_ERROR -> {
				mListener?.onError(error)
				// The restart runs on the RxJava computation scheduler rather than the calling
				// thread; startServer broadcasts DISCONNECTED from reset, then CONNECTING once
				// listening.
				Schedulers.computation().scheduleDirect({
					startServer()
				})
			}
		}

		this.state = state
	}

	fun start(listener: StateListener) {
		mListener = listener
		startServer()
	}

	fun stop() {
		stopServer()
	}

	/**
	 * Unregisters all the endpoints
	 */
	fun unregisterAllEndpoints() {
		// Index 0 is removed each time, so the array shrinks until empty, and each handler gets
		// onUnregister before its removal.
		while(mEndpointHandlers.size() != 0) {
			mEndpointHandlers.valueAt(0).onUnregister()
			mEndpointHandlers.removeAt(0)
		}
	}

	/**
	 * Send Capability Message
	 */
	fun sendCapabilities() {
		val responseBuilder = P2PMessaging.CapabilityContainer.newBuilder()
		val responseDataBuilder = P2PMessaging.EndpointCapability.newBuilder()
		// Adds one SupportedEndpoint per handler in key order; the index i equals the current
		// count, so entries are appended. A newEndpoint of 0 sends only the endpoint number.
		var i = 0
		val size = mEndpointHandlers.size()
		while (i < size) {
			val endpoint = P2PMessaging.EndpointNumber.forNumber(mEndpointHandlers.valueAt(i).endpoint)
			val newEndpoint = P2PMessaging.EndpointNumber.forNumber(mEndpointHandlers.valueAt(i).newEndpoint)

			val builder : P2PMessaging.EndpointCapability.SupportedEndpoint.Builder
			if(newEndpoint.number == 0) {
				builder = P2PMessaging.EndpointCapability.SupportedEndpoint.newBuilder().setEndpointNumber(endpoint)
				Logger.d("Sending Supported endpoint - ${mEndpointHandlers.valueAt(i).endpoint}:")
			}else {
				builder = P2PMessaging.EndpointCapability.SupportedEndpoint.newBuilder().setEndpointNumber(endpoint).setNewEndpointNumber(newEndpoint)
				Logger.d("Sending Supported endpoint - ${mEndpointHandlers.valueAt(i).endpoint}:${mEndpointHandlers.valueAt(i).newEndpoint}")
			}

			responseDataBuilder.addSupportedEndpoint(i, builder)
			i++
		}

		responseBuilder.setEndpointCapability(responseDataBuilder)
		// Capabilities go out on endpoint 1; with no connection, sendMessage turns this into an
		// error and a restart.
		sendMessage(1, responseBuilder.build())
	}

	fun getCapabilities(): List<P2PMessaging.EndpointNumber> {
		val capabilities = ArrayList<P2PMessaging.EndpointNumber>(mEndpointHandlers.size())
		var i = 0
		val count = mEndpointHandlers.size()
		while (i < count) {
			Logger.d("Supported endpoint - ${mEndpointHandlers.valueAt(i).endpoint}")
			capabilities.add(P2PMessaging.EndpointNumber.forNumber(mEndpointHandlers.valueAt(i).endpoint))
			i++
		}
		return capabilities
	}

	///////////////////////////////////////////////////////////////////////////
	// Internal methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new Accept Thread to start listening for a new connection
	 */
	private fun startServer() {
		Logger.d("Server starting")
		// reset closes any previous socket and threads and clears mServerRunning, which is set
		// again before the new AcceptThread exists so its callbacks are not ignored.
		reset()
		mServerRunning = true
		val uuid = NOTIFICATION_UUID
		Logger.d("Accepting connection on UUID: $uuid")
		try {
			mBluetoothServerSocket = BluetoothAdapter.getDefaultAdapter().
					listenUsingRfcommWithServiceRecord(NOTIFICATION_LISTENING_SOCKET_NAME, uuid)
			mAcceptThread = AcceptThread(mAcceptListener, mBluetoothServerSocket)
			mAcceptThread!!.start()
			broadcastStateChange(State.STATE_CONNECTING, null)
		} catch (e: Exception) {
			e.printStackTrace()
			// A failure to open the socket goes through the accept error path, which broadcasts
			// ERROR and so schedules another startServer.
			mAcceptListener.onError(e.toString())
		}
	}

	/**
	 * Stops listening for new connections and closes the current connection if any
	 * Also sets mServerRunning to false
	 */
	private fun reset() {
		// Cleared before anything is closed, so callbacks from the closing threads see a stopped
		// server: AcceptThread errors are ignored and onDisconnected does not listen again.
		mServerRunning = false
		try {
            mBluetoothServerSocket?.close()
		} catch (e: IOException) {
			e.printStackTrace()
			mAcceptListener.onError(e.toString())
		}

		if (mAcceptThread != null) {
			mAcceptThread?.interrupt()
			mAcceptThread = null
		}
		if (mCommunicationThread != null) {
			// cancel closes the socket, so the thread's blocked read fails and its loop ends.
			mCommunicationThread?.cancel()
			mCommunicationThread?.interrupt()
			mCommunicationThread = null
		}
		broadcastStateChange(State.STATE_DISCONNECTED, null)
	}

	/**
	 * Stops the current bluetooth server, the server must be started again if new connections
	 * need to be listened
	 */
	private fun stopServer() {
		reset()
		Logger.d("Server finished")
	}

	/**
	 * Registers one endpoint handler
	 * @param handler to register
	 */
	fun registerEndpointHandler(handler: EndpointHandler) {
		// A handler whose endpoint is 0 is keyed by newEndpoint instead; append replaces any
		// handler already under the same key.
		var endpoint = handler.endpoint
		if(endpoint == 0) {
			endpoint = handler.newEndpoint
		}
		mEndpointHandlers.append(endpoint, handler)
		// Resends the full capability list so a connected client sees the new endpoint.
		if (this.isConnected) {
			sendCapabilities()
		}
	}

	/**
	 * @return True if currently connected to a client
	 */
	private val isConnected: Boolean
		get() = mCommunicationThread != null

	/**
	 * Sends message to the connected device, if any, on a particular endpoint
	 * @param endpoint endpoint to send the new message
	 * @param message Protocol buffers payload serialized with delimitation
	 */
	override fun sendMessage(endpoint: Int, message: Message) {
		val communicationThread = mCommunicationThread
		if (communicationThread != null) {
			//If we are connected, send bytes to the thread
			val outputStream = ByteArrayOutputStream(message.serializedSize + 4)
			try {
				val codedOutputStream = CodedOutputStream.newInstance(outputStream)
				// Writes the frame that CommunicationThread.run reads: the endpoint varint, then
				// writeDelimitedTo adds the length varint and the payload. Example: endpoint 1
				// with a 300 byte message gives 01 AC 02 and then 300 bytes; the + 4 only sizes
				// the starting buffer.
				codedOutputStream.writeUInt32NoTag(endpoint)
				codedOutputStream.flush()
				message.writeDelimitedTo(outputStream)
				communicationThread.write(outputStream.toByteArray())
			} catch (e: IOException) {
				Logger.d("Error writing message to endpoint $endpoint")
			}

		} else {
			Logger.e("Could not write message to endpoint $endpoint as there is no connection")
			broadcastStateChange(State.STATE_ERROR, null, Throwable("CommunicationThread is not running, can't write message to endpoint $endpoint"))
		}
	}

	companion object {
		@JvmField
		val NOTIFICATION_UUID: UUID = UUID.fromString("B0861680-057C-11E6-A837-0800200C9A66")
		private const val NOTIFICATION_LISTENING_SOCKET_NAME = "NotificationListeningSocket"
		private const val READ_CHUNK_SIZE = 4096
	}

	interface StateListener {
		fun onDisconnected(address: String?)
        fun onConnecting(address: String?)
        fun onConnected(address: String?)
        fun onError(throwable: Throwable?)
	}
}
