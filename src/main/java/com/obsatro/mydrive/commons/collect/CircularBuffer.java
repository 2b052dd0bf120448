package com.obsatro.mydrive.commons.collect;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * A circular buffer, useful for byte-by-byte consumption/production
 * of data.
 */
public class CircularBuffer {

    private byte[] buffer;
    private int tail;
    private int head;

    /**
     * One slot always stays free, so a buffer built with capacity n holds at most n - 1 bytes; for
     * example, capacity 4 holds 3.
     */
    public CircularBuffer(int capacity) {
        buffer = new byte[capacity];
        tail = 0;
        head = 0;
    }

    public void add(byte b) {
        // one slot stays free so that a full buffer is not mistaken for an empty one
        if ((head + 1) % buffer.length == tail) {
            throw new BufferOverflowException();
        }
        buffer[head++] = b;
        head = head % buffer.length;
    }

    /**
     * Bytes are added one at a time, so on overflow the bytes added before it stay in the buffer.
     */
    public void add(byte[] bytes) {
        for (byte b : bytes) {
            add(b);
        }
    }

    public byte get() {
        int localTail = tail;
        // if the head is behind the tail
        if (tail > head) {
            // make the tail appear to be tail - buffer.length
            localTail -= buffer.length;
        }
        if (localTail >= head) {
            throw new BufferUnderflowException();
        }
        byte b = buffer[tail++];
        tail = tail % buffer.length;
        return b;
    }

    /**
     * If fewer than count bytes are stored, this throws partway through, after the earlier bytes
     * were already consumed.
     */
    public byte[] get(int count) {
        byte[] result = new byte[count];
        for (int i = 0; i < count; ++i) {
            result[i] = get();
        }
        return result;
    }

    /**
     * Discards the content by allocating a fresh array of the same length.
     */
    public void reset() {
        buffer = new byte[buffer.length];
        tail = 0;
        head = 0;
    }

    public boolean containsAtLeast(int count) {
        return size() >= count;
    }

    public int size() {
        // When head has wrapped behind tail, count the run from tail to the end plus the wrapped
        // part: capacity 8, tail 6, head 2 gives 2 + 2 = 4.
        return tail > head
                ? (getCapacity() - tail) + head
                : head - tail;
    }

    public int getCapacity() {
        return buffer.length;
    }

    public boolean spaceLeft() {
        return getSpaceAvailable() > 0;
    }

    public int getSpaceAvailable() {
        return getCapacity() - 1 - size();
    }

    @Override
    public String toString() {
        return "CircularBuffer(size=" + buffer.length + ", head=" + head + ", tail=" + tail + ")";
    }
}
