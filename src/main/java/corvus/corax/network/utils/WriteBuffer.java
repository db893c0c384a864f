package corvus.corax.network.utils;

import java.nio.ByteBuffer;

/**
 * AutoCloseable wrapper for the Nio Buffer.
 *
 */
public class WriteBuffer implements AutoCloseable {

    private ByteBuffer buff;

    /**
     * Constructor to wrap the buffer
     *
     * @param buff the buffer to wrap.
     */
    public WriteBuffer(ByteBuffer buff) {
        this.buff = buff;
    }

    /**
     * Writes an int.
     *
     * @param value the int to write.
     */
    public void writeInt(int value) {
        buff.putInt(value);
    }

    /**
     * Writes a byte.
     *
     * @param value the byte to write.
     */
    public void writeBit(int value) {
        // Only the low eight bits are kept, so 0x1c1 writes the same byte as 0xc1.
        buff.put((byte) value);
    }

    /**
     * Writes a long.
     *
     * @param value the long to write.
     */
    public void writeL(long value) {
        buff.putLong(value);
    }

    @Override
    public void close() throws Exception {
        // Flip makes the written bytes readable: the limit becomes the bytes written and the
        // position becomes zero.
        buff.flip();
        // After close the wrapper drops the buffer, so any further write fails.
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
