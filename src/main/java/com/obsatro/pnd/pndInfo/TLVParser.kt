/*
 * Reads a stream of type-length-value records, each a one-byte type, a one-byte length and that
 * many value bytes, and hands each record to an EventHandler. Parsing stops at the 0xFF type, when
 * onEvent returns false, or on error. Errors, and a stream that ends before the marker, go to
 * onError. The stream is closed on every path once the null check passes. The helpers convert a
 * delivered value afterwards.
 */
package com.obsatro.pnd.pndInfo

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object TLVParser {

    private val TYPE_END_MARKER = 0xFF

    interface EventHandler {
        fun onError(exception :Exception);
        /**
         * Return false to stop parsing; when called from parse, value is always a non-null array.
         */
        fun onEvent(type: Int, value :ByteArray?): Boolean;
    }

    @Throws(IOException::class)
    fun parse(inputStream :InputStream?, eventHandler: EventHandler){
        if(inputStream == null){
            eventHandler.onError(NullPointerException("Inputstream is null"))
            return
        }
        try {
            var type = inputStream.read()

            while (type != -1 ) {
                if(type == TYPE_END_MARKER){
                    return
                }
                // The length is a single byte, so a value holds 0 to 255 bytes; for example, 03 02
                // 0A 0B delivers type 3 with the two bytes 0A 0B.
                val length = inputStream.read()
                var continueParsing :Boolean
                if (length == -1) {
                    eventHandler.onError(IOException("Failed to read length"))
                    return
                } else {
                    // A zero length gives the handler an empty array.
                    val value = ByteArray(length)
                    // A single read may return fewer bytes than requested; keep reading until the
                    // value is complete or the stream ends.
                    var read = 0
                    while (read < length) {
                        val count = inputStream.read(value, read, length - read)
                        if (count == -1) {
                            eventHandler.onError(IOException("Failed to read value"))
                            return
                        }
                        read += count
                    }
                    continueParsing = eventHandler.onEvent(type, value)
                    if(!continueParsing){
                        return
                    }
                    type = inputStream.read()

                }
            }
            // Reached only when the stream ends between records without the end marker, including
            // an empty stream.
            eventHandler.onError(IOException("End of stream reached"))
        } catch (e :IOException){
            eventHandler.onError(e)
        } finally {
            inputStream.close()
        }

    }

    /**
     * Returns null unless the array has exactly one byte; only 0x01 gives true, so a single 0x02
     * gives false.
     */
    fun  getBooleanValue(value :ByteArray):Boolean? {
        var feedbackValue: Boolean? = null
        if (value.size == 1) {
            feedbackValue = value[0] == 0x01.toByte()
        }
        return feedbackValue
    }

    fun  getStringValue(value :ByteArray?):String {
        val charset = Charset.forName("UTF-8")
        return String(value!!, charset)
    }
}
