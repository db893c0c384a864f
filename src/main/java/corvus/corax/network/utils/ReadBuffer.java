package corvus.corax.network.utils;

import java.nio.ByteBuffer;

/**
 * AutoCloseable wrapper for the Nio Buffer.
 *
 */
public class ReadBuffer implements AutoCloseable {

    private ByteBuffer buff;

    /**
     * Constructor to wrap the buffer
     *
     * @param buff the buffer to wrap.
     */
    public ReadBuffer(ByteBuffer buff) {
        this.buff = buff;
    }

    /**
     * Retrieves an integer next in line and advances the reader.
     *
     * @param value not needed as it is.
     * @return the first integer we find.
     */
    public int readInt(int value) {
        // The argument is ignored; this reads four bytes and advances the position.
        return buff.getInt();
    }

    /**
     * Retrieves a byte in form of an unsigned int.
     *
     * @param value not needed as it is.
     * @return the int
     */
    public int readBit(int value) {
        // The mask turns a signed byte into 0..255, so 0xc1 reads as 193 and not -63.
        return buff.get() & 0xff;
    }

    /**
     * Retrieves a long.
     *
     * @param value not needed.
     * @return the data as a long.
     */
    public long readL(long value) {
        // The argument is ignored; this reads eight bytes.
        return buff.getLong();
    }

    @Override
    public void close() throws Exception {
        // Flip sets the limit to the current position and the position to zero.
        buff.flip();
        // After close the wrapper no longer holds the buffer, so getBuff returns null and reads
        // fail.
        buff = null;
    }

    /**
     * Getter for the buff.
     *
     * @return The buff.
     */
    public ByteBuffer getBuff() {
        return buff;
    }
}
