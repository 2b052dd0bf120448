package nl.sylevia.commons.collect;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * Circular read and write buffer.
 */
public class CircularBuffer {

    /**
     * One slot is always left empty so that head equal to tail means empty: a buffer made with
     * size 4 holds at most 3 bytes.
     */
    private byte[] buffer;

    private int tail; // Next item to read from within buffer at tail position
    private int head; // New data appended at head position

    /**
     * Initializes circular buffer with given maximum size
     *
     * @param size maximum size
     */
    public CircularBuffer(int size) {
        buffer = new byte[size];
        tail = 0;
        head = 0;
    }

    /**
     * Adds a byte of data at the head of the buffer.
     *
     * @param data data to add
     */
    public void add(byte data) {
        // Full when moving head one step would land on tail; the byte is then not stored.
        if ((head + 1) % buffer.length == tail) {
            throw new BufferOverflowException();
        }
        buffer[head++] = data;
        head %= buffer.length;
    }

    /**
     * Adds all of the data held in the array into the buffer.
     *
     * @param data array of data to add
     */
    public void add(byte[] data) {
        // Bytes added before an overflow stay in the buffer.
        for (byte b : data) {
            add(b);
        }
    }

    /**
     * Will pull the oldest byte from the FIFO buffer.
     *
     * @return oldest byte
     */
    public byte get() {
        // When the data wraps (tail past head), tail is shifted down by the length so it lies
        // below head; the buffer is empty only when tail equals head.
        int tail2 = tail > head ? tail - buffer.length : tail;
        if (tail2 >= head) {
            throw new BufferUnderflowException();
        }

        byte data = buffer[tail++];
        tail %= buffer.length;
        return data;
    }

    /**
     * Fetch the next 'length' number of bytes from the buffer putting them
     * in the new array to return. If insufficient bytes are available then
     * a BufferUnderflowException is thrown.
     *
     * @param length number of bytes to fetch
     * @return newly populated array with the required number of bytes
     */
    public byte[] get(int length) {
        byte[] data = new byte[length];
        // Bytes read before an underflow are already removed; call containsAtLeast first to avoid
        // a partial read.
        for (int i = 0; i < length; i++) {
            data[i] = get();
        }
        return data;
    }

    /**
     * Resets all index numbers to zero and initialises the buffer array
     * filling it with empty (zero valued) bytes.
     */
    public void reset() {
        buffer = new byte[buffer.length];
        tail = 0;
        head = 0;
    }

    /**
     * Checks there are at least 'length' bytes available in the buffer.
     *
     * @param length number of bytes to look for
     * @return availability check
     */
    public boolean containsAtLeast(int length) {
        return size() >= length;
    }

    /**
     * Getter method for size, the number of bytes in the buffer.
     *
     * @return number of bytes in buffer
     */
    public int size() {
        // Wrapped example: capacity 8, tail 6, head 2 gives 8 - 6 + 2 = 4 bytes.
        return tail > head ? getCapacity() - tail + head : head - tail;
    }

    /**
     * Getter method for capacity, the size of the buffer.
     *
     * @return maximum number of bytes the buffer can hold
     */
    public int getCapacity() {
        return buffer.length;
    }

    /**
     * Checks whether there is space left in the buffer
     *
     * @return true if space is left
     */
    public boolean spaceLeft() {
        return getSpaceAvailable() > 0;
    }

    /**
     * Getter method for the space available for the buffer
     *
     * @return size of buffer minus the free slot and the current size
     */
    public int getSpaceAvailable() {
        return getCapacity() - 1 - size();
    }

    @Override
    public String toString() {
        return "CircularBuffer(size=" + buffer.length
                + ", head=" + head
                + ", tail=" + tail
                + ")";
    }
}
